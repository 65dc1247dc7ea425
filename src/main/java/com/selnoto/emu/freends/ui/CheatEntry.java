package com.selnoto.emu.freends.ui;

/**
 * One cheat of the running game as the native side lists it. index is its native cheat index,
 * passed back when the cheat is switched on or off.
 */
class CheatEntry {
    final Cheats activity;

    int index;
    boolean enabled;
    String name;
    String note;

    CheatEntry(Cheats activity) {
        this.activity = activity;
    }
}
