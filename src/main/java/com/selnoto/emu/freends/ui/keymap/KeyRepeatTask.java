/*
 * Runnable that marks the controller touch as consumed and waits 100 ms. If the flag is still set,
 * it clears bit 31 of the extra state, resets the touch point and reports buttonState | extraState
 * to the listener.
 */
package com.selnoto.emu.freends.ui.keymap;

class KeyRepeatTask implements Runnable 
{
	final VirtualController owner;
	
	KeyRepeatTask(VirtualController owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run() 
	{
		VirtualController.setTouchConsumed(owner, true);								
		
		try 
		{
			// sleep for 100ms
			Thread.sleep(100);
		} 
		catch (InterruptedException ex) 
		{
		}
		
		if(VirtualController.isTouchConsumed(owner))
		{
			// Integer.MAX_VALUE is 0x7FFFFFFF, so the mask passed to andExtraState has only bit 31
			// clear.
			VirtualController.andExtraState(owner, Integer.MAX_VALUE);
			VirtualController.setTouchPoint(owner, 0);
			VirtualController.getListener(owner).onInputChanged(VirtualController.getButtonState(owner) | VirtualController.getExtraState(owner), VirtualController.getTouchPoint(owner));
		}
	}
}
