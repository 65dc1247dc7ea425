/*
 * For each ROM file, it calls native code with three buffers and, when the call returns true,
 * writes them to an .ico file named after the ROM under the icon_cache folder of the system path.
 * Any exception ends the loop silently, and the activity is finished in every case once the loop
 * stops.
 */
package com.selnoto.emu.freends.ui;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.data.EmulatorSettings;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * ROM 파일들의 아이콘을 캐시 파일에 기록하는 Runnable입니다.
 * 작업 후 IconCacheActivity를 종료합니다.
 */
class IconCacheWriter implements Runnable {

   /** 처리할 ROM 파일 목록. */
   final List<File> files
      ;
   /** 완료 후 종료할 부모 액티비티. */
   final IconCacheActivity activity
      ;

   IconCacheWriter (IconCacheActivity activity, List<File> files) {
      this.activity = activity;
      this.files = files;
   }

   /** ROM 파일 목록에 대해 아이콘 데이터를 추출하고 .ico 파일로 기록합니다. */
   @Override
   public void run () {
      try {
         String cacheDir = new StringBuilder(String.valueOf(EmulatorSettings.systemPath)).append("/").append("icon_cache").toString();
         // The same three buffers are passed to the native call for every ROM and written out as
         // they stand when it returns.
         int[] intData = new int[16];
         byte[] byteData = new byte[1024];
         byte[] extraData = new byte[256];
         for (File romFile : this.files) {
            // The name drops everything from the last dot, so game.nds becomes game.ico.
            File iconFile = new File(new StringBuilder(String.valueOf(cacheDir)).append("/")
                  .append(romFile.getName().substring(0, romFile.getName().lastIndexOf("."))).append(".ico").toString());
            if (NLoadJNI.rmswtnozwduamu(romFile.getAbsolutePath(), intData, byteData, extraData)) {
               DataOutputStream output = new DataOutputStream(new FileOutputStream(iconFile));
               try {
                  // Layout: 16 big-endian ints (64 bytes), then 1024 bytes, then 256 bytes, 1344
                  // bytes in all.
                  for (int value : intData) {
                     output.writeInt(value);
                  }
                  output.write(byteData);
                  output.write(extraData);
                  output.flush();
               } finally {
                  output.close();
               }
            }
         }
      } catch (Exception e) {
      }

      // Runs whether the loop finished or an exception cut it short.
      this.activity.finish();
   }
}
