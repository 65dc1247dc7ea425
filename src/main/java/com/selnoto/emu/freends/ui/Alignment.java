package com.selnoto.emu.freends.ui;

/**
 * Where the Customizer's align tools move the selected screen.
 */
enum Alignment
{
	Left,
	Right,
	Top,
	Bottom,
	Center
}
