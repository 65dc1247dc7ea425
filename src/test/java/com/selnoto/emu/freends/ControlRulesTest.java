/*
 * Robolectric tests that drive a VirtualController built for an 800x480 landscape view and check
 * the key bits, touch point, auto-fire mask and callback counts it reports. Each callback writes
 * into a test field, so assertions read those fields after each touch or setButton call. Screen
 * tests build ScreenLayoutManager for both orientations and compare rectangles and GL quad edges.
 * The iCade test swaps the paired Bluetooth device and resets ICadeMapper's singleton by
 * reflection.
 */
package com.selnoto.emu.freends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.KeyEvent;

import com.selnoto.emu.freends.data.Bounds;
import com.selnoto.emu.freends.data.ColorVector;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.ui.keymap.ControllerCallback;
import com.selnoto.emu.freends.ui.keymap.ICadeMapper;
import com.selnoto.emu.freends.ui.keymap.TouchEvent;
import com.selnoto.emu.freends.ui.keymap.VirtualController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** The rules the game screen's jobs rest on: the on-screen pad, the screen layouts, the iCade keys. */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test method, so these start at zero in every test.
     */
    private int keys, touchPoint, autoFire, menus, quickSaves;
    private VirtualController pad;

    @Before
    public void setUp() {
        // EmulatorSettings fields are static and outlive a single test, so every one the pad reads
        // is reset here first.
        EmulatorSettings.lastGamePath = null;
        EmulatorSettings.activeKeyMap = new int[28];
        Arrays.fill(EmulatorSettings.activeKeyMap, -1);
        EmulatorSettings.disableMapped = false;
        EmulatorSettings.buttonModifier = 1f;
        EmulatorSettings.dpadModifier = 1f;
        EmulatorSettings.noDiagonals = false;
        EmulatorSettings.touchThrough = false;
        EmulatorSettings.showStartSelect = true;
        EmulatorSettings.menuButtonPos = 0;
        // The first entry, 2, is what makes option button 1 fire onQuickSave in
        // optionAndMenuButtonsActOnRelease.
        EmulatorSettings.extraFuncs = new int[] {2, 0, 0};
        EmulatorSettings.virtualPadSkinFolder = null;
        pad = new VirtualController(new ControllerCallback() {
            public void onInputChanged(int k, int t) { keys = k; touchPoint = t; }
            public void onAutoFireChanged(int mask) { autoFire = mask; }
            public void setFastForward(boolean pressed) { }
            public void enterMenu() { menus++; }
            public void swapScreens() { }
            public void onQuickSave() { quickSaves++; }
            public void onQuickLoad() { }
            public void halfSwapScreens() { }
            public void rotateLayout() { }
            public void toggleController() { }
        });
        // An 800x480 landscape view: the face cluster is centred at (677, 357), 216 wide; the
        // d-pad box is 192 wide at (33, 255); the touch screen takes (200, 0, 400x300).
        pad.init(app, 192, 2304, 800, 480, VirtualController.createLayout(app, 800, 480, false));
        pad.setBounds(200, 0, 400, 300);
    }

    /**
     * Returns whether the pad consumed the touch; a new TouchEvent is built each call.
     */
    private boolean touch(int action, int x, int y, int pointer) {
        TouchEvent e = new TouchEvent();
        e.action = action;
        e.x = x;
        e.y = y;
        e.pointerId = pointer;
        return pad.onTouch(e);
    }

    @Test
    public void faceButtonsAndDpadHitTheirKeyBits() {
        // A, B, X and Y sit 90 px right, below, above and left of the cluster centre.
        int[][] faces = {{767, 357, 16}, {677, 447, 32}, {677, 267, 64}, {587, 357, 128}};
        // Action 0 presses and action 2 releases that pointer; for A, 767 = 677 + 90 gives bit 16,
        // and release must clear keys back to 0.
        for (int[] f : faces) {
            assertTrue(touch(0, f[0], f[1], 0));
            assertEquals(f[2], keys);
            touch(2, f[0], f[1], 0);
            assertEquals(0, keys);
        }
        // Between the buttons nothing is hit.
        assertFalse(touch(0, 677, 357, 0));
        touch(3, 677, 357, 0);
        // D-pad arms around (129, 351); the corner between two arms gives both.
        touch(0, 129, 291, 0);
        assertEquals(1, keys);
        touch(3, 129, 291, 0);
        touch(0, 189, 351, 0);
        assertEquals(8, keys);
        touch(3, 189, 351, 0);
        touch(0, 179, 301, 0);
        assertEquals(1 | 8, keys);
    }

    @Test
    public void touchScreenPointIsScaledToTheDsScreen() {
        // Scaling: (400 - 200) / 400 * 256 = 128 and 150 / 300 * 192 = 96, with bit 31 marking the
        // press.
        touch(0, 400, 150, 0);
        assertEquals(0x80000000, keys);
        assertEquals(128 << 16 | 96, touchPoint);
        // A second finger makes the point the middle of both.
        touch(0, 200, 0, 1);
        assertEquals(64 << 16 | 48, touchPoint);
        // Action 3 is the last pointer up, which clears both the keys and the touch point.
        touch(3, 200, 0, 1);
        assertEquals(0, keys);
        assertEquals(0, touchPoint);
    }

    @Test
    public void optionAndMenuButtonsActOnRelease() {
        // Option button 1 (set to quick save) is at the top centre, the menu button at the bottom.
        touch(0, 314, 47, 0);
        assertEquals(0, quickSaves);
        touch(2, 314, 47, 0);
        assertEquals(1, quickSaves);
        touch(0, 400, 465, 0);
        assertEquals(0, menus);
        touch(2, 400, 465, 0);
        assertEquals(1, menus);
    }

    @Test
    public void keysSetBitsDiagonalsAndAutoFire() {
        // Button index 3 gives bit 16 and index 5 gives bit 256, and held buttons combine.
        pad.setButton(3, true);
        pad.setButton(5, true);
        assertEquals(16 | 256, keys);
        pad.setButton(3, false);
        pad.setButton(5, false);
        // Index 21 sets two direction bits at once, 1 and 4, as a diagonal.
        pad.setButton(21, true);
        assertEquals(1 | 4, keys);
        pad.setButton(21, false);
        assertEquals(0, keys);
        // Toggle Auto-Fire arms on release; the next A/B/X/Y/L/R press flips that button.
        pad.setButton(27, true);
        pad.setButton(27, false);
        pad.setButton(2, true);
        assertEquals(32, autoFire);
        pad.setButton(2, false);
        pad.setButton(12, true);
        assertEquals(32, autoFire);
    }

    /**
     * Compared as lists so a failure shows all four values together.
     */
    private static void assertRect(Bounds b, int x, int y, int w, int h) {
        assertEquals(Arrays.asList(x, y, w, h), Arrays.asList(b.x, b.y, b.width, b.height));
    }

    @Test
    public void screenRectanglesPerLayout() {
        ScreenLayoutManager m = new ScreenLayoutManager(app, 800, 480);
        // Mode 0 stacks two 320x240 screens, centred: (800 - 320) / 2 = 240.
        m.setScreenMode(0);
        assertRect(m.getLayoutState().first, 240, 0, 320, 240);
        assertRect(m.getLayoutState().second, 240, 240, 320, 240);
        m.setScreenMode(1);
        assertRect(m.getLayoutState().second, 600, 0, 200, 150);
        m.setScreenMode(3);
        // In mode 3 only one 640x480 screen shows; its quad edge is 80 / 800 * 2 - 1 = -0.8.
        assertRect(m.getLayoutState().first, 80, 0, 640, 480);
        ColorVector quads = m.getScreenRects();
        assertFalse(quads.showSubScreen);
        assertEquals(-0.8f, quads.mainLeft, 1e-6);
        assertEquals(0.8f, quads.mainRight, 1e-6);
        // Portrait 480x800 in mode 2 gives two 480x360 screens; the sub screen runs from y 360 to
        // 720, so top = 1 - 360 / 800 * 2 = 0.1 and bottom = 1 - 720 / 800 * 2 = -0.8.
        m = new ScreenLayoutManager(app, 480, 800);
        m.setScreenMode(2);
        assertRect(m.getLayoutState().first, 0, 0, 480, 360);
        assertRect(m.getLayoutState().second, 0, 360, 480, 360);
        quads = m.getScreenRects();
        assertTrue(quads.showSubScreen);
        assertEquals(0.1f, quads.subTop, 1e-6);
        assertEquals(-0.8f, quads.subBottom, 1e-6);
    }

    @Test
    public void onlyAPairedICadeTranslatesLetterKeys() throws Exception {
        // Granted so the mapper can read the bonded device names under Robolectric.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Field instance = ICadeMapper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        KeyEvent letterDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W);
        for (String name : new String[] {"Car Kit", "Ion iCade Core"}) {
            BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
            Shadows.shadowOf(paired).setName(name);
            Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
            // Clears the singleton so getInstance builds a new mapper that sees the device paired
            // in this pass.
            instance.set(null, null);
            // An iCade sends W down / E up for the up direction: the key-down is held back.
            assertEquals(name.contains("iCade"), ICadeMapper.getInstance().translateKeyEvent(letterDown) == null);
        }
        // Clears it again so later tests do not get a mapper built against the shadow device.
        instance.set(null, null);
    }
}
