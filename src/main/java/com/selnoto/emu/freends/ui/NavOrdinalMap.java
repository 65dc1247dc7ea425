/*
 * Lookup table from NavKey.ordinal() to case numbers 1 through 6 in declaration order. Its length
 * follows NavKey.values(). Each assignment catches NoSuchFieldError, so a constant missing at run
 * time leaves its slot at zero rather than stopping class initialization.
 */
package com.selnoto.emu.freends.ui;

/* Maps each NavKey ordinal to its switch case index. */
class NavOrdinalMap {
    static final int[] navOrdinalMap = new int[NavKey.values().length];

    static {
        try {
            navOrdinalMap[NavKey.NavUp.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            navOrdinalMap[NavKey.NavDown.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            navOrdinalMap[NavKey.NavLeft.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            navOrdinalMap[NavKey.NavRight.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            navOrdinalMap[NavKey.NavConfirm.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            navOrdinalMap[NavKey.NavCancel.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
