/*
 * Dialog listener that stores the chosen control skin folder in EmulatorSettings and shows the
 * choice in the settings screen's selection label.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class ControlSkinListener implements DialogInterface.OnClickListener {
    final Settings settings;
    final String[] ctrlSkins;

    ControlSkinListener(Settings settings, String[] ctrlSkins) {
        this.settings = settings;
        this.ctrlSkins = ctrlSkins;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0, and any index outside the array, clears the skin folder to null and shows the
        // default label. With {default, Retro}, choosing 1 stores and shows 'Retro'.
        if (which <= 0 || which >= this.ctrlSkins.length) {
            EmulatorSettings.virtualPadSkinFolder = null;
            ((TextView) this.settings.findViewById(R.id.set_selection_ctrlskin)).setText(this.settings.getResources().getString(R.string.str_set_ctrlskin_default));
            return;
        }
        EmulatorSettings.virtualPadSkinFolder = this.ctrlSkins[which];
        ((TextView) this.settings.findViewById(R.id.set_selection_ctrlskin)).setText(EmulatorSettings.virtualPadSkinFolder);
    }
}
