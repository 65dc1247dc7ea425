package com.selnoto.emu.freends.ui;

/**
 * Drag state kept as the tag of a Customizer screen or control view. x/y is the touch point
 * inside the view at ACTION_DOWN, width/height the view's size then, downTime the time of the last
 * tap on a screen. For controls, enabled is the control's enabled flag.
 */
class TouchPoint
{
	final Customizer owner;
	float x;
	float y;
	int width;
	int height;
	boolean enabled;
	long downTime;
	
	TouchPoint(Customizer owner, boolean enabled)
	{
		this.owner = owner;
		this.enabled = enabled;
	}
}
