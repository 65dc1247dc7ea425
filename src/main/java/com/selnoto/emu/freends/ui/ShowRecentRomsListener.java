/*
 * Click listener for the Recent tab that switches the picker to mode 2 without force, so tapping
 * while already shown changes nothing.
 */
package com.selnoto.emu.freends.ui;

import android.view.View;

class ShowRecentRomsListener implements View.OnClickListener {
    final RomPickerView picker;
    final RomSelector selector;

    ShowRecentRomsListener(RomPickerView picker, RomSelector selector) {
        this.picker = picker;
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        RomPickerView.applyMode(this.picker, 2, false);
    }
}
