/*
 * Stores the picked video filter code and shows its name on the Settings screen.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class FilterListener implements DialogInterface.OnClickListener {
   final Settings settings;

   FilterListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      // Codes 0 to 4 equal the list positions and pair, in order, with the str_set_fnone,
      // str_set_flinear, str_set_fs2x, str_set_fh2x and str_set_fquilez labels. A position outside
      // 0 to 4 is ignored and leaves the previous filter in place.
      switch(which) {
      case 0:
         EmulatorSettings.filter = 0;
         ((TextView)this.settings.findViewById(R.id.set_selection_filter)).setText(R.string.str_set_fnone);
         break;
      case 1:
         EmulatorSettings.filter = 1;
         ((TextView)this.settings.findViewById(R.id.set_selection_filter)).setText(R.string.str_set_flinear);
         break;
      case 2:
         EmulatorSettings.filter = 2;
         ((TextView)this.settings.findViewById(R.id.set_selection_filter)).setText(R.string.str_set_fs2x);
         break;
      case 3:
         EmulatorSettings.filter = 3;
         ((TextView)this.settings.findViewById(R.id.set_selection_filter)).setText(R.string.str_set_fh2x);
         break;
      case 4:
         EmulatorSettings.filter = 4;
         ((TextView)this.settings.findViewById(R.id.set_selection_filter)).setText(R.string.str_set_fquilez);
      }

   }
}
