/*
 * Plain holder of four integer edges, with no checks or behavior.
 */
package com.selnoto.emu.freends.ui.keymap;

public class Bounds
{
	public int left, top, bottom, right;
}
