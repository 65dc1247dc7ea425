package com.selnoto.emu.freends.ui;

import android.widget.Toast;

/**
 * Shows a message of the cheat screen as a toast; posted through runOnUiThread. len goes
 * straight to Toast: 0 short, 1 long.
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
