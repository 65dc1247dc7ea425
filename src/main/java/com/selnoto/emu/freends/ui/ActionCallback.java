/*
 * Single-method callback interface; SettingsCallback implements it to forward a back press to
 * Settings.
 */
package com.selnoto.emu.freends.ui;

public interface ActionCallback {
    void invoke();
}
