package com.selnoto.emu.freends.data;

/**
 * Integer rectangle with an active flag. No ordering between the edges is enforced.
 */
public class Bounds
{
	public int		left;
	public int		top;
	public int		right;
	public int		bottom;
	
	public boolean	active;
}
