/*
 * List adapter for the firmware color picker. Each row shows a swatch filled with one of the given
 * colors and, when names are available, the matching name from set_fw_colors. Rows are built from
 * the color_view layout, and each row keeps a ColorViewHolder in its tag so it can be reused.
 */
package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

class ColorAdapter extends BaseAdapter {
   final Settings settings;
   private LayoutInflater inflater;
   private int[] colors;
   private String[] names;

   public ColorAdapter(Settings settings, Context context, int[] colors) {
      this.settings = settings;
      this.inflater = LayoutInflater.from(context);
      this.colors = colors;
      this.names = settings.getResources().getStringArray(R.array.set_fw_colors);
      // Names are dropped when their count differs from the colors, so getView never indexes past
      // the names array. In that case rows show swatches only.
      if (this.names != null && colors != null && this.names.length != colors.length) {
         this.names = null;
      }

   }

   public int getCount() {
      // The colors array sets the row count. getItem returns the color value boxed as an Integer.
      return this.colors.length;
   }

   public Object getItem(int position) {
      return this.colors[position];
   }

   public long getItemId(int position) {
      return (long)position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      ColorViewHolder holder;
      // A new row is inflated once and its two child views are cached in a holder on its tag.
      // Recycled rows take the holder back instead of searching their views again.
      if (convertView == null) {
         convertView = this.inflater.inflate(R.layout.color_view, null);
         holder = new ColorViewHolder(this);
         holder.colorView = convertView.findViewById(R.id.list_color);
         holder.nameView = (TextView)convertView.findViewById(R.id.list_color_name);
         convertView.setTag(holder);
      } else {
         holder = (ColorViewHolder)convertView.getTag();
      }

      holder.colorView.setBackgroundColor(this.colors[position]);
      if (this.names != null) {
         holder.nameView.setText(this.names[position]);
      }

      return convertView;
   }
}
