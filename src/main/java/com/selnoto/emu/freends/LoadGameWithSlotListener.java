package com.selnoto.emu.freends;

import android.content.DialogInterface;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.main.MainActivity;

/**
 * "Yes" on the load-or-resume question: records the game and starts it from the given save slot.
 */
public class LoadGameWithSlotListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final String gamePath;
	final int slot;

	public LoadGameWithSlotListener(MainActivity activity, String gamePath, int slot) {
		this.activity = activity;
		this.gamePath = gamePath;
		this.slot = slot;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EmulatorSettings.setCurrentGame(gamePath);
		MainActivity.launchGameFor(activity, gamePath, slot);
	}
}
