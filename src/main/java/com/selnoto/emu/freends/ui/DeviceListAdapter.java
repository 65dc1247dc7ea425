/*
 * Backs a list of device names with an Object array whose items are cast to String when shown.
 * Each row reuses its inflated view and the DeviceViewHolder stored as that view's tag. Every bind
 * also sets the row's text color and the shared typeface from TypefaceHelper.
 */
package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

/**
 * 장치 이름 선택 리스트를 표시하는 ListView 어댑터입니다.
 */
final class DeviceListAdapter extends BaseAdapter {

   private int count;
   private Context context;
   private Object[] items;
   private LayoutInflater inflater;

   final KeyNamer keyNamer;

   public DeviceListAdapter (KeyNamer keyNamer, Context context, Object[] items) {
      this.keyNamer = keyNamer;
      this.context = context;
      // A null array leaves count at 0, so the list shows no rows.
      this.count = 0;
      this.items = items;
      if (items != null) {
         count = items.length;
      }
      inflater = LayoutInflater.from(context);
   }

  /** 어댑터 항목 총 개수를 반환합니다. */
   @Override
   public int getCount () {
      return this.count;
   }

   @Override
   public Object getItem (int position) {
      return items[position];
   }

   @Override
   public long getItemId (int position) {
      return (long)position;
   }

   //View 재활용
   @Override
   public View getView (int position, View convertView, ViewGroup parent) {
      DeviceViewHolder holder;
      View view;
      // A fresh row is inflated once and its TextView lookup is cached in the holder; a recycled
      // row gets the holder back from its tag.
      if (convertView == null) {
         view = this.inflater.inflate(R.layout.device_item, null);
         holder = new DeviceViewHolder(this);
         holder.textView = (TextView)view.findViewById(R.id.devicetext);
         view.setTag(holder);
      } else {
         view = convertView;
         holder = (DeviceViewHolder)convertView.getTag();
      }
      // A position past the array end gets empty text, so a recycled row never keeps the name it
      // showed before.
      if (this.items != null && this.items.length > position) {
         holder.textView.setText((String)this.items[position]);
      } else {
         holder.textView.setText("");
      }
      holder.textView.setTextColor(-2);
      // The typeface is fetched and applied on every bind, so recycled rows always carry it.
      Typeface typeface = TypefaceHelper.getTypeface(this.context);
      holder.textView.setTypeface(typeface);
      return view;
   }

}
