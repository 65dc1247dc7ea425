package com.selnoto.emu.freends.data;

public class StateHolder
{
	public boolean	dirty;
	public Bounds	first	= new Bounds();
	public Bounds	second	= new Bounds();
	
	public StateHolder()
	{
		// int fields already default to 0; this only makes the initial state explicit.
		first.bottom = first.right = first.top = first.left = 0;
		second.bottom = second.right = second.top = second.left = 0;
	}
}
