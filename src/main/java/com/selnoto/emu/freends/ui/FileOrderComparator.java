/*
 * Comparator used by RomPickerView.listRoms to order a folder's entries before they become list
 * rows.
 */
package com.selnoto.emu.freends.ui;

import java.io.File;
import java.util.Comparator;

/* Sorts directories before files, then by name. */
final class FileOrderComparator implements Comparator<File> {
    final RomPickerView picker;

    private FileOrderComparator(RomPickerView picker) {
        this.picker = picker;
    }

    /**
     * The second argument is ignored; listRoms passes null.
     */
    FileOrderComparator(RomPickerView picker, KeyEventThread marker) {
        this(picker);
    }

    /**
     * Name order uses String.compareTo, so it is case-sensitive: 'Zelda' sorts before 'aero', and
     * a folder 'z' still precedes the file 'a.nds'.
     */
    public int compareEntries(File one, File two) {
        if (one.isDirectory() != two.isDirectory()) {
            return one.isDirectory() ? -1 : 1;
        }
        return one.getName().compareTo(two.getName());
    }

    @Override
    public int compare(File one, File two) {
        return compareEntries(one, two);
    }
}
