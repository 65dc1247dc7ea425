package com.selnoto.emu.freends.ui;

import java.util.ArrayList;

/**
 * A cheat folder. index is the native folder index; the assorted folder built in Java is marked
 * and never sent to the native side. checked means several cheats may be on at once, otherwise
 * only one.
 */
class CheatFolder {
    final Cheats activity;

    int index;
    ArrayList<CheatEntry> cheats;
    boolean expanded;
    boolean marked;
    boolean checked;
    String name;
    String note;

    CheatFolder(Cheats activity) {
        this.activity = activity;
    }
}
