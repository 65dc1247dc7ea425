/*
 * Dialog button handler that only cancels the dialog and leaves every save slot as it was.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class ClearCancelListener implements
		DialogInterface.OnClickListener {
	/** 状态菜单 */
	final StateMenu menu;
	ClearCancelListener(StateMenu menu){
		super();
		this.menu = menu;
	}
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
