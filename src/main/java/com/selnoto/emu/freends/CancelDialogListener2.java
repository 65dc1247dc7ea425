package com.selnoto.emu.freends;

import android.content.DialogInterface;

import com.selnoto.main.MainActivity;

public class CancelDialogListener2 implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public CancelDialogListener2(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
