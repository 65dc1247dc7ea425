/*
 * Builds the rows of the save-state list dialog, where each entry of the wrapped ArrayAdapter is
 * the path of a save file. Each row shows a slot label taken from the number between the path's
 * last "_" and ".dss", the file's modification time, and two 64x48 thumbnails read from the file
 * through NLoadJNI. Clicking a row stores that slot number in MainActivity.getSaveSlot, calls
 * MainActivity.SaveStateSelected and dismisses MainActivity.saveListDlg. Count, item, id and
 * enabled queries are passed through to the wrapped adapter.
 */
package com.selnoto.emu.freends;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;
import com.selnoto.main.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomAdapter implements ListAdapter {
	Context context;
	ArrayAdapter<String> ssList;
	
	/**
	 * Static and replaced by every constructor call, so all instances inflate through the most
	 * recently passed activity.
	 */
	private static LayoutInflater inflater = null;
	
	public CustomAdapter(MainActivity mainActivity, ArrayAdapter<String> saveStatePaths) {
		ssList = saveStatePaths;
		this.context = mainActivity;
		inflater =(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A new row is inflated on each call: convertView is not reused, and the Holder only groups
	 * the lookups for this call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final Holder holder = new Holder();
		View rowView;
		rowView = inflater.inflate(R.layout.ssdetail, null);
		
		holder.save_slot_detail = (TextView) rowView.findViewById(R.id.save_slot_detail);
		holder.save_date_detail = (TextView) rowView.findViewById(R.id.save_date_detail);
		
		holder.imgtop = (ImageView) rowView.findViewById(R.id.save_img_top_detail);
		holder.imgbottom = (ImageView) rowView.findViewById(R.id.save_img_bottom_detail);
		
		// The path must end in "_<number>.dss", because both getNameOfSlot and the click handler
		// parse that number.
		holder.save_slot_detail.setText(getNameOfSlot(ssList.getItem(position)));
		holder.save_date_detail.setText(getLastModifiedDate(ssList.getItem(position)));
		
		File file = new File(ssList.getItem(position));
		Bitmap bmTop = null, bmBottom = null;
		if (file != null) {
			try {
				// 256 * 192 = 49152 pixels per screen, matching the width and height passed to
				// createBitmap below.
				int[] pTop = new int[256 * 192];
				int[] pBot = new int[256 * 192];

				// Read the top and bottom screen previews stored in the save state.
				NLoadJNI.xfldmuylxzmmexdnxrvt(file.getAbsolutePath(), pTop, pBot);
				// Each int is read as one ARGB_8888 pixel, row by row, with a stride of 256.
				Bitmap btmp_top = Bitmap.createBitmap(pTop, 256, 192,Bitmap.Config.ARGB_8888);
				Bitmap btmp_bottom = Bitmap.createBitmap(pBot, 256, 192,Bitmap.Config.ARGB_8888);
				// Scaled to a quarter of each side. The full-size bitmaps are recycled right
				// after, because only the scaled copies are kept.
				bmTop = Bitmap.createScaledBitmap(btmp_top, 64, 48, true);
				bmBottom = Bitmap.createScaledBitmap(btmp_bottom, 64, 48, true);
				btmp_top.recycle();
				btmp_bottom.recycle();
			} catch (Exception e) {}
		}
	
		// If reading or decoding threw, both bitmaps are still null here, so the row shows empty
		// images.
		holder.imgtop.setImageBitmap(bmTop);
		holder.imgbottom.setImageBitmap(bmBottom);
		
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the raw number from the file name, not the label shown. For example,
				// "game_3.dss" is shown as "Slot 4" but sets getSaveSlot to 3.
				MainActivity.getSaveSlot = Integer.parseInt(ssList.getItem(position).substring(ssList.getItem(position).lastIndexOf("_")+1, ssList.getItem(position).lastIndexOf(".dss")));
				MainActivity.SaveStateSelected((MainActivity)context);
				MainActivity.saveListDlg.dismiss();
			}
		});
		
		return rowView;
	}

	@Override
	public int getCount() {
		return ssList.getCount();
	}
	
	@Override
	public Object getItem(int position) {
		return ssList.getItem(position);
	}
	
	@Override
	public long getItemId(int position) {
		return ssList.getItemId(position);
	}
	
	@Override
	public int getItemViewType(int position) {
		return ssList.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return ssList.getViewTypeCount();
	}
	
	@Override
	public boolean hasStableIds() {
		return ssList.hasStableIds();
	}
	
	@Override
	public boolean isEmpty() {
		return ssList.isEmpty();
	}
	
	/**
	 * Observers are not kept, so a list using this adapter is not told when ssList changes.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return ssList.areAllItemsEnabled();
	}
	
	@Override
	public boolean isEnabled(int position) {
		return ssList.isEnabled(position);
	}
	
	public class Holder {
		TextView save_slot_detail;
		TextView save_date_detail;
		TextView save_info_detail;

		ImageView imgtop;
		ImageView imgbottom;
	}
	
    private String getLastModifiedDate(String filePath) {
        File mFile = new File(filePath);
        Date lastModDate = new Date(mFile.lastModified());

        // Formats as month-day-year with a 24-hour clock. For a missing file, File.lastModified()
        // returns 0, so the epoch is shown.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        return formatter.format(lastModDate);
    }

    private String getNameOfSlot(String filePath){
        // Numbers 9 and 8 get names, and the rest are shown 1-based. For example, "x_9.dss" gives
        // "Autosave", "x_8.dss" gives "Quick-Save" and "x_0.dss" gives "Slot 1".
        int slot = Integer.parseInt(filePath.substring(filePath.lastIndexOf("_") + 1, filePath.lastIndexOf(".dss")));
        if(slot == 9)
            return "Autosave";
        if(slot == 8)
            return "Quick-Save";
        return "Slot " + (slot+1);
    }
}
