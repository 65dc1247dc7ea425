/*
 * Click listener for the All tab that switches the picker to mode 1 without force, so tapping
 * while already shown changes nothing.
 */
package com.selnoto.emu.freends.ui;

import android.view.View;

class ShowAllRomsListener implements View.OnClickListener {
    final RomPickerView picker;
    final RomSelector selector;

    ShowAllRomsListener(RomPickerView picker, RomSelector selector) {
        this.picker = picker;
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        RomPickerView.applyMode(this.picker, 1, false);
    }
}
