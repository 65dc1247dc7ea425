/*
 * Six navigation moves and actions; NavOrdinalMap gives each a case number.
 */
package com.selnoto.emu.freends.ui;

enum NavKey {
    NavUp,
    NavDown,
    NavLeft,
    NavRight,
    NavConfirm,
    NavCancel
}
