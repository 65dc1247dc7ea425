package com.selnoto.emu.freends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selnoto.emu.freends.ui.SystemMigrationActivity;
import com.selnoto.main.MainActivity;

/**
 * "Yes" on the move-system-folder question: opens the migration screen, which reads the current
 * EmulatorSettings.systemPath itself.
 */
public class OpenMigrationOnClickListener implements DialogInterface.OnClickListener {
	final MainActivity source;
	final Context context;

	public OpenMigrationOnClickListener(MainActivity source, Context context) {
		this.source = source;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		source.startActivity(new Intent(context, SystemMigrationActivity.class));
		dialog.dismiss();
	}
}
