/*
 * Handles a tap on an entry in the save list: it marks that slot as selected, then either asks
 * before overwriting or saves at once. The prompt appears only when the overwrite-confirm setting
 * is on and the slot already holds a save. Its Yes button runs the same save-then-update steps as
 * the direct path, and its No button just closes the prompt.
 */
package com.selnoto.emu.freends.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

/** 状态菜单中保存插槽选择事件监听器 */
class OverwriteSlotClickListener implements AdapterView.OnItemClickListener {
	
	/** 状态菜单实例 */
	final StateMenu menu;
	
	/** 对话框实例 */
	final StateMenu dialogContext;
	
	/**
	 * 构造方法
	 * @param menu 状态菜单实例
	 * @param dialogContext 对话框实例
	 */
	OverwriteSlotClickListener(StateMenu menu, StateMenu dialogContext){
		super();
		this.menu = menu;
		this.dialogContext = dialogContext;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		SaveSlotAdapter adapter = (SaveSlotAdapter) ((ListView) parent).getAdapter();
		SaveSlotInfo slot = (SaveSlotInfo) adapter.getItem(position);
		// The selection is stored before any prompt because saveToSelectedSlotStatic, called below
		// or later by OverwriteConfirmListener, takes only the menu and saves to this stored slot.
		StateMenu.setSelectedSlot(menu, slot.slotNumber);

		// getSlotExists is indexed by slot number, so slotNumber must fall inside that array; when
		// confirmation is off, the && skips the lookup entirely.
		if (((EmulatorSettings.overwriteNeedsConfirm)) && (StateMenu.getSlotExists(menu)[slot.slotNumber])) {
			//如果启用了保存存档时是否覆盖的提示
			AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
			builder.setMessage(
					menu
							.getResources()
							.getString(
									R.string.str_ui_overwrite))
					.setCancelable(false)
					.setPositiveButton(
							menu
									.getResources()
									.getString(
											R.string.str_menu_yes),
							new OverwriteConfirmListener(this, adapter, slot))
					.setNegativeButton(
							menu
									.getResources()
									.getString(
											R.string.str_menu_no),
							new OverwriteCancelListener(this));
			// Not cancelable, so the prompt closes only through its Yes or No button.
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			//否则覆盖保存直接进行
			StateMenu.saveToSelectedSlotStatic(menu);
			// Save first, then call updateSavedSlotStatic; OverwriteConfirmListener uses the same
			// order.
			StateMenu.updateSavedSlotStatic(menu, adapter, slot);
		}
	}
}
