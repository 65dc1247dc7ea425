/*
 * Axis-aligned rectangular touch region; contains tests the point against all four edges, and each
 * edge counts as inside.
 */
package com.selnoto.emu.freends.ui.keymap;

public class RectRegion extends TouchRegion
{	
	private int left, right, top, bottom;
	
	/**
	 * Arguments come in left, top, right, bottom order; RectRegion(0,0,10,20) contains (10,20).
	 */
	public RectRegion(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
	
	@Override
	public boolean contains(int x, int y)
	{
		if(x < left || x > right)
			return false;
		if(y < top || y > bottom)
			return false;
		return true;
	}
}
