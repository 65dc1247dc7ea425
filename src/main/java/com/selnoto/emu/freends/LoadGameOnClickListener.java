package com.selnoto.emu.freends;

import android.content.DialogInterface;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.main.MainActivity;

/**
 * "No" on the load-or-resume question: records the game and starts it fresh (slot -1).
 */
public class LoadGameOnClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final String gamePath;

	public LoadGameOnClickListener(MainActivity activity, String gamePath) {
		this.activity = activity;
		this.gamePath = gamePath;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EmulatorSettings.setCurrentGame(gamePath);
		MainActivity.launchGameFor(activity, gamePath, -1);
	}
}
