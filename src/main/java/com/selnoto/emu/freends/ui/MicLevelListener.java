package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class MicLevelListener implements DialogInterface.OnClickListener {
   final Settings settings;

   MicLevelListener(Settings var1) {
      this.settings = var1;
   }

   /**
    * Stores the picked microphone level index and its label; indexes outside the resource array
    * are ignored.
    */
   public void onClick(DialogInterface var1, int var2) {
      String[] var3 = this.settings.getResources().getStringArray(R.array.set_mic_level_items);
      if (var3 != null && var2 >= 0 && var2 < var3.length) {
         EmulatorSettings.micLevel = var2;
         ((TextView)this.settings.findViewById(R.id.set_selection_miclevel)).setText(var3[var2]);
      }

   }
}
