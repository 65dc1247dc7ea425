/*
 * Shows mapping entries, each a String split on ';' into a device name and a mapping description
 * placed in two TextViews. Each row reuses one inflated view and the MappingInfoViewHolder kept as
 * its tag. Any exception while filling a row is swallowed, so the row is returned with whatever
 * text it already had.
 */
package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

class MappingListAdapter extends BaseAdapter {

   private String[] items;
   private int count;
   private LayoutInflater inflater;

   final MappingInfo mappingInfo;

   public MappingListAdapter (MappingInfo mappingInfo, Context context, String[] items) {
      this.mappingInfo = mappingInfo;
      this.inflater = LayoutInflater.from(context);
      this.items = items;
      // A null array gives zero rows.
      this.count = 0;
      if (this.items != null) {
         this.count = this.items.length;
      }
   }

   @Override
   public int getCount () {
      return this.count;
   }

   @Override
   public Object getItem (int position) {
      return this.items[position];
   }

   @Override
   public long getItemId (int position) {
      return (long)position;
   }

   @Override
   public View getView (int position, View convertView, ViewGroup parent) {
      MappingInfoViewHolder holder;
      // Views are looked up only when a row is first inflated; recycled rows reuse the holder from
      // their tag.
      if (convertView == null) {
         convertView = this.inflater.inflate(R.layout.mapping_info_view, null);

         holder = new MappingInfoViewHolder(this);

         holder.deviceText = (TextView)convertView.findViewById(R.id.text_device);
         holder.mappingText = (TextView)convertView.findViewById(R.id.text_mapping);
         convertView.setTag(holder);
      } else {
         holder = (MappingInfoViewHolder)convertView.getTag();
      }

      // 항목 형식: "장치;매핑"
      try {
         // Without a ';' the device text is set and the mapping text is cleared, so a recycled
         // view does not keep what it last showed.
         String[] parts = this.items[position].split(";");
         // For example "Pad;A=5" shows "Pad" and "A=5"; text after a second ';' is not shown.
         holder.deviceText.setText(parts[0]);
         holder.mappingText.setText(parts.length > 1 ? parts[1] : "");
      } catch (Exception e) {
      }
      return convertView;
   }

}
