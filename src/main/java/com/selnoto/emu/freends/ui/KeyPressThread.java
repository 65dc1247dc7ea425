/*
 * Injects one key down and up for keyCode through Instrumentation on its own thread, because
 * sendKeyDownUpSync cannot be called from the main thread.
 */
package com.selnoto.emu.freends.ui;

import android.app.Instrumentation;

class KeyPressThread extends Thread {
   final Cheats cheats;
   final int keyCode;

   KeyPressThread(Cheats cheats, int keyCode) {
      this.cheats = cheats;
      this.keyCode = keyCode;
   }

   public void run() {
      (new Instrumentation()).sendKeyDownUpSync(this.keyCode);
   }
}
