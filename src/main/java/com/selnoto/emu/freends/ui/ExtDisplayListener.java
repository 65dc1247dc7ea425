/*
 * Stores the picked external-display type and shows its label. It warns that a restart is needed
 * when the choice turns the external display on or off.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class ExtDisplayListener implements DialogInterface.OnClickListener {
   final Settings settings;
   final String[] labels;

   ExtDisplayListener(Settings settings, String[] labels) {
      this.settings = settings;
      this.labels = labels;
   }

   public void onClick(DialogInterface dialog, int which) {
      // The old type is kept so a real change can be detected afterwards.
      int oldType = EmulatorSettings.extDisplayType;
      // Positions 1 and 2 keep their own codes. Every other position, negative ones included,
      // resets the type to 0.
      switch(which) {
      case 1:
         EmulatorSettings.extDisplayType = 1;
         break;
      case 2:
         EmulatorSettings.extDisplayType = 2;
         break;
      default:
         EmulatorSettings.extDisplayType = 0;
      }

      if (this.labels != null && EmulatorSettings.extDisplayType >= 0 && EmulatorSettings.extDisplayType < this.labels.length) {
         ((TextView)this.settings.findViewById(R.id.set_selection_extdisplay)).setText(this.labels[EmulatorSettings.extDisplayType]);
      }

      // The restart message appears only when the choice crosses 0. For example, 0 to 2 or 1 to 0
      // shows it, while 1 to 2 or picking the same type again shows nothing.
      if (oldType != EmulatorSettings.extDisplayType) {
         if (oldType == 0) {
            Settings.showMessageFor(this.settings, this.settings.getResources().getString(R.string.str_set_restart_req));
         } else if (EmulatorSettings.extDisplayType == 0) {
            Settings.showMessageFor(this.settings, this.settings.getResources().getString(R.string.str_set_restart_req));
         }
      }

   }
}
