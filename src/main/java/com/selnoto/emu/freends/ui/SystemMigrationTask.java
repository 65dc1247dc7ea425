/*
 * Moves the system folder: it measures the source tree, copies it to the target and, on success,
 * may delete the source before storing the target as the new system path. Progress and messages go
 * through the activity's handler and showMessage, and the activity finishes whether the copy
 * succeeds or fails.
 */
package com.selnoto.emu.freends.ui;

import java.io.File;

/**
 * 迁移新位置线程
 */
class SystemMigrationTask implements Runnable {
	/** 系统迁移实例 */
	final SystemMigrationActivity activity;
	
	/** 源路径 */
	final String sourcePath;

	/** 目标路径 */
	final String targetPath;
	
	/** 成功信息 */
	final String successMessage;
	
	/** 是否删除源路径文件 */
	final boolean deleteSource;
	
	/** 失败信息 */
	final String failMessage;

	/**
	 * 构造方法
	 * @param activity 系统迁移实例
	 * @param sourcePath 源路径
	 * @param targetPath 目标路径
	 * @param successMessage 成功信息
	 * @param deleteSource 是否删除源路径文件
	 * @param failMessage 失败信息
	 */
	SystemMigrationTask(SystemMigrationActivity activity, String sourcePath, String targetPath, String successMessage, boolean deleteSource, String failMessage) {
		super();
		this.activity = activity;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.successMessage = successMessage;
		this.deleteSource = deleteSource;
		this.failMessage = failMessage;
	}

	/** 拷贝文件 */
	public void run() {
		File source = new File(sourcePath);
		File target = new File(targetPath);
		// The total is measured and the copied counter zeroed before copyFiles, so each run counts
		// from zero against the full source size.
		SystemMigrationActivity.setTotalSize(activity, SystemMigrationActivity.calculateSize(activity, source));
		SystemMigrationActivity.setCopiedSize(activity, 0L);
		if (SystemMigrationActivity.copyFiles(activity, source, target)) {
			activity.showMessage(successMessage);
			if (deleteSource) {
				// The delete message is posted and the copied counter reset before deleteFolder,
				// so the delete step starts from zero under the new text.
				SystemMigrationActivity.getHandler(activity).post(new MigrationDeleteMessageTask(this));
				SystemMigrationActivity.setCopiedSize(activity, 0L);
				SystemMigrationActivity.deleteFolder(activity, source);
			}
			// The system path is changed and saved only after a successful copy; on failure the
			// settings keep the old path.
			com.selnoto.emu.freends.data.EmulatorSettings.systemPath = target
					.getAbsolutePath();
			com.selnoto.emu.freends.data.EmulatorSettings.saveSettings(activity.getApplicationContext());
		} else {
			activity.showMessage(failMessage);
		}
		// Runs on both the success and the failure path, closing the activity once the message has
		// been shown.
		activity.finish();
	}
}
