package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener {
   final Settings settings;

   CancelDismissListener(Settings var1) {
      this.settings = var1;
   }

   /**
    * cancel() triggers the cancel listener, then dismisses.
    */
   public void onClick(DialogInterface var1, int var2) {
      var1.cancel();
   }
}
