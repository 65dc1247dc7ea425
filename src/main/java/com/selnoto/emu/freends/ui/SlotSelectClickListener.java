/*
 * Handles a tap in the slot list: a valid slot becomes the selected one and opens a detail page,
 * while an invalid slot brings up a prompt offering to delete it. The detail page copies the
 * label, date and details from the tapped row's text views, so it shows just what SaveSlotAdapter
 * drew, including the play time, size and version lines.
 */
package com.selnoto.emu.freends.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

/** 状态菜单中保存插槽选择事件监听器 */
class SlotSelectClickListener implements AdapterView.OnItemClickListener {
	
	/** 状态菜单实例 */
	final StateMenu menu;
	
	/** 对话框实例 */
	final StateMenu dialogContext;
	
	/**
	 * 构造方法
	 * @param menu 状态菜单实例
	 * @param dialogContext 对话框实例
	 */
	SlotSelectClickListener(StateMenu menu, StateMenu dialogContext){
		super();
		this.menu = menu;
		this.dialogContext = dialogContext;
	}
	
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		SaveSlotAdapter adapter = (SaveSlotAdapter) ((ListView) parent)
				.getAdapter();
		SaveSlotInfo slot = (SaveSlotInfo) adapter.getItem(position);

		if (slot.valid) {
			StateMenu.setSelectedSlot(menu, slot.slotNumber);
			
			// Runs after setSelectedSlot, so any button state computed from the selection sees the
			// new slot.
			StateMenu.updateButtonsStatic(menu);
			
			// Text is read from the row view rather than from slot, because getView builds the
			// details string only at display time.
			CharSequence slot_name = ((TextView) view
					.findViewById(R.id.save_slot)).getText();
			CharSequence date_info = ((TextView) view
					.findViewById(R.id.save_date)).getText();
			CharSequence details_info = ((TextView) view
					.findViewById(R.id.save_info)).getText();
			((TextView) menu.findViewById(R.id.save_slot_detail))
					.setText(slot_name);
			((TextView) menu.findViewById(R.id.save_date_detail))
					.setText(date_info);
			((TextView) menu.findViewById(R.id.save_info_detail))
					.setText(details_info);
			((LinearLayout) menu.findViewById(R.id.state_drive))
					.setVisibility(View.INVISIBLE);
			// Child 1 of the animator is the detail page; the drive bar hidden above comes back
			// when the back button returns to child 0, as ClearSlotListener does.
			StateMenu.getAnimator(menu).setDisplayedChild(1);
		} else {
			//无效保存显示窗口
			AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
			// Not cancelable, so the prompt closes only through Yes, which deletes the slot
			// through DeleteConfirmListener, or No, which leaves it.
			builder.setMessage(
					menu
							.getResources()
							.getString(
									R.string.str_menu_del_confirm))
					.setCancelable(false)
					.setPositiveButton(
							"Yes",
							new DeleteConfirmListener(this, slot, adapter))
					.setNegativeButton("No", new DeleteCancelListener(this));
			
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
