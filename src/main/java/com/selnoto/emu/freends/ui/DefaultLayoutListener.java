/*
 * Stores the picked default screen layout, shows its label, then closes the dialog.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class DefaultLayoutListener implements DialogInterface.OnClickListener {
   final Settings settings;
   final String[] labels;

   DefaultLayoutListener(Settings settings, String[] labels) {
      this.settings = settings;
      this.labels = labels;
   }

   public void onClick(DialogInterface dialog, int which) {
      switch(which) {
      // Positions 0 to 4 are stored and labelled, then fall through to default, so the dialog is
      // dismissed in every case. Other positions only dismiss the dialog.
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
         EmulatorSettings.defaultLayout = which;
         ((TextView)this.settings.findViewById(R.id.set_selection_defaultlayout)).setText(this.labels[EmulatorSettings.defaultLayout]);
      default:
         dialog.dismiss();
      }
   }
}
