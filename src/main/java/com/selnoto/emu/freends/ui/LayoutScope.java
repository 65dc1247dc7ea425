package com.selnoto.emu.freends.ui;

/**
 * Which saved layout the Customizer edits: the global one, the one for the current game, or none
 * saved yet.
 */
enum LayoutScope
{
	Global,
	ForGame,
	New
}
