package com.selnoto.emu.freends.ui.keymap;

/**
 * What VirtualController reports to its owner, the game view.
 */
public interface ControllerCallback
{
	/**
	 * New DS key bits (bit 31 set while the touch screen is pressed) and the touch point packed
	 * as x<<16 | y in 256x192 space.
	 */
	void onInputChanged(int keys, int touchPoint);
	
	/**
	 * New auto-fire mask (DS key bits that auto-fire).
	 */
	void onAutoFireChanged(int toggleMask);
	
	/**
	 * Fast-forward key pressed (true) or released (false).
	 */
	void setFastForward(boolean pressed);
	
	void enterMenu();
	
	void swapScreens();
	
	void onQuickSave();
	
	void onQuickLoad();
	
	void halfSwapScreens();
	
	void rotateLayout();
	
	void toggleController();
}
