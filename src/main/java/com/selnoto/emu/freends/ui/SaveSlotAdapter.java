/*
 * Feeds the save slot ListView from a list of SaveSlotInfo, keeping the caller's list itself
 * rather than a copy, and turns each entry into a row with screenshots, label, date and a details
 * text. addSlot keeps the list in SaveSlotComparator order, with the first free slot first and
 * then the newest timestamp first. removeSlot finds its entry by slot number, not position. Both
 * notify the view so it redraws. Row contents depend on the menu's save menu type: type 1 shows
 * the first free slot as a new-save entry, and type 2 adds a drive icon, the file size and the
 * version.
 */
package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

import java.util.Collections;
import java.util.List;

/** 保存插槽列表控件适配器 */
class SaveSlotAdapter extends BaseAdapter {

    /** 状态菜单实例 */
    final StateMenu menu;

    /** 列表项布局填充器 */
	private LayoutInflater inflater;
    
	/** 插槽实例 */
	private List<SaveSlotInfo> slots;

	/**
     * 构造方法
     * @param menu 状态菜单实例
     * @param context 上下文
     * @param slots 插槽列表
     */
	public SaveSlotAdapter(StateMenu menu, Context context,
			List<SaveSlotInfo> slots) {
		super();
		this.menu = menu;
		inflater = LayoutInflater.from(context);
		this.slots = slots;
	}

	/**
	 * 根据插槽序号查找插槽
	 * @param slotNumber 插槽序号
	 * @return 插槽信息实例
	 */
	public SaveSlotInfo findSlot(int slotNumber) {
		// Linear scan that returns the first slot with a matching number, or null when none
		// matches.
		SaveSlotInfo res = null;
		for (SaveSlotInfo slot : slots) {
			if (slot.slotNumber == slotNumber) {
				res = slot;
				break;
			}
		}
		return res;
	}

	public void sortSlots() {
		// Sorts in place without notifyDataSetChanged, so the caller must notify for the list to
		// redraw.
		Collections.sort(slots, new SaveSlotComparator(menu));
	}

	public void addSlot(SaveSlotInfo slot) {
		slots.add(slot);
		// The new slot is appended and the whole list re-sorted, so it lands at its comparator
		// position rather than at the end.
		Collections.sort(slots, new SaveSlotComparator(menu));
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first entry with that number; an unknown number leaves the list unchanged
	 * but still notifies the view.
	 */
	public void removeSlot(int slotNumber) {
		SaveSlotInfo slot = null;
		for (SaveSlotInfo s : slots) {
			if (s.slotNumber == slotNumber) {
				slot = s;
				break;
			}
		}
		if (slot != null) {
			slots.remove(slot);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return slots.size();
	}

	public Object getItem(int position) {
		return slots.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so an id changes whenever sorting or removal shifts an
		// entry.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
        SaveSlotViewHolder holder;
		// Rows are inflated once, with their child views cached in a SaveSlotViewHolder tag;
		// recycled rows reuse that holder, so each branch below must set images and visibility
		// itself.
		if (convertView == null) {
			view = inflater.inflate(R.layout.state_view, null);
			holder = new SaveSlotViewHolder(this);
			holder.topImage = (ImageView) view.findViewById(R.id.save_img_top);
			holder.bottomImage = (ImageView) view.findViewById(R.id.save_img_bottom);
			holder.dateView = (TextView) view.findViewById(R.id.save_date);
			holder.slotView = (TextView) view.findViewById(R.id.save_slot);
			holder.infoView = (TextView) view.findViewById(R.id.save_info);
			holder.driveImage = (ImageView) view.findViewById(R.id.save_slot_drive_avail);
			view.setTag(holder);
        } else {
            holder = ((SaveSlotViewHolder)convertView.getTag());
            view = convertView;
		}

		SaveSlotInfo slot = this.slots.get(position);
		String extInfo = "";
		if (slot.valid) {
			// In type 1 the first free slot is shown as a new-save entry, with an add icon in
			// place of its screenshots and the lower image hidden.
			if ((StateMenu.getSaveMenuType(menu) == 1) && (slot.slotNumber == StateMenu.getFirstFreeSlot(menu))) {
				holder.topImage.setImageResource(R.drawable.ic_menu_add);
				holder.bottomImage.setVisibility(View.INVISIBLE);
				extInfo = menu.getResources().getString(R.string.str_sm_newsave);
			} else {
				holder.topImage.setImageBitmap(slot.screenshotTop);
				holder.bottomImage.setImageBitmap(slot.screenshotBottom);
				// 复用的视图可能之前隐藏了下屏截图
				holder.bottomImage.setVisibility(View.VISIBLE);
				// playTime is in seconds; 3725 gives 3725/3600 = 1 hour, (3725/60)%60 = 2 minutes
				// and 3725%60 = 5 seconds, shown as 01:02:05. Zero or less adds no line.
				if (slot.playTime > 0) {
					extInfo = String.format("%s: %02d:%02d:%02d\n", menu
									.getResources()
									.getString(R.string.str_sm_state_played),
							slot.playTime / 3600, (slot.playTime / 60) % 60,
							slot.playTime % 60);
				}
			}

			if (StateMenu.getSaveMenuType(menu) == 2) {
				holder.driveImage.setVisibility(View.VISIBLE);
				// The slotNumber < 10 test runs first, so the drive array is read only for numbers
				// below 10; slot 10 and above always get the unavailable icon.
				if ((slot.slotNumber < 10) && (StateMenu.getDriveAvailable(menu)[slot.slotNumber])) {
					holder.driveImage.setImageResource(R.drawable.m_drive_avail_1);
				} else {
					holder.driveImage.setImageResource(R.drawable.m_drive_avail_0);
				}

				// fileSize in bytes is divided by 1048576.0, so 3145728 bytes shows as 3.00MB; +=
				// puts this after any play-time line.
				extInfo += String.format("%s: %2.2fMB\n", menu
						.getResources().getString(R.string.str_sm_state_size),
						slot.fileSize / (1024 * 1024.0));
				if (slot.version != null) {
					extInfo += menu.getResources().getString(R.string.str_sm_state_version)
							+ ": " + slot.version;
				}
			} else {
				holder.driveImage.setVisibility(View.INVISIBLE);
			}
		} else {
			// An invalid slot gets a delete icon and the corrupted text in place of any details,
			// with both the lower image and the drive icon hidden.
			holder.topImage.setImageResource(R.drawable.ic_delete);
			holder.bottomImage.setVisibility(View.INVISIBLE);
			holder.driveImage.setVisibility(View.INVISIBLE);
			extInfo = menu.getResources().getString(R.string.str_sm_state_corrupted);
		}

		holder.slotView.setText(slot.slotLabel);
		holder.dateView.setText(slot.dateText);
		holder.infoView.setText(extInfo);
		
		return view;
	}
}
