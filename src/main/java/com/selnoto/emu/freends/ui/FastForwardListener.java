/*
 * Stores the picked fast-forward speed code and shows the matching speed label on the Settings
 * screen.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class FastForwardListener implements DialogInterface.OnClickListener {
   final Settings settings;

   FastForwardListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      // The stored code equals the list position, 0 to 5, so the dialog items must keep this
      // order. Position 0 pairs with str_set_ffwd_50 and position 5 with str_set_ffwd_unlimited.
      // Any other position changes neither the setting nor the label.
      switch(which) {
      case 0:
         EmulatorSettings.ffwdSpeed = 0;
         ((TextView)this.settings.findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_50);
         break;
      case 1:
         EmulatorSettings.ffwdSpeed = 1;
         ((TextView)this.settings.findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_150);
         break;
      case 2:
         EmulatorSettings.ffwdSpeed = 2;
         ((TextView)this.settings.findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_200);
         break;
      case 3:
         EmulatorSettings.ffwdSpeed = 3;
         ((TextView)this.settings.findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_300);
         break;
      case 4:
         EmulatorSettings.ffwdSpeed = 4;
         ((TextView)this.settings.findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_400);
         break;
      case 5:
         EmulatorSettings.ffwdSpeed = 5;
         ((TextView)this.settings.findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_unlimited);
      }

   }
}
