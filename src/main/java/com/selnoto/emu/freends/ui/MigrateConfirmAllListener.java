/*
 * Dialog button handler that starts the folder migration from sourcePath to targetPath, then
 * cancels the dialog.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class MigrateConfirmAllListener implements
		DialogInterface.OnClickListener {
	final SystemMigrationActivity activity;
	//源路径
	final String sourcePath;
	//目标路径
	final String targetPath;
	
	MigrateConfirmAllListener(SystemMigrationActivity activity, String sourcePath, String targetPath){
		super();
		this.activity = activity;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Passes true as the final startMigration flag, where MigrateConfirmListener passes false
		// for the same two paths.
		SystemMigrationActivity.startMigration(activity, sourcePath, targetPath, true);
		dialog.cancel();
	}
}
