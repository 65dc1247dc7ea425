/*
 * Stores the picked rotation mode, shows its name, and tells the user a restart is needed.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class RotationTypeListener implements DialogInterface.OnClickListener {
   final Settings settings;

   RotationTypeListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      String[] rotations = this.settings.getResources().getStringArray(R.array.set_rotation_type);
      // Position i becomes rotationMode i. Out-of-range positions are ignored, and no message is
      // shown for them.
      if (rotations != null && which >= 0 && which < rotations.length) {
         EmulatorSettings.rotationMode = which;
         ((TextView)this.settings.findViewById(R.id.set_selection_rotation)).setText(rotations[which]);
         // The restart message is shown on every valid pick, even when the same mode is chosen
         // again.
         Settings.showMessageFor(this.settings, this.settings.getResources().getString(R.string.str_set_restart_req));
      }

   }
}
