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
		// If nothing clears this flag within 100ms, the state below is sent to the listener.
		owner.setTouchConsumed(true);								
		
		try 
		{
			// sleep for 100ms
			Thread.sleep(100);
		} 
		catch (InterruptedException ex) 
		{
		}
		
		if(owner.isTouchConsumed())
		{
			// Integer.MAX_VALUE has every bit but the sign bit set.
			owner.andExtraState(Integer.MAX_VALUE);
			owner.setTouchPoint(0);
			owner.getListener().contains(owner.getButtonState() | owner.getExtraState(), owner.getTouchPoint());
		}
	}
}
