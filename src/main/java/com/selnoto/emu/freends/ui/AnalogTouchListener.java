/*
 * Dialog click handler for the analog-touch choice. It writes the picked mode into the static
 * EmulatorSettings fields and updates the matching label on the Settings screen.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class AnalogTouchListener implements DialogInterface.OnClickListener {
   final Settings settings;

   AnalogTouchListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      // Position 0 only clears analogTouch and leaves analogStickMode as it was. Positions 1 and 2
      // set analogStickMode to 0 and 1 and both enable analogTouch. Any other position changes
      // nothing.
      switch(which) {
      case 0:
         ((TextView)this.settings.findViewById(R.id.set_selection_analogtouch)).setText(R.string.str_set_analog_off);
         EmulatorSettings.analogTouch = false;
         break;
      case 1:
         EmulatorSettings.analogStickMode = 0;
         ((TextView)this.settings.findViewById(R.id.set_selection_analogtouch)).setText(R.string.str_set_analog_fps);
         EmulatorSettings.analogTouch = true;
         break;
      case 2:
         EmulatorSettings.analogStickMode = 1;
         ((TextView)this.settings.findViewById(R.id.set_selection_analogtouch)).setText(R.string.str_set_analog_stick);
         EmulatorSettings.analogTouch = true;
      }

   }
}
