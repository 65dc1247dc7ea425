/*
 * Round-trips layout files through EmulatorSettings alone, with no activity. setUp points the
 * static systemPath at a temporary folder and lastGamePath at a Game.nds, so files land in its
 * config folder as LC_<mode>.dat or LC_<mode>_Game.dat. tearDown restores both statics, since they
 * outlive the test. One test fills every field with distinct numbers, saves, reloads and checks
 * the fallback to the default file. The other reads hand-written version 1 files.
 */
package com.selnoto.emu.freends.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnoto.emu.freends.data.Bounds;
import com.selnoto.emu.freends.data.ControlState;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.data.StateHolder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** LC_<mode>[_<game>].dat, the file the editor saves and the game's ScreenLayoutManager reads. */
public class CustomizerLayoutFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File config;
    String oldSystem, oldGame;

    @Before
    public void setUp() throws Exception {
        // The statics are saved first so tearDown can put them back.
        oldSystem = EmulatorSettings.systemPath;
        oldGame = EmulatorSettings.lastGamePath;
        EmulatorSettings.systemPath = tmp.getRoot().getPath();
        EmulatorSettings.lastGamePath = "/roms/Game.nds";
        config = tmp.newFolder("config");
    }

    @After
    public void tearDown() {
        EmulatorSettings.systemPath = oldSystem;
        EmulatorSettings.lastGamePath = oldGame;
    }

    static Bounds[] controls(ControlState s) {
        return new Bounds[] {s.dpad, s.buttons, s.leftShoulder, s.rightShoulder, s.start, s.select, s.option1, s.option2, s.option3};
    }

    static int[] values(StateHolder lc, ControlState vs) {
        // Eight screen values, five for each of the nine controls and five flags make 58, in a
        // fixed order so two layouts compare as arrays.
        int[] out = new int[8 + 9 * 5 + 5];
        int k = 0;
        for (Bounds b : new Bounds[] {lc.first, lc.second})
            for (int v : new int[] {b.x, b.y, b.width, b.height}) out[k++] = v;
        for (Bounds b : controls(vs))
            for (int v : new int[] {b.x, b.y, b.width, b.height, b.active ? 1 : 0}) out[k++] = v;
        for (boolean f : new boolean[] {lc.showSubScreen, vs.showA, vs.showB, vs.showX, vs.showY}) out[k++] = f ? 1 : 0;
        return out;
    }

    @Test
    public void everyFieldSurvivesTheRoundTripAndTheGameFileFallsBackToTheDefault() {
        StateHolder lc = new StateHolder();
        ControlState vs = new ControlState();
        int n = 1;
        for (Bounds b : new Bounds[] {lc.first, lc.second}) { b.x = n++; b.y = n++; b.width = n++; b.height = n++; }
        // The counter goes on from 9, so the first control gets 9, -10, 311, 12. Negative y and
        // widths above 300 test the sign and size of stored values. active is true only when the
        // counter after the height is a multiple of 3, first at the third control (n = 21).
        for (Bounds b : controls(vs)) { b.x = n++; b.y = -n++; b.width = 300 + n++; b.height = n++; b.active = n % 3 == 0; }
        lc.showSubScreen = true;
        vs.showA = vs.showX = true;

        EmulatorSettings.saveLayoutConfig(2, lc, vs, true);
        // The byte size of a current-format file is pinned, so any change to the format fails
        // here.
        assertEquals(107, new File(config, "LC_2_Game.dat").length());
        assertTrue(EmulatorSettings.layoutConfigExists(2, true));
        // Only the game file was written, so no default file exists yet.
        assertFalse(EmulatorSettings.layoutConfigExists(2, false));
        StateHolder lc2 = new StateHolder();
        ControlState vs2 = new ControlState();
        assertTrue(EmulatorSettings.loadLayoutConfig(2, lc2, vs2, true));
        assertArrayEquals(values(lc, vs), values(lc2, vs2));

        // No game file: the game reads the default one.
        lc.first.x = 77;
        EmulatorSettings.saveLayoutConfig(2, lc, vs, false);
        // Deleting slot 2 removes only the game file. Loading for the game then falls back to the
        // default, which holds 77.
        EmulatorSettings.deleteConfigSlot(2);
        assertFalse(EmulatorSettings.layoutConfigExists(2, true));
        assertTrue(EmulatorSettings.loadLayoutConfig(2, lc2, vs2, true));
        assertEquals(77, lc2.first.x);
    }

    @Test
    public void anOldFileWithoutVersionKeepsTheNewerFieldsAndPortraitRefusesIt() throws Exception {
        for (String name : new String[] {"LC_0.dat", "LC_2.dat"}) {
            // Version 1: two screens, a flag pair and four controls, 50 bytes with no header.
            try (DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(config, name)))) {
                for (int i = 0; i < 8; i++) o.writeShort(10 + i);
                o.writeBoolean(false);
                o.writeBoolean(true);
                // Sixteen shorts fill four controls in order: dpad 100-103, buttons 104-107, L
                // 108-111, R 112-115.
                for (int i = 0; i < 16; i++) o.writeShort(100 + i);
            }
        }
        StateHolder lc = new StateHolder();
        ControlState vs = new ControlState();
        vs.start.x = 5;
        assertTrue(EmulatorSettings.loadLayoutConfig(0, lc, vs, false));
        // showSubScreen takes the second of the two flags, which is true.
        assertArrayEquals(new int[] {10, 11, 12, 13, 1}, new int[] {lc.first.x, lc.first.y, lc.first.width, lc.first.height, lc.showSubScreen ? 1 : 0});
        // start had no place in version 1, so the 5 set before the load survives.
        assertArrayEquals(new int[] {112, 113, 114, 115, 5}, new int[] {vs.rightShoulder.x, vs.rightShoulder.y, vs.rightShoulder.width, vs.rightShoulder.height, vs.start.x});

        StateHolder portrait = new StateHolder();
        // Mode 2 rejects the old file and leaves the holder untouched.
        assertFalse(EmulatorSettings.loadLayoutConfig(2, portrait, new ControlState(), false));
        assertEquals(0, portrait.first.x);
    }
}
