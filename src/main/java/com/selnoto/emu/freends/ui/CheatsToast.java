package com.selnoto.emu.freends.ui;

import android.widget.Toast;

/**
 * Shows a message of the cheat screen as a toast; posted through runOnUiThread. length goes
 * straight to Toast: Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
class CheatsToast implements Runnable {
    final Cheats cheats;
    final String message;
    final int length;

    CheatsToast(Cheats cheats, String message, int length) {
        this.cheats = cheats;
        this.message = message;
        this.length = length;
    }

    @Override
    public void run() {
        Toast.makeText(cheats.getApplicationContext(), message, length).show();
    }
}
