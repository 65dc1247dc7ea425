package com.selnoto.emu.freends.ui;

/**
 * Size of the whole display: pixels, and millimetres as measured from the screen density.
 */
public class DisplayInfo
{
	public int		width;
	public int		height;
	public float	widthMm;
	public float	heightMm;
}
