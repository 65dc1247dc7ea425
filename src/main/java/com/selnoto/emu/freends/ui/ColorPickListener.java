/*
 * Stores the picked firmware color index, paints the settings swatch with that palette color, then
 * closes the dialog.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class ColorPickListener implements DialogInterface.OnClickListener {
   final Settings settings;

   ColorPickListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      int colorIndex = 0;
      // A negative position, or one past the palette end, falls back to index 0, which keeps the
      // palette lookup below in range. For example, which 20 on a palette of 16 colors gives 0.
      if (which >= 0) {
         colorIndex = which;
         if (which >= Settings.getColorPalette().length) {
            colorIndex = 0;
         }
      }

      EmulatorSettings.firmwareColor = colorIndex;
      this.settings.findViewById(R.id.set_selection_color).setBackgroundColor(Settings.getColorPalette()[colorIndex]);
      dialog.dismiss();
   }
}
