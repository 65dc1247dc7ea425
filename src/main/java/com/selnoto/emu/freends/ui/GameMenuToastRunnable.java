/*
 * Shows the general ROM error string as a long toast, using the GameMenu's application context and
 * resources; as a Runnable it can be handed to whichever thread must show it.
 */
package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.widget.Toast;

import com.selnoto.free.dsemulator.R;

/**
 * GameMenu에서 ROM 오류 Toast 메시지를 표시하는 Runnable입니다.
 */
class GameMenuToastRunnable implements Runnable {

   /** 메시지를 표시할 GameMenu 액티비티 참조. */
   final GameMenu gameMenu
      ;

   GameMenuToastRunnable (GameMenu gameMenu) {
      this.gameMenu = gameMenu;
   }

   @Override
   public void run () {
      Context context = this.gameMenu.getApplicationContext();
      String message = this.gameMenu.getResources().getString(R.string.str_err_romgeneral);
      int duration = Toast.LENGTH_LONG;
      Toast.makeText(context, message, duration).show();
   }
}
