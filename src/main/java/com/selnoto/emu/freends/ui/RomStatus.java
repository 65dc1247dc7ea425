/*
 * Four possible outcomes of checking a ROM, ending with RomOK.
 */
package com.selnoto.emu.freends.ui;

enum RomStatus {
    RomEncryptedNoBios,
    RomUnsupportedArchive,
    RomInvalid,
    RomOK
}
