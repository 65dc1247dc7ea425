package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
   final Settings settings;

   CancelListener(Settings var1) {
      this.settings = var1;
   }

   /**
    * cancel() also runs the dialog's cancel listener, unlike plain dismiss.
    */
   public void onClick(DialogInterface var1, int var2) {
      var1.cancel();
   }
}
