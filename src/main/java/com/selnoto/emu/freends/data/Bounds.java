package com.selnoto.emu.freends.data;

/**
 * Integer rectangle (position and size) with an active flag. Sizes are not checked.
 */
public class Bounds
{
	public int		x;
	public int		y;
	public int		width;
	public int		height;
	
	public boolean	active;
}
