/*
 * Shows the message as a long toast when run. Toast needs a thread with a Looper, so this should
 * run on the UI thread.
 */
package com.selnoto.emu.freends.ui;

import android.widget.Toast;

class ToastRunnable implements Runnable {
   final Settings settings;
   final String message;

   ToastRunnable(Settings settings, String message) {
      this.settings = settings;
      this.message = message;
   }

   public void run() {
      // Shown with the application context.
      Toast.makeText(this.settings.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
   }
}
