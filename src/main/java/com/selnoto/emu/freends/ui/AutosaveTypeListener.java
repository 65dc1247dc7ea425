package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class AutosaveTypeListener implements DialogInterface.OnClickListener {
   final Settings settings;

   AutosaveTypeListener(Settings var1) {
      this.settings = var1;
   }

   /**
    * Stores the picked index as autosave mode and shows its label; an index outside the resource
    * array changes nothing.
    */
   public void onClick(DialogInterface var1, int var2) {
      String[] var3 = this.settings.getResources().getStringArray(R.array.set_autosave_type);
      if (var3 != null && var2 >= 0 && var2 < var3.length) {
         EmulatorSettings.autosaveMode = var2;
         ((TextView)this.settings.findViewById(R.id.set_selection_autosave)).setText(var3[var2]);
      }

   }
}
