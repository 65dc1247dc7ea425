package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

import com.selnoto.free.dsemulator.R;

/** 清除方法 */
class ClearSlotListener implements DialogInterface.OnClickListener {
	
	/** 状态菜单 */
	final StateMenu menu;
	
	/**
	 * 构造方法
	 * @param menu 状态菜单
	 */
	ClearSlotListener(StateMenu menu){
		super();
		this.menu = menu;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		SaveSlotAdapter adapter = (SaveSlotAdapter) StateMenu.getStateList(menu)
				.getAdapter();
		
		// Both calls read the current selection, so it must not change between them.
		StateMenu.deleteSlotStatic(menu, StateMenu.getSelectedSlot(menu));
		adapter.removeSlot(StateMenu.getSelectedSlot(menu));
		// Back to child 0 as the back button does, leaving the detail page opened by
		// SlotSelectClickListener and showing the drive bar again.
		menu.onClick(menu.findViewById(R.id.btn_back_statemenu));
		dialog.cancel();
	}

}
