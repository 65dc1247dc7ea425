package com.selnoto.emu.freends.ui;

import android.widget.TextView;

class MappingInfoViewHolder {

   /** 장치 이름을 표시하는 TextView. */
   TextView deviceText;
   /** 키 매핑 정보를 표시하는 TextView. */
   TextView mappingText;

   /**
    * Adapter that created this holder; set once.
    */
   final MappingListAdapter adapter;

   MappingInfoViewHolder(MappingListAdapter adapter) {
      this.adapter = adapter;
   }
}
