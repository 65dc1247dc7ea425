package com.selnoto.emu.freends;

import android.content.DialogInterface;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.main.MainActivity;

/**
 * "Don't show again" on the low-memory warning: turns the warning off and saves the settings.
 */
public class EnableOptionOnClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public EnableOptionOnClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EmulatorSettings.lowMemWarningDisabled = true;
		EmulatorSettings.saveSettings(activity.getApplicationContext());
		dialog.dismiss();
	}
}
