package com.selnoto.emu.freends.ui.keymap;

/**
 * Only iCade, together with iCadeActive, turns on key translation.
 */
enum InputMode 
{
	None, // no input method
	iCade // iCade controller
}
