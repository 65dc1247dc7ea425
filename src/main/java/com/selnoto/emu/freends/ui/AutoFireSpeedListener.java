package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class AutoFireSpeedListener implements DialogInterface.OnClickListener {
   final Settings settings;
   final String[] labels;

   AutoFireSpeedListener(Settings var1, String[] var2) {
      this.settings = var1;
      this.labels = var2;
   }

   /**
    * Bounds come from the supplied labels array, so labels must line up with the stored speed
    * values.
    */
   public void onClick(DialogInterface var1, int var2) {
      if (this.labels != null && var2 >= 0 && var2 < this.labels.length) {
         EmulatorSettings.autoFireSpeed = var2;
         ((TextView)this.settings.findViewById(R.id.set_selection_autofirespeed)).setText(this.labels[var2]);
      }

   }
}
