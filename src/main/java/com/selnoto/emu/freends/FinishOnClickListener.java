package com.selnoto.emu.freends;

import android.app.Activity;
import android.view.View;

import com.selnoto.main.MainActivity;

/**
 * "Exit" on the main menu: finishes the activity, whose onDestroy then ends the app.
 */
public class FinishOnClickListener implements View.OnClickListener {
	final MainActivity source;
	final Activity activity;

	public FinishOnClickListener(MainActivity source, Activity activity) {
		this.source = source;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
