package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

/**
 * Lists palette colors, with names from set_fw_colors when available.
 */
class ColorAdapter extends BaseAdapter {
   final Settings settings;
   private LayoutInflater inflater;
   private int[] colors;
   private String[] names;

   public ColorAdapter(Settings var1, Context var2, int[] var3) {
      this.settings = var1;
      this.inflater = LayoutInflater.from(var2);
      this.colors = var3;
      this.names = var1.getResources().getStringArray(R.array.set_fw_colors);
      // Names are dropped when their count differs from colors, so rows then show colors only.
      if (this.names != null && var3 != null && this.names.length != var3.length) {
         this.names = null;
      }

   }

   /**
    * colors must be non-null; the row count follows it.
    */
   public int getCount() {
      return this.colors.length;
   }

   public Object getItem(int var1) {
      return this.colors[var1];
   }

   public long getItemId(int var1) {
      return (long)var1;
   }

   public View getView(int var1, View var2, ViewGroup var3) {
      ColorViewHolder var4;
      if (var2 == null) {
         // New rows get a holder stored as their tag; recycled rows reuse it, avoiding repeated
         // findViewById.
         var2 = this.inflater.inflate(R.layout.color_view, (ViewGroup)null);
         var4 = new ColorViewHolder(this);
         var4.colorView = var2.findViewById(R.id.list_color);
         var4.nameView = (TextView)var2.findViewById(R.id.list_color_name);
         var2.setTag(var4);
      } else {
         var4 = (ColorViewHolder)var2.getTag();
      }

      var4.colorView.setBackgroundColor(this.colors[var1]);
      if (this.names != null) {
         var4.nameView.setText(this.names[var1]);
      }

      return var2;
   }
}
