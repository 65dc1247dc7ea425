/*
 * ActionCallback that hands each invocation to Settings.handleBackPressFor for its owning Settings
 * screen.
 */
package com.selnoto.emu.freends.ui;

class SettingsCallback implements ActionCallback {
    final Settings settings;

    SettingsCallback(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void invoke() {
        Settings.handleBackPressFor(this.settings);
    }
}
