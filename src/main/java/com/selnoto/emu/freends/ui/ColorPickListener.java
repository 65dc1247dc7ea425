package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class ColorPickListener implements DialogInterface.OnClickListener {
   final Settings settings;

   ColorPickListener(Settings var1) {
      this.settings = var1;
   }

   /**
    * Out-of-range indexes fall back to color 0; the index is stored and its palette color painted
    * before dismissing.
    */
   public void onClick(DialogInterface var1, int var2) {
      int var3 = 0;
      if (var2 >= 0) {
         var3 = var2;
         if (var2 >= Settings.getColorPalette().length) {
            var3 = 0;
         }
      }

      EmulatorSettings.firmwareColor = var3;
      this.settings.findViewById(R.id.set_selection_color).setBackgroundColor(Settings.getColorPalette()[var3]);
      var1.dismiss();
   }
}
