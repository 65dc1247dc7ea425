/*
 * Button handler that closes its dialog through cancel(), so a cancel listener on the dialog still
 * fires.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
   final Settings settings;

   CancelListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
