/*
 * Data for one picker row; listRoms sets type 0 for folders, 1 files.
 */
package com.selnoto.emu.freends.ui;

import android.graphics.Bitmap;

class RomEntry {
    boolean broken;
    String fileName;
    Bitmap icon;
    String title;
    int type;
}
