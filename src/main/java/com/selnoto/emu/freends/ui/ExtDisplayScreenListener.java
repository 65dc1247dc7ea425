/*
 * Stores which screen goes to the external display and shows its label from the array the caller
 * passes in.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class ExtDisplayScreenListener implements DialogInterface.OnClickListener {
   final Settings settings;
   final String[] labels;

   ExtDisplayScreenListener(Settings settings, String[] labels) {
      this.settings = settings;
      this.labels = labels;
   }

   public void onClick(DialogInterface dialog, int which) {
      // Only position 1 stores 1. Every other position stores 0, so a stray position still leaves
      // a valid setting.
      switch(which) {
      case 1:
         EmulatorSettings.extDisplayScreen = 1;
         break;
      default:
         EmulatorSettings.extDisplayScreen = 0;
      }

      // The bound check skips the label update when the array is null or too short. The setting
      // above is written either way.
      if (this.labels != null && EmulatorSettings.extDisplayScreen >= 0 && EmulatorSettings.extDisplayScreen < this.labels.length) {
         ((TextView)this.settings.findViewById(R.id.set_selection_extdisplay_screen)).setText(this.labels[EmulatorSettings.extDisplayScreen]);
      }

   }
}
