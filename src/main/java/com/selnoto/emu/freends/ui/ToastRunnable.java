package com.selnoto.emu.freends.ui;

import android.widget.Toast;

class ToastRunnable implements Runnable {
   final Settings settings;
   final String message;

   ToastRunnable(Settings var1, String var2) {
      this.settings = var1;
      this.message = var2;
   }

   public void run() {
      // Duration 1 equals Toast.LENGTH_LONG; shown with the application context.
      Toast.makeText(this.settings.getApplicationContext(), this.message, 1).show();
   }
}
