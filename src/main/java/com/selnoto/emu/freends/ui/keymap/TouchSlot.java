/*
 * Mutable per-slot touch record with public fields; only the owning controller reference is fixed
 * at construction.
 */
package com.selnoto.emu.freends.ui.keymap;

class TouchSlot
{
	public int pointerId, stateBit;
	public int keyMask;
	public boolean enabled;
	public boolean hidden;
	public TouchRegion region;
	final VirtualController owner;
	
	TouchSlot(VirtualController owner)
	{
		this.owner = owner;	
	}
}
