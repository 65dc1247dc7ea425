/*
 * Confirms loading the selected slot: it records the slot in settings, hands it back to the
 * starting activity and closes the state menu.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

/** 载入方法 */
class LoadSlotListener implements DialogInterface.OnClickListener {
	
	/** 状态菜单 */
	final StateMenu menu;
	
	/**
	 * 构造方法
	 * @param menu 状态菜单
	 */
	LoadSlotListener(StateMenu menu){
		super();
		this.menu = menu;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		com.selnoto.emu.freends.data.EmulatorSettings.saveLastSlot(menu.getApplicationContext(), StateMenu.getSelectedSlot(menu));
		// The slot number goes back as the LOADSLOT extra of the menu's own intent, returned with
		// result code 4102.
		menu.getIntent().putExtra("LOADSLOT", StateMenu.getSelectedSlot(menu));
		menu.setResult(4102, menu.getIntent());
		menu.finish();
		dialog.cancel();
	}
}
