package com.selnoto.emu.freends.ui;

import android.widget.TextView;

/**
 * DeviceListAdapter의 ViewHolder 패턴으로 리스트 항목을 재사용합니다.
 */
final class DeviceViewHolder {

   /** 장치 이름 텍스트를 표시하는 TextView */
   TextView textView;

   /**
    * Adapter that created this holder; set once.
    */
   final DeviceListAdapter adapter;

   DeviceViewHolder(DeviceListAdapter adapter) {
      this.adapter = adapter;
   }
}
