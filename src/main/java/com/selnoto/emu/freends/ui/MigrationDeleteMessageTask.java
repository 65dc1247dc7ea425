/*
 * Posted through the activity's handler by SystemMigrationTask just before it deletes the source
 * folder, switching the message text to the delete step.
 */
package com.selnoto.emu.freends.ui;

import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

/** 删除系统文件夹 */
class MigrationDeleteMessageTask implements Runnable {
	
	/** 系统迁移线程 */
	final SystemMigrationTask task;
	
	/**
	 * 构造方法
	 * @param task 系统迁移线程
	 */
	MigrationDeleteMessageTask(SystemMigrationTask task){
		super();
		this.task = task;
	}
	
	public void run() {
		((TextView) task.activity.findViewById(R.id.tw_migratemsg))
				.setText(task.activity.getResources().getString(
						R.string.str_sys_deletesysfolder));
		// Empties the bar so the delete step shows progress from zero.
		SystemMigrationActivity.getProgressBar(task.activity).setProgress(0);
	}
}
