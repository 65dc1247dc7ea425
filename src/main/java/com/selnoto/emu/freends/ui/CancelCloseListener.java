/*
 * Button handler that closes its dialog by cancelling it, so any cancel listener set on the dialog
 * runs before it is dismissed.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class CancelCloseListener implements DialogInterface.OnClickListener {
   final Settings settings;

   CancelCloseListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
