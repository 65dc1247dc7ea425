/*
 * Runnable that reads the bad-ROM text from the selector's resources and shows it through the
 * application context. Because Toast needs a thread with a Looper, run() has to execute on such a
 * thread, normally the main one.
 */
package com.selnoto.emu.freends.ui;

import android.widget.Toast;

import com.selnoto.free.dsemulator.R;

/**
 * Shows the bad-ROM error as a long toast.
 */
class BadRomToast implements Runnable {
    final RomSelector selector;

    BadRomToast(RomSelector selector) {
        this.selector = selector;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(this.selector.getApplicationContext(), this.selector.getResources().getString(R.string.str_err_badrom), Toast.LENGTH_LONG);
        toast.show();
    }
}
