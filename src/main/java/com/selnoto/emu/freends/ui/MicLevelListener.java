/*
 * Stores the picked microphone level and shows its name from set_mic_level_items.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class MicLevelListener implements DialogInterface.OnClickListener {
   final Settings settings;

   MicLevelListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      String[] levels = this.settings.getResources().getStringArray(R.array.set_mic_level_items);
      // Position i is stored as micLevel i, so the array order defines the codes. An out-of-range
      // position leaves the level and the label unchanged.
      if (levels != null && which >= 0 && which < levels.length) {
         EmulatorSettings.micLevel = which;
         ((TextView)this.settings.findViewById(R.id.set_selection_miclevel)).setText(levels[which]);
      }

   }
}
