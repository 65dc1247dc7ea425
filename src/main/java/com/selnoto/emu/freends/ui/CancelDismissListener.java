/*
 * Button handler that cancels its dialog. cancel() runs the dialog's cancel listener, if one is
 * set, and then dismisses it.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener {
   final Settings settings;

   CancelDismissListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
