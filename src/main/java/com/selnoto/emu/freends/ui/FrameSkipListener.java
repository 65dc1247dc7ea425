/*
 * Stores the frame-skip type, shows its label, and enables the sb_fs_value seek bar only for the
 * types that use it.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class FrameSkipListener implements DialogInterface.OnClickListener {
   final Settings settings;

   FrameSkipListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      // The list order differs from the stored codes. Position 0 stores 1 and disables the seek
      // bar. Position 1 stores 2 and position 2 stores 0, and both enable the seek bar. Other
      // positions do nothing.
      switch(which) {
      case 0:
         EmulatorSettings.frameskipType = 1;
         ((SeekBar)this.settings.findViewById(R.id.sb_fs_value)).setEnabled(false);
         ((TextView)this.settings.findViewById(R.id.set_selection_fs)).setText(R.string.str_set_fs_none);
         break;
      case 1:
         EmulatorSettings.frameskipType = 2;
         ((SeekBar)this.settings.findViewById(R.id.sb_fs_value)).setEnabled(true);
         ((TextView)this.settings.findViewById(R.id.set_selection_fs)).setText(R.string.str_set_fs_manual);
         break;
      case 2:
         EmulatorSettings.frameskipType = 0;
         ((SeekBar)this.settings.findViewById(R.id.sb_fs_value)).setEnabled(true);
         ((TextView)this.settings.findViewById(R.id.set_selection_fs)).setText(R.string.str_set_fs_auto);
      }

   }
}
