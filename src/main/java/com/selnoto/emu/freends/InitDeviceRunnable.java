package com.selnoto.emu.freends;

import android.app.Activity;
import android.view.KeyEvent;

import com.selnoto.emu.freends.data.DeviceInfo;
import com.selnoto.emu.freends.ui.keymap.ICadeMapper;
import com.selnoto.main.MainActivity;

/**
 * Runs the main menu's start-up work off the UI thread: the storage set-up (system folder,
 * database, BIOS, controller files), the one-time warning for a device model with known problems,
 * then, for a start from a home-screen shortcut or a file, the game given in the intent. Dialogs
 * and the game are opened on the UI thread.
 */
public class InitDeviceRunnable implements Runnable {
	final MainActivity source;
	final Activity activity;

	public InitDeviceRunnable(MainActivity source, Activity activity) {
		this.source = source;
		this.activity = activity;
	}

	/**
	 * Translates keys of a paired iCade controller; returns null when the key is consumed.
	 */
	public static KeyEvent remapKeyEvent(KeyEvent event) {
		return ICadeMapper.getInstance().translateKeyEvent(event);
	}

	@Override
	public void run() {
		MainActivity.runStorageSetup(source);
		final String startGamePath = MainActivity.getStartGamePath(source);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DeviceInfo.showDeviceWarning(activity);
				if (startGamePath != null) {
					MainActivity.handleRomSelectedFor(source, startGamePath);
				}
			}
		});
	}
}
