/*
 * Adapter for the ROM picker list that shows each RomEntry as a row with a name and an icon. Rows
 * reuse recycled views through RomItemHolder. Game icons are loaded lazily on first display
 * through RomSelector.loadRomIcon and cached on the entry. A failed load marks the entry broken,
 * so it is not retried and the generic icon is shown.
 */
package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

final class RomListAdapter extends BaseAdapter {
    /**
     * Stays zero when entries is null, so getView is never asked for a row of the unset roms
     * array.
     */
    private int count;
    final RomPickerView picker;
    private RomEntry[] roms;
    private Bitmap[] icons;
    private Context context;
    private LayoutInflater inflater;

    public RomListAdapter(RomPickerView picker, Context context, RomEntry[] entries) {
        this.picker = picker;
        // Fallback icons indexed by entry type: 0 folder, 1 game, 2 for any other type.
        this.icons = new Bitmap[3];
        this.context = context;
        this.count = 0;
        if (entries != null) {
            this.count = entries.length;
            this.roms = entries;
        }
        this.inflater = LayoutInflater.from(context);
        this.icons[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_folder);
        this.icons[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.con_ds);
        this.icons[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_mark);
    }

    public RomEntry getRom(int pos) {
        return this.roms[pos];
    }

    /**
     * Folders and names without a dot are shown whole. File names lose the part after the last
     * dot, so 'Game.v1.nds' shows as 'Game.v1'.
     */
    public String getDisplayName(int pos) {
        if (this.roms[pos].type == 0 || !this.roms[pos].fileName.contains(".")) {
            return this.roms[pos].fileName;
        }
        return this.roms[pos].fileName.substring(0, this.roms[pos].fileName.lastIndexOf("."));
    }

    public String getFileName(int pos) {
        return this.roms[pos].fileName;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    /**
     * Returns the boxed position itself; callers reach entries through getRom instead.
     */
    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convert, ViewGroup parent) {
        View row;
        RomItemHolder item;
        if (convert == null) {
            row = this.inflater.inflate(R.layout.list_view, null);
            item = new RomItemHolder(this);
            item.title = (TextView) row.findViewById(R.id.text);
            item.icon = (ImageView) row.findViewById(R.id.icon);
            row.setTag(item);
        } else {
            row = convert;
            item = (RomItemHolder) row.getTag();
        }
        item.title.setText(getDisplayName(pos));
        item.title.setTextColor(-15658735);
        // In folder mode a row is highlighted when the last played path contains '/' plus its file
        // name. The match is on text only, so a same-named file in another folder is highlighted
        // too.
        if (RomPickerView.getMode(this.picker) == 1 && EmulatorSettings.lastGamePath != null && EmulatorSettings.lastGamePath.contains("/" + this.roms[pos].fileName)) {
            item.title.setTextColor(-3407872);
        }
        item.title.setTypeface(TypefaceHelper.getTypeface(this.context));
        int iconType = this.roms[pos].type;
        // Types outside 0 to 2 fall back to icon 2.
        if (iconType < 0 || iconType >= this.icons.length) {
            iconType = 2;
        }
        // Game icons load from the current base folder at most once per entry. A failure sets
        // broken and stops further attempts.
        if (iconType == 1 && this.roms[pos].icon == null && !this.roms[pos].broken && !RomSelector.loadRomIcon(RomSelector.getBasePath() + "/" + this.roms[pos].fileName, this.roms[pos])) {
            this.roms[pos].broken = true;
        }
        if (iconType != 1 || this.roms[pos].icon == null || this.roms[pos].broken) {
            item.icon.setImageBitmap(this.icons[iconType]);
        } else {
            item.icon.setImageBitmap(this.roms[pos].icon);
        }
        return row;
    }
}
