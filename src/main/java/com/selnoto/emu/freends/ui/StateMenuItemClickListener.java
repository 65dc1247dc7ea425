/*
 * Loads the tapped slot straight away: a valid slot becomes the selected one and its file path
 * goes to loadSavedStateStatic, with no confirmation dialog.
 */
package com.selnoto.emu.freends.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/** 状态菜单中保存插槽列表项点击事件监听器 */
class StateMenuItemClickListener implements AdapterView.OnItemClickListener {

	/** 状态菜单实例 */
	final StateMenu menu;

	/**
	 * 构造方法
	 * @param menu 状态菜单实例
	 */
	StateMenuItemClickListener(StateMenu menu){
		super();
		this.menu = menu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SaveSlotInfo slot = (SaveSlotInfo) ((SaveSlotAdapter) ((ListView) parent)
				.getAdapter()).getItem(position);

		// Taps on invalid slots are ignored, with no change of selection and no load.
		if (slot.valid) {
			StateMenu.setSelectedSlot(menu, slot.slotNumber);
			StateMenu.loadSavedStateStatic(menu, slot.filePath);
		}
	}
}
