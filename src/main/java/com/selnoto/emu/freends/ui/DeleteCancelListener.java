/*
 * No button of the delete prompt that SlotSelectClickListener shows for an invalid slot; it only
 * cancels the dialog, so nothing is deleted.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class DeleteCancelListener implements
		DialogInterface.OnClickListener {
	final SlotSelectClickListener parent;
	DeleteCancelListener(SlotSelectClickListener parent){
		super();
		this.parent = parent;
	}
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
