package com.selnoto.emu.freends;

import android.widget.Toast;

import com.selnoto.free.dsemulator.R;
import com.selnoto.main.MainActivity;

/**
 * Tells the user that the system folder was found at another place (posted to the UI thread by
 * the storage set-up).
 */
public class RootMovedToastRunnable implements Runnable {
	final MainActivity activity;

	public RootMovedToastRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.str_menu_rootmoved), Toast.LENGTH_LONG).show();
	}
}
