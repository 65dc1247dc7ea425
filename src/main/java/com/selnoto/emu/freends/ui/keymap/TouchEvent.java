package com.selnoto.emu.freends.ui.keymap;

/**
 * One pointer of a touch, as the game view hands it to VirtualController. Reused between events.
 */
public class TouchEvent
{
	/**
	 * 0 down, 1 move, 2 pointer up, 3 last pointer up or cancel.
	 */
	public int action;
	public int x, y;
	public int pointerId;
}
