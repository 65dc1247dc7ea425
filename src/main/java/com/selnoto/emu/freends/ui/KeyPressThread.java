package com.selnoto.emu.freends.ui;

import android.app.Instrumentation;

class KeyPressThread extends Thread {
   final Cheats cheats;
   final int keyCode;

   KeyPressThread(Cheats var1, int var2) {
      this.cheats = var1;
      this.keyCode = var2;
   }

   /**
    * sendKeyDownUpSync throws on the main thread, hence the separate thread.
    */
   public void run() {
      (new Instrumentation()).sendKeyDownUpSync(this.keyCode);
   }
}
