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

    private static void setFlags(boolean on) {
        EmulatorSettings.soundEnabled = EmulatorSettings.showFps = EmulatorSettings.pendingFlag = on;
        EmulatorSettings.threaded3D = EmulatorSettings.cheatsEnabled = EmulatorSettings.micEnabled = on;
        EmulatorSettings.backupInSavestates = EmulatorSettings.ignoreGamecardLimit = on;
        EmulatorSettings.glUse16Bit = EmulatorSettings.fixMainEngineScreen = EmulatorSettings.autoTrim = on;
    }

    @Test
    public void packFlagsPutsEachSettingInItsBits() {
        EmulatorSettings.frameskipValue = 5;
        EmulatorSettings.frameskipType = 2;
        EmulatorSettings.audioLatency = 1;
        EmulatorSettings.ffwdSpeed = 3;
        EmulatorSettings.threadCount = 2;
        EmulatorSettings.autoFireSpeed = 6;
        EmulatorSettings.micLevel = 3;
        setFlags(true);
        assertEquals(0x7eff823145L, EmulatorSettings.packFlags());

        // Values are masked to their fields; bit 36 (auto-trim) is always set.
        EmulatorSettings.frameskipValue = 17;
        EmulatorSettings.frameskipType = 0;
        EmulatorSettings.audioLatency = 7;
        EmulatorSettings.ffwdSpeed = 5;
        EmulatorSettings.threadCount = 1;
        EmulatorSettings.autoFireSpeed = 8;
        EmulatorSettings.micLevel = 5;
        setFlags(false);
        assertEquals(0x3000015301L, EmulatorSettings.packFlags());
    }

    @Test
    public void keyMapSelectionAndRecording() {
        EmulatorSettings.loadSettings(RuntimeEnvironment.getApplication());
        int[] builtIn = EmulatorSettings.activeKeyMap;
        // The built-in map (every device gets DeviceProfile's) has Back on A.
        assertEquals(KeyEvent.KEYCODE_BACK, builtIn[3]);

        EmulatorSettings.selectKeyMap(2);
        int[] keys = new int[28];
        for (int i = 0; i < 28; i++)
            keys[i] = 200 + i;
        EmulatorSettings.addKeyMapping(keys, null, 16, 28);
        int[] map = EmulatorSettings.activeKeyMap;
        assertEquals(-1, map[15]);
        assertEquals(Arrays.asList(216, 227), Arrays.asList(map[16], map[27]));
        assertEquals("<unknown device>", EmulatorSettings.getKeyMapDevice(2));

        // A short array or a bad range changes nothing.
        EmulatorSettings.addKeyMapping(new int[27], "x", 0, 16);
        EmulatorSettings.addKeyMapping(keys, "x", 20, 16);
        assertEquals(-1, map[0]);
        assertEquals("<unknown device>", EmulatorSettings.getKeyMapDevice(2));

        EmulatorSettings.selectKeyMap(3);
        assertEquals(-1, EmulatorSettings.keyMapId);
        assertSame(builtIn, EmulatorSettings.activeKeyMap);
        EmulatorSettings.selectKeyMap(2);
        assertSame(map, EmulatorSettings.activeKeyMap);
    }

    @Test
    public void mogaConnectionFollowsTheConnectionState() {
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        SettingsNavigator nav = new SettingsNavigator(s, new int[][] { {} }, null);
        assertFalse(nav.isControllerReady());
        nav.onStateEvent(new StateEvent(1, 1));
        assertTrue(nav.isControllerReady());
        nav.onStateEvent(new StateEvent(4, 0));
        assertTrue(nav.isControllerReady());
        nav.onStateEvent(new StateEvent(1, 0));
        assertFalse(nav.isControllerReady());
        nav.release();
    }
}
