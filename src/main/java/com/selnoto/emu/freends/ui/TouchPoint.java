package com.selnoto.emu.freends.ui;

/**
 * Drag state kept as the tag of a Customizer screen or control view. x/y is the touch point
 * inside the view at ACTION_DOWN, dx/dy the view's size then, downTime the time of the last tap
 * on a screen. For controls, dragging carries the control's enabled flag.
 */
class TouchPoint
{
	final Customizer owner;
	float x;
	float y;
	int dx;
	int dy;
	boolean dragging;
	long downTime;
	
	TouchPoint(Customizer owner, boolean dragging)
	{
		this.owner = owner;
		this.dragging = dragging;
	}
}
