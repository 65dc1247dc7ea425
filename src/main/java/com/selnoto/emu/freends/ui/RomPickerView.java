/*
 * Builds the ROM browser screen: All and Recent tabs, a list of folders and ROM files, and a
 * detail pane with new game, continue, load state and shortcut actions. The current folder, its
 * cached listing, the saved scroll state and the chosen game path are held through RomSelector, so
 * a new picker reopens where the last one left off. Tapping a folder relists it. Tapping a file
 * fills the detail pane and flips RomSelector's animator to child 1, and the detail back button
 * returns to child 0. setMode swaps the list adapter between the folder listing and recently
 * played games.
 */
package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;
import com.selnoto.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as its own click, touch and item-click listener; onClick dispatches on the view id.
 */
class RomPickerView extends TableLayout implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    private Context context;
    /**
     * 1 shows the folder listing, 2 the recent games; RomListAdapter reads it through getMode.
     */
    private int mode;
    /**
     * Full paths of recent games, or null when none are stored; in recent mode row indexes match
     * this array.
     */
    private String[] recentPaths;
    final RomSelector selector;
    private TextView pathView;
    private ListView romList;

    public RomPickerView(RomSelector selector, Context ctx, String basePath) {
        super(ctx);
        this.selector = selector;
        this.context = ctx;
        RomSelector.setBasePath(basePath);
        // A stored base path that is null or not an existing directory falls back to the root, so
        // listRoms always gets a path.
        boolean fail = RomSelector.getBasePath() == null;
        if (!(RomSelector.getBasePath() == null || new File(RomSelector.getBasePath()).isDirectory())) {
            fail = true;
        }
        if (fail) {
            RomSelector.setBasePath("/");
        }
        ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.game_picker, this);
        Typeface tf = TypefaceHelper.getTypeface(ctx);
        ((TextView) findViewById(R.id.romselect_title_detail)).setTypeface(tf);
        this.pathView = (TextView) findViewById(R.id.rompath_view);
        this.pathView.setTypeface(tf);
        ((LinearLayout) findViewById(R.id.btn_settings_back_rompick)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.btn_settings_back_romdetail)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_rom_all)).setTypeface(tf);
        ((Button) findViewById(R.id.btn_rom_recent)).setTypeface(tf);
        ((Button) findViewById(R.id.btn_rom_all)).setOnTouchListener(this);
        ((Button) findViewById(R.id.btn_rom_all)).setOnClickListener(new ShowAllRomsListener(this, selector));
        // Starts on the last tab used. With no recent games the Recent button is disabled and
        // greyed, gets no listeners, and the mode is forced to the folder listing.
        this.mode = EmulatorSettings.lastRomlistType;
        this.recentPaths = EmulatorSettings.getRecentGamePaths();
        if (this.recentPaths == null) {
            ((Button) findViewById(R.id.btn_rom_recent)).setEnabled(false);
            ((Button) findViewById(R.id.btn_rom_recent)).setTextColor(-3355444);
            this.mode = 1;
        } else {
            ((Button) findViewById(R.id.btn_rom_recent)).setOnClickListener(new ShowRecentRomsListener(this, selector));
            ((Button) findViewById(R.id.btn_rom_recent)).setOnTouchListener(this);
            ((Button) findViewById(R.id.btn_rom_recent)).setTextColor(-2);
        }
        // Reuses the listing cached on RomSelector; it is rebuilt only after being cleared, as
        // RomScanTask does when it changes folders.
        if (RomSelector.getRomEntries() == null) {
            RomSelector.setRomEntries(listRoms(RomSelector.getBasePath()));
        }
        this.romList = (ListView) findViewById(R.id.romlist);
        this.romList.setOnItemClickListener(this);
        // force makes setMode build the adapter even though mode already equals the requested
        // value.
        setMode(this.mode, true);
        ((TextView) findViewById(R.id.rom_newgame)).setOnClickListener(this);
        ((TextView) findViewById(R.id.rom_continue)).setOnClickListener(this);
        ((TextView) findViewById(R.id.rom_loadstate)).setOnClickListener(this);
        ((TextView) findViewById(R.id.rom_shortcut)).setOnClickListener(this);
    }

    /**
     * Static accessor RomListAdapter uses to decide whether to highlight the last played game.
     */
    static int getMode(RomPickerView picker) {
        return picker.mode;
    }

    /**
     * Does nothing when newMode equals the current mode unless force is set, so tapping the active
     * tab keeps the list as is. Mode 1 also restores the saved scroll position of the folder list.
     * Any value other than 1 or 2 only stores the mode. Each chosen tab is written back to
     * EmulatorSettings.lastRomlistType.
     */
    private void setMode(int newMode, boolean force) {
        if (this.mode != newMode || force) {
            this.mode = newMode;
            if (this.mode == 1) {
                // INVISIBLE keeps the marker's space in the layout.
                findViewById(R.id.romlist_marker_all).setVisibility(View.VISIBLE);
                findViewById(R.id.romlist_marker_recent).setVisibility(View.INVISIBLE);
                this.pathView.setText(RomSelector.getBasePath());
                this.romList.setAdapter(new RomListAdapter(this, this.context, RomSelector.getRomEntries()));
                if (RomSelector.getSavedState() != null) {
                    this.romList.onRestoreInstanceState(RomSelector.getSavedState());
                }
                EmulatorSettings.lastRomlistType = 1;
            } else if (this.mode == 2) {
                findViewById(R.id.romlist_marker_all).setVisibility(View.INVISIBLE);
                findViewById(R.id.romlist_marker_recent).setVisibility(View.VISIBLE);
                this.pathView.setText(RomSelector.getBasePath());
                // Recent rows are rebuilt from recentPaths on every switch, which reloads each of
                // their icons.
                this.romList.setAdapter(new RomListAdapter(this, this.context, getRecentRoms()));
                EmulatorSettings.lastRomlistType = 2;
            }
        }
    }

    /**
     * Lets the tab listener classes reach the private setMode.
     */
    static void applyMode(RomPickerView picker, int mode, boolean force) {
        picker.setMode(mode, force);
    }

    /**
     * Returns null when there are no recent paths. Otherwise it builds one file-type entry per
     * path in stored order, with broken set when its icon fails to load.
     */
    private final RomEntry[] getRecentRoms() {
        if (this.recentPaths != null) {
            RomEntry[] recentRoms = new RomEntry[this.recentPaths.length];
            for (int i = 0; i < this.recentPaths.length; i++) {
                File file = new File(this.recentPaths[i]);
                recentRoms[i] = new RomEntry();
                recentRoms[i].fileName = file.getName();
                recentRoms[i].type = 1;
                // Recent games may lie outside the browsed folder, so the icon comes from the full path.
                recentRoms[i].broken = !RomSelector.loadRomIcon(this.recentPaths[i], recentRoms[i]);
            }
            return recentRoms;
        }
        return null;
    }

    /**
     * Lists a folder for the All tab: a '..' entry when the folder has a parent, every
     * subdirectory, and the files that NLoadJNI.xzxgcfhey accepts by absolute path. Entries are
     * sorted with directories first, then by name, and icons are left for the adapter to load. If
     * listFiles returns null, the result holds at most the '..' entry.
     */
    private final RomEntry[] listRoms(String path) {
        int i = 0;
        File p = new File(path);
        File[] files = p.listFiles();
        ArrayList<File> sortedList = new ArrayList<>();
        // The root has no parent, so '/' gets no '..' row.
        if (p.getParent() != null) {
            sortedList.add(new File(".."));
        }
        if (files != null) {
            int j = 0;
            while (j < files.length) {
                if (files[j].isDirectory()) {
                    sortedList.add(files[j]);
                } else if (NLoadJNI.xzxgcfhey(files[j].getAbsolutePath())) {
                    sortedList.add(files[j]);
                }
                j++;
            }
        }
        if (sortedList.size() > 0) {
            Collections.sort(sortedList, new FileOrderComparator(this, null));
            RomEntry[] roms = new RomEntry[sortedList.size()];
            while (i < sortedList.size()) {
                roms[i] = new RomEntry();
                File file = sortedList.get(i);
                roms[i].fileName = file.getName();
                roms[i].type = file.isFile() ? 1 : 0;
                roms[i].icon = null;
                roms[i].broken = false;
                i++;
            }
            return roms;
        }
        // An empty result also clears RomSelector's cached entries and returns null, which the
        // adapter shows as an empty list.
        RomSelector.setRomEntries(null);
        return null;
    }

    /**
     * Broadcasts a launcher request for a home-screen shortcut that opens MainActivity with the
     * game path in GAMEPATH. A null path, a missing file or a directory is ignored.
     */
    private void createShortcut(String fileName) {
        if (fileName != null) {
            // The title is the text between the last slash and the last dot:
            // '/sdcard/roms/Game.nds' gives 'Game'.
            String title = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.lastIndexOf("."));
            File file = new File(fileName);
            if (file.exists() && !file.isDirectory()) {
                Intent shortcutIntent = new Intent(this.context, MainActivity.class);
                // NEW_TASK lets the activity start from the launcher, and CLEAR_TOP drops any
                // activities above an existing MainActivity.
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.putExtra("GAMEPATH", fileName);
                Intent addShortcutIntent = new Intent();
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
                // Uses the ROM's own icon when loadRomIcon succeeds, else the app launcher bitmap;
                // either is scaled to the system app icon size.
                int iconsize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
                RomEntry romInfo = new RomEntry();
                Bitmap icon = RomSelector.loadRomIcon(fileName, romInfo) ? romInfo.icon : ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(icon, iconsize, iconsize, false));
                addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                this.selector.sendBroadcast(addShortcutIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_settings_back_rompick:
                this.selector.finish();
                return;
            case R.id.rom_newgame:
                // Slot -1 starts a new game. Continue passes the newest save slot that
                // MainActivity finds for the pending path.
                RomSelector.launchRom(this.selector, RomSelector.getPendingPath(this.selector), -1);
                return;
            case R.id.rom_continue:
                RomSelector.launchRom(this.selector, RomSelector.getPendingPath(this.selector), MainActivity.findLatestSaveSlot(RomSelector.getPendingPath(this.selector)));
                return;
            case R.id.rom_loadstate:
                // Opens StateMenu with SAVEMENUTYPE 0; request code 3 identifies its result when
                // it returns to the selector.
                Intent intent = new Intent(RomSelector.getInstance(), StateMenu.class);
                intent.putExtra("GAMEPATH", RomSelector.getPendingPath(this.selector));
                intent.putExtra("SAVEMENUTYPE", 0);
                this.selector.startActivityForResult(intent, 3);
                return;
            case R.id.rom_shortcut:
                createShortcut(RomSelector.getPendingPath(this.selector));
                return;
            case R.id.btn_settings_back_romdetail:
                // Child 0 of the animator is the list, child 1 the detail pane.
                RomSelector.getPickerAnimator(this.selector).setDisplayedChild(0);
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RomListAdapter adapter = (RomListAdapter) ((ListView) parent).getAdapter();
        // In recent mode the row index picks the full stored path; otherwise the file name is
        // joined to the current folder.
        File file = this.mode == 2 ? new File(this.recentPaths[position]) : new File(RomSelector.getBasePath() + "/" + adapter.getFileName(position));
        if (file != null) {
            if (file.isDirectory()) {
                // The canonical path resolves '..', so '/sdcard/roms/..' becomes '/sdcard'. If
                // that throws, '/..' is stripped from the absolute path instead, and an empty
                // result becomes '/'.
                try {
                    RomSelector.setBasePath(file.getCanonicalPath());
                } catch (Exception ex) {
                    RomSelector.setBasePath(file.getAbsolutePath().replace("/..", ""));
                }
                if (RomSelector.getBasePath().equals("")) {
                    RomSelector.setBasePath("/");
                }
                this.pathView.setText(RomSelector.getBasePath());
                // A new folder gets a fresh listing and loses the saved scroll position.
                RomSelector.setRomEntries(listRoms(RomSelector.getBasePath()));
                RomSelector.setSavedState(null);
                this.romList.setAdapter(new RomListAdapter(this, this.context, RomSelector.getRomEntries()));
            } else if (file.exists()) {
                // Records the row and the list's scroll state so that switching back to mode 1 can
                // restore the position.
                RomSelector.setLoadSlot(this.selector, position);
                RomSelector.setSavedState(this.romList.onSaveInstanceState());
                RomEntry sel = adapter.getRom(position);
                ((ImageView) findViewById(R.id.game_detail_img)).setImageBitmap(sel.icon);
                ((TextView) findViewById(R.id.game_detail_title)).setText(sel.title);
                RomSelector.setPendingPath(this.selector, file.getAbsolutePath());
                // A negative slot means no save exists, which disables continue and load state.
                // The shortcut action is enabled for every chosen file.
                int latestSaveState = MainActivity.findLatestSaveSlot(RomSelector.getPendingPath(this.selector));
                int fgcol = getResources().getColor(R.color.item_big);
                int fgcolDisabled = getResources().getColor(R.color.item_big_disabled);
                ((TextView) findViewById(R.id.rom_shortcut)).setEnabled(true);
                ((TextView) findViewById(R.id.rom_shortcut)).setTextColor(fgcol);
                if (latestSaveState >= 0) {
                    ((TextView) findViewById(R.id.rom_continue)).setEnabled(true);
                    ((TextView) findViewById(R.id.rom_continue)).setTextColor(fgcol);
                    ((TextView) findViewById(R.id.rom_loadstate)).setEnabled(true);
                    ((TextView) findViewById(R.id.rom_loadstate)).setTextColor(fgcol);
                } else {
                    ((TextView) findViewById(R.id.rom_continue)).setEnabled(false);
                    ((TextView) findViewById(R.id.rom_continue)).setTextColor(fgcolDisabled);
                    ((TextView) findViewById(R.id.rom_loadstate)).setEnabled(false);
                    ((TextView) findViewById(R.id.rom_loadstate)).setTextColor(fgcolDisabled);
                }
                RomSelector.getPickerAnimator(this.selector).setDisplayedChild(1);
            }
        }
    }

    /* Highlights the button text while it is pressed. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isPressed = false;
        Button view = (Button) v;
        // Down falls through with isPressed set and gets the highlight colour. Up restores the
        // normal colour.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isPressed = true;
                /* fall through */
            case MotionEvent.ACTION_UP:
                if (isPressed) {
                    view.setTextColor(-39424);
                    break;
                } else {
                    view.setTextColor(-2);
                    break;
                }
        }
        // Returning false leaves the event unhandled, so the button still receives its click.
        // Actions other than down and up, such as cancel, leave the colour as it was.
        return false;
    }
}
