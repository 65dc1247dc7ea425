package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class CancelCloseListener implements DialogInterface.OnClickListener {
   final Settings settings;

   CancelCloseListener(Settings var1) {
      this.settings = var1;
   }

   /**
    * Cancels the dialog, which notifies its cancel listener too.
    */
   public void onClick(DialogInterface var1, int var2) {
      var1.cancel();
   }
}
