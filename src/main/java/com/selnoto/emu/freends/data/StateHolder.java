/*
 * Sub-screen flag plus two rectangles, created non-null with every coordinate and size zero.
 */
package com.selnoto.emu.freends.data;

public class StateHolder
{
	public boolean	showSubScreen;
	public Bounds	first	= new Bounds();
	public Bounds	second	= new Bounds();
	
	public StateHolder()
	{
		first.height = first.width = first.y = first.x = 0;
		second.height = second.width = second.y = second.x = 0;
	}
}
