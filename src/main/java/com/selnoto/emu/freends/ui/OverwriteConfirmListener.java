package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

/**
 * Yes button of the overwrite prompt. It saves to the slot selected before the prompt, then calls
 * updateSavedSlotStatic as the no-prompt path does.
 */
class OverwriteConfirmListener implements
		DialogInterface.OnClickListener {
	final OverwriteSlotClickListener parent;
	final SaveSlotAdapter adapter;
	final SaveSlotInfo slot;
	OverwriteConfirmListener(OverwriteSlotClickListener parent, SaveSlotAdapter adapter, SaveSlotInfo slot){
		super();
		this.parent = parent;
		this.adapter = adapter;
		this.slot = slot;
	}
	public void onClick(DialogInterface dialog, int id) {
		StateMenu.saveToSelectedSlotStatic(parent.menu);
		StateMenu.updateSavedSlotStatic(parent.menu, adapter, slot);
		dialog.cancel();
	}
}
