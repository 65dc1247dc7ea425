package com.selnoto.emu.freends.ui;

import android.widget.Toast;

/** 弹出信息 */
class MigrationToastTask implements Runnable {
	/** 系统迁移实例 */
	final SystemMigrationActivity activity;
	
	/** 信息 */
	final String message;

	/**
	 * 构造方法
	 * @param activity 系统迁移
	 * @param message 信息
	 */
	MigrationToastTask(SystemMigrationActivity activity, String message) {
		super();
		this.activity = activity;
		this.message = message;
	}

	public void run() {
		// Always long. The application context keeps the toast independent of the activity, which
		// finishes right after migration.
		Toast.makeText(activity.getApplicationContext(), message,
				Toast.LENGTH_LONG).show();
	}
}
