package com.selnoto.emu.freends.ui;

import android.view.View;
import android.widget.TextView;

class LayoutViewHolder {

   /** 레이아웃 이름을 표시하는 TextView. */
   TextView nameText;
   /** 레이아웃 아이콘을 표시하는 View. */
   View icon;
   /** 커스텀 레이아웃 표시 마커 View. */
   View customMarker;

   /**
    * Adapter that created this holder; set once.
    */
   final LayoutAdapter adapter;

   LayoutViewHolder(LayoutAdapter adapter) {
      this.adapter = adapter;
   }
}
