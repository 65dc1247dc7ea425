package com.selnoto.emu.freends;

import android.content.DialogInterface;

import com.selnoto.main.MainActivity;

/**
 * "Close" on the low-memory warning: finishes the main menu, whose onDestroy ends the app.
 */
public class FinishAppOnClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public FinishAppOnClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
