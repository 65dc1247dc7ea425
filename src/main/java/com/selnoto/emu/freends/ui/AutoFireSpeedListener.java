/*
 * Stores the picked auto-fire speed and shows its label, taken from the label array the caller
 * passes in.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class AutoFireSpeedListener implements DialogInterface.OnClickListener {
   final Settings settings;
   final String[] labels;

   AutoFireSpeedListener(Settings settings, String[] labels) {
      this.settings = settings;
      this.labels = labels;
   }

   public void onClick(DialogInterface dialog, int which) {
      // The list position is stored as is, so labels[i] must describe speed i. A null array or an
      // out-of-range position leaves both the setting and the label untouched.
      if (this.labels != null && which >= 0 && which < this.labels.length) {
         EmulatorSettings.autoFireSpeed = which;
         ((TextView)this.settings.findViewById(R.id.set_selection_autofirespeed)).setText(this.labels[which]);
      }

   }
}
