package com.selnoto.emu.freends;

import android.view.View;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.main.MainActivity;

/**
 * "Continue" on the main menu: resumes the last game from its newest save slot. The flag lets an
 * available ad run first; its callback then starts the last game (MainActivity.RunGameFromAd).
 */
public class ContinueGameOnClickListener implements View.OnClickListener {
	final MainActivity activity;

	public ContinueGameOnClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MainActivity.isContinueLastGame = true;
		MainActivity.launchGameFor(activity, EmulatorSettings.lastGamePath, MainActivity.getSaveSlotIndex(activity));
	}
}
