/*
 * Stores the picked autosave mode and shows its name from the set_autosave_type array.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class AutosaveTypeListener implements DialogInterface.OnClickListener {
   final Settings settings;

   AutosaveTypeListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      // The array is read from resources on every click, and its order defines the codes: position
      // i is stored as autosaveMode i. Out-of-range positions are ignored.
      String[] modes = this.settings.getResources().getStringArray(R.array.set_autosave_type);
      if (modes != null && which >= 0 && which < modes.length) {
         EmulatorSettings.autosaveMode = which;
         ((TextView)this.settings.findViewById(R.id.set_selection_autosave)).setText(modes[which]);
      }

   }
}
