/*
 * Thread that sends one down and up press of its key code through Instrumentation; the call blocks
 * until the event is handled, so it runs apart from the main thread.
 */
package com.selnoto.emu.freends.ui;

import android.app.Instrumentation;

class MappingMotionTask extends Thread {

   final int keyCode
      ;
   final MappingInfo mappingInfo
      ;

   MappingMotionTask (MappingInfo mappingInfo, int keyCode) {
      this.mappingInfo = mappingInfo;
      this.keyCode = keyCode;
   }

   @Override
   public void run () {
      Instrumentation instrumentation = new Instrumentation();
      instrumentation.sendKeyDownUpSync(this.keyCode);
   }
}
