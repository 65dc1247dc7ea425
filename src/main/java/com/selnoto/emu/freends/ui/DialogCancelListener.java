/*
 * Dialog button listener that cancels the dialog for any button pressed, which triggers the
 * dialog's own cancel handling.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final RomSelector selector;

    DialogCancelListener(RomSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
