/*
 * Sets the sound latency through Settings.setSoundLatencyFor and shows the matching label.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

class SoundLatencyListener implements DialogInterface.OnClickListener {
   final Settings settings;

   SoundLatencyListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      // Codes 0, 1 and 3 follow their positions and pair with str_set_sl_low, str_set_sl_med and
      // str_set_sl_hi. Position 2 and any unlisted position use code 2 with str_set_sl_vhi, so
      // every click sets some latency.
      switch(which) {
      case 0:
         Settings.setSoundLatencyFor(this.settings, 0);
         ((TextView)this.settings.findViewById(R.id.set_selection_soundlatency)).setText(R.string.str_set_sl_low);
         break;
      case 1:
         Settings.setSoundLatencyFor(this.settings, 1);
         ((TextView)this.settings.findViewById(R.id.set_selection_soundlatency)).setText(R.string.str_set_sl_med);
         break;
      case 3:
         Settings.setSoundLatencyFor(this.settings, 3);
         ((TextView)this.settings.findViewById(R.id.set_selection_soundlatency)).setText(R.string.str_set_sl_hi);
         break;
      default:
         Settings.setSoundLatencyFor(this.settings, 2);
         ((TextView)this.settings.findViewById(R.id.set_selection_soundlatency)).setText(R.string.str_set_sl_vhi);
      }

   }
}
