/*
 * Checks three rules under Robolectric: how EmulatorSettings packs its numeric settings and flags
 * into one long, how key maps are chosen by slot and filled by addKeyMapping, and how
 * SettingsNavigator tracks MOGA readiness from state events. EmulatorSettings keeps these values
 * in static fields shared by every test, so each test sets or loads all the fields it reads before
 * asserting.
 */
package com.selnoto.emu.freends.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.bda.controller.StateEvent;
import com.selnoto.emu.freends.data.EmulatorSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules the settings jobs rest on: the core's flag bits, key-map selection, MOGA connection. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    /** Sets the packed settings, every flag to on, and packs them. */
    private static long pack(int fsValue, int fsType, int latency, int ffwd, int threads, int autoFire, int mic, boolean on) {
        // Each call overwrites the same static fields, so the result depends only on this call's
        // arguments and never on an earlier pack.
        EmulatorSettings.frameskipValue = fsValue;
        EmulatorSettings.frameskipType = fsType;
        EmulatorSettings.audioLatency = latency;
        EmulatorSettings.ffwdSpeed = ffwd;
        EmulatorSettings.threadCount = threads;
        EmulatorSettings.autoFireSpeed = autoFire;
        EmulatorSettings.micLevel = mic;
        EmulatorSettings.soundEnabled = EmulatorSettings.showFps = EmulatorSettings.fastForward = on;
        EmulatorSettings.threaded3D = EmulatorSettings.cheatsEnabled = EmulatorSettings.micEnabled = on;
        EmulatorSettings.backupInSavestates = EmulatorSettings.ignoreGamecardLimit = on;
        EmulatorSettings.glUse16Bit = EmulatorSettings.fixMainEngineScreen = EmulatorSettings.autoTrim = on;
        return EmulatorSettings.packFlags();
    }

    @Test
    public void packFlagsPutsEachSettingInItsBits() {
        // Every argument lands in its own field, so a wrong shift or mask in packFlags changes
        // this constant.
        assertEquals(0x7eff823145L, pack(5, 2, 1, 3, 2, 6, 3, true));
        // Values are masked to their fields; bit 36 (auto-trim) is always set.
        assertEquals(0x3000015301L, pack(17, 0, 7, 5, 1, 8, 5, false));
    }

    @Test
    public void keyMapSelectionAndRecording() {
        // Loading from preferences resets the maps, so the built-in map is active before any slot
        // is chosen.
        EmulatorSettings.loadSettings(RuntimeEnvironment.getApplication());
        int[] builtIn = EmulatorSettings.activeKeyMap;
        // The built-in map (every device gets DeviceProfile's) has Back on A.
        assertEquals(KeyEvent.KEYCODE_BACK, builtIn[3]);

        EmulatorSettings.selectKeyMap(2);
        int[] keys = new int[28];
        for (int i = 0; i < 28; i++)
            keys[i] = 200 + i;
        // The range 16 to 28 copies keys[16] to keys[27] into the same positions of the active
        // map, so map[16] is 216 and map[27] is 227, while index 15 stays -1; a null device name
        // is reported as "<unknown device>".
        EmulatorSettings.addKeyMapping(keys, null, 16, 28);
        int[] map = EmulatorSettings.activeKeyMap;
        assertEquals(-1, map[15]);
        assertEquals(Arrays.asList(216, 227), Arrays.asList(map[16], map[27]));
        assertEquals("<unknown device>", EmulatorSettings.getKeyMapDevice(2));

        // A short array or a bad range changes nothing.
        EmulatorSettings.addKeyMapping(new int[27], "x", 0, 16);
        EmulatorSettings.addKeyMapping(keys, "x", 20, 16);
        // Index 0 and the device name are unchanged, which shows that neither bad call wrote
        // anything.
        assertEquals(-1, map[0]);
        assertEquals("<unknown device>", EmulatorSettings.getKeyMapDevice(2));

        // Slot 3 holds no map, so selection falls back: keyMapId becomes -1 and the built-in array
        // itself, the same reference, becomes active.
        EmulatorSettings.selectKeyMap(3);
        assertEquals(-1, EmulatorSettings.keyMapId);
        assertSame(builtIn, EmulatorSettings.activeKeyMap);
        // Selecting slot 2 again returns the very array that was filled, so the recorded keys
        // survive switching slots.
        EmulatorSettings.selectKeyMap(2);
        assertSame(map, EmulatorSettings.activeKeyMap);
    }

    @Test
    public void mogaConnectionFollowsTheConnectionState() {
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        // The navigator needs a live Settings activity; a single empty row of targets is enough
        // because only connection state is checked.
        SettingsNavigator nav = new SettingsNavigator(s, new int[][] { {} }, null);
        assertFalse(nav.isControllerReady());
        // Event (1, 1) makes the controller ready, event (4, 0) leaves that unchanged, and (1, 0)
        // clears it.
        nav.onStateEvent(new StateEvent(1, 1));
        assertTrue(nav.isControllerReady());
        nav.onStateEvent(new StateEvent(4, 0));
        assertTrue(nav.isControllerReady());
        nav.onStateEvent(new StateEvent(1, 0));
        assertFalse(nav.isControllerReady());
        // release is called once the checks end.
        nav.release();
    }
}
