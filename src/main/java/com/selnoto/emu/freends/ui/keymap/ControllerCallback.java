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
	void setViewSize(int keys, int touchPoint);
	
	/**
	 * New auto-fire mask (DS key bits that auto-fire).
	 */
	void setSharedState(int toggleMask);
	
	/**
	 * Fast-forward key pressed (true) or released (false).
	 */
	void onToggleOption(boolean pressed);
	
	void enterMenu();
	
	void onSoftKeyToggle();
	
	void onQuickSave();
	
	void onQuickLoad();
	
	void cycleScreenLayout();
	
	void rotateLayout();
	
	void cycleScreenOrientation();
}
