package com.selnoto.emu.freends;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selnoto.emu.freends.ui.Settings;
import com.selnoto.main.MainActivity;

/**
 * "Options" on the main menu: opens the settings with request code 5, whose result makes
 * MainActivity save the settings.
 */
public class OpenSettingsOnClickListener implements View.OnClickListener {
	final MainActivity source;
	final Context context;

	public OpenSettingsOnClickListener(MainActivity source, Context context) {
		this.source = source;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Intent startSettings = new Intent(context, Settings.class);
		source.startActivityForResult(startSettings, 5);
	}
}
