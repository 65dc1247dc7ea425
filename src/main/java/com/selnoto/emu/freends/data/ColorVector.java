package com.selnoto.emu.freends.data;

/**
 * The two screen quads of a layout in normalized device coordinates (-1..1, y up). The main quad
 * shows the top screen and the sub quad the bottom one; showSubScreen is false for single-screen
 * layouts.
 */
public class ColorVector
{
	public boolean	showSubScreen;
	
	public float	mainLeft;
	public float	mainRight;
	public float	mainTop;
	public float	mainBottom;
	
	public float	subLeft;
	public float	subRight;
	public float	subTop;
	public float	subBottom;
}
