package com.selnoto.emu.freends.ui;

import android.widget.Toast;

import com.selnoto.free.dsemulator.R;

/**
 * Shows the bad-ROM error as a toast. Duration 1 is Toast.LENGTH_LONG.
 */
class BadRomToast implements Runnable {
    final RomSelector selector;

    BadRomToast(RomSelector selector) {
        this.selector = selector;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(this.selector.getApplicationContext(), this.selector.getResources().getString(R.string.str_err_badrom), 1);
        toast.show();
    }
}
