package com.selnoto.emu.freends.ui.keymap;

/**
 * Subclasses define a shape; all shown ones treat the boundary as inside.
 */
public abstract class TouchRegion 
{	
	// returns true if the point denoted by
	// x, y is contained in the touch region 
	public abstract boolean contains(int x, int y);
}
