package com.selnoto.emu.freends.ui;

import android.widget.Toast;

/** 弹出提示信息 */
class StateMenuToast implements Runnable {
	/** 消息 */
	final String message;
	
	/** 状态菜单 */
	final StateMenu menu;
	
	/** 显示时长 */
	final int duration;

	/**
	 * 构造方法
	 * @param menu 状态菜单
	 * @param message 消息
	 * @param duration 显示时长
	 */
	StateMenuToast(StateMenu menu, String message, int duration){
		super();
		this.menu = menu;
		this.message = message;
		this.duration = duration;
	}

	@Override
	public void run() {
		// Uses the application context so the toast does not depend on the menu window. The
		// duration goes straight to Toast, so pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast.makeText(menu.getApplicationContext(), message, duration).show();
	}
}
