package com.selnoto.emu.freends.ui.keymap;

class TouchSlot
{
	public int posX, posY;
	public int extent;
	public boolean pressed;
	public boolean held;
	public TouchRegion region;
	final VirtualController owner;
	
	TouchSlot(VirtualController owner)
	{
		this.owner = owner;	
	}
}
