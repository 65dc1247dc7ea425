package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class ExtDisplayScreenListener implements DialogInterface.OnClickListener {
   final Settings settings;
   final String[] labels;

   ExtDisplayScreenListener(Settings var1, String[] var2) {
      this.settings = var1;
      this.labels = var2;
   }

   /**
    * Only item 1 stores 1; every other index stores 0, so the label check can only fail on a null
    * or short labels array.
    */
   public void onClick(DialogInterface var1, int var2) {
      switch(var2) {
      case 1:
         EmulatorSettings.extDisplayScreen = 1;
         break;
      default:
         EmulatorSettings.extDisplayScreen = 0;
      }

      if (this.labels != null && EmulatorSettings.extDisplayScreen >= 0 && EmulatorSettings.extDisplayScreen < this.labels.length) {
         ((TextView)this.settings.findViewById(R.id.set_selection_extdisplay_screen)).setText(this.labels[EmulatorSettings.extDisplayScreen]);
      }

   }
}
