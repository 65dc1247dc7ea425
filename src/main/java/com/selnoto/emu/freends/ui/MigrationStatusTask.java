package com.selnoto.emu.freends.ui;

	class MigrationStatusTask implements Runnable {
		/** 系统迁移实例 */
		final SystemMigrationActivity activity;
		
		/** 信息 */
		final String message;
		
		/** 进度 */
		final int progress;
		
		/**
		 * 构造方法
		 * @param activity 系统迁移实例
		 * @param message 信息
		 * @param progress 进度
		 */
		MigrationStatusTask(SystemMigrationActivity activity, String message, int progress) {
			super();
			this.activity = activity;
			this.message = message;
			this.progress = progress;
		}

		/**
		 * Touches views, which Android allows only on the UI thread, so post it there. progress
		 * goes straight to the bar and must fit its max.
		 */
		public void run() {
			SystemMigrationActivity.getMessageView(activity).setText(message);
			SystemMigrationActivity.getProgressBar(activity).setProgress(progress);
		}
	}
