/*
 * No button of the overwrite prompt: it only cancels the dialog, so nothing is saved, though the
 * slot chosen before the prompt stays selected.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class OverwriteCancelListener implements
		DialogInterface.OnClickListener {
	final OverwriteSlotClickListener parent;
	OverwriteCancelListener(OverwriteSlotClickListener parent){
		super();
		this.parent = parent;
	}
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
