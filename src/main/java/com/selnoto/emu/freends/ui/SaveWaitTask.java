/*
 * Polls NLoadJNI.gengfihm every 50 ms and finishes SaveActivity once it returns false.
 * Interruptions are ignored, so only that result ends the wait.
 */
package com.selnoto.emu.freends.ui;

import com.selnoto.emu.freends.NLoadJNI;

class SaveWaitTask implements Runnable {
    final SaveActivity activity;

    SaveWaitTask(SaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (NLoadJNI.gengfihm()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
        }
        this.activity.finish();
    }
}
