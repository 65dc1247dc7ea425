/*
 * Thread that injects one key press, down then up, for keyCode via
 * Instrumentation.sendKeyDownUpSync, which may not be called on the main thread.
 */
package com.selnoto.emu.freends.ui;

import android.app.Instrumentation;

class KeyEventSenderThread extends Thread {
    final int keyCode;
    final RomSelector selector;

    KeyEventSenderThread(RomSelector selector, int keyCode) {
        this.selector = selector;
        this.keyCode = keyCode;
    }

    @Override
    public void run() {
        Instrumentation inst = new Instrumentation();
        inst.sendKeyDownUpSync(this.keyCode);
    }
}
