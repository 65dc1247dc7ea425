/*
 * Dialog button handler that cancels its dialog, which also fires any cancel listener the dialog
 * has before it closes.
 */
package com.selnoto.emu.freends;

import android.content.DialogInterface;

import com.selnoto.main.MainActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public CancelDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
