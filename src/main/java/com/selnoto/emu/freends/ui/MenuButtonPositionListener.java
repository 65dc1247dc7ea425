/*
 * Dialog listener that stores the chosen menu button position in EmulatorSettings and shows its
 * label from the string array on the settings screen.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class MenuButtonPositionListener implements DialogInterface.OnClickListener {
    final Settings settings;

    MenuButtonPositionListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] lst = this.settings.getResources().getStringArray(R.array.set_menu_button_position);
        // The index is kept only if it falls inside the string array. Choosing index 4 also shows
        // a warning through Settings.showMessageFor.
        if (lst != null && which >= 0 && which < lst.length) {
            EmulatorSettings.menuButtonPos = which;
            ((TextView) this.settings.findViewById(R.id.set_selection_menubtn_pos)).setText(lst[which]);
            if (which == 4) {
                Settings.showMessageFor(this.settings, this.settings.getResources().getString(R.string.str_set_menubtn_warn));
            }
        }
    }
}
