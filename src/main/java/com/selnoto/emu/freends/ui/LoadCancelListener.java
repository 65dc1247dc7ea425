/*
 * Dialog button handler that only cancels the dialog; no slot is loaded and the state menu stays
 * open.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

/**
 * 状态菜单中取消对话框点击事件监听器
 */
class LoadCancelListener implements DialogInterface.OnClickListener {
	
	/** 状态菜单实例 */
	final StateMenu menu;
	
	/**
	 * 构造方法
	 * @param menu 状态菜单实例
	 */
	LoadCancelListener(StateMenu menu){
		super();
		this.menu = menu;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
