/*
 * Keeps a row's title and icon views so RomListAdapter.getView can refill recycled rows without
 * new findViewById lookups.
 */
package com.selnoto.emu.freends.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class RomItemHolder {
    ImageView icon;
    final RomListAdapter adapter;
    TextView title;

    RomItemHolder(RomListAdapter adapter) {
        this.adapter = adapter;
    }
}
