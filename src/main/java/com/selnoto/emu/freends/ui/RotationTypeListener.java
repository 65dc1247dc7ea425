package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class RotationTypeListener implements DialogInterface.OnClickListener {
   final Settings settings;

   RotationTypeListener(Settings var1) {
      this.settings = var1;
   }

   /**
    * Stores the picked rotation index and shows its label; out-of-range indexes are ignored.
    */
   public void onClick(DialogInterface var1, int var2) {
      String[] var3 = this.settings.getResources().getStringArray(R.array.set_rotation_type);
      if (var3 != null && var2 >= 0 && var2 < var3.length) {
         EmulatorSettings.rotationMode = var2;
         ((TextView)this.settings.findViewById(R.id.set_selection_rotation)).setText(var3[var2]);
         // Shown on every valid pick, even when the value did not change.
         Settings.showMessageFor(this.settings, this.settings.getResources().getString(R.string.str_set_restart_req));
      }

   }
}
