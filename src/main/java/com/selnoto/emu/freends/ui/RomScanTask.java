/*
 * Runnable for RomScanActivity that asks RomSelector for a default ROM folder and makes it the
 * base path when it exists, then finishes the activity. Exceptions during the search are
 * swallowed, so the activity closes whether or not a folder was found.
 */
package com.selnoto.emu.freends.ui;

import com.selnoto.emu.freends.data.EmulatorSettings;

import java.io.File;

class RomScanTask implements Runnable {
    final RomScanActivity activity;

    RomScanTask(RomScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String determinedRomPath = RomSelector.findDefaultRomFolder();
            if (determinedRomPath != null) {
                File folder = new File(determinedRomPath);
                if (folder.exists()) {
                    EmulatorSettings.basePath = folder.getAbsolutePath();
                    // The selector's held listing belongs to the old folder.
                    RomSelector.setRomEntries(null);
                }
            }
        } catch (Exception e) {
        }
        this.activity.finish();
    }
}
