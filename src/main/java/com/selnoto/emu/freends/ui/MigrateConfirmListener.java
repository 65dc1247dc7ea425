/*
 * Dialog button handler that starts the folder migration from sourcePath to targetPath, then
 * cancels the dialog.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class MigrateConfirmListener implements
		DialogInterface.OnClickListener {
	final SystemMigrationActivity activity;
	//源路径
	final String sourcePath;
	//目标路径
	final String targetPath;
	
	MigrateConfirmListener(SystemMigrationActivity activity, String sourcePath, String targetPath){
		super();
		this.activity = activity;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// False is the final startMigration flag here, where MigrateConfirmAllListener passes true
		// with the same paths.
		SystemMigrationActivity.startMigration(activity, sourcePath, targetPath, false);
		dialog.cancel();
	}
}
