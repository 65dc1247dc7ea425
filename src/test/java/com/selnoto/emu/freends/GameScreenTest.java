/*
 * Robolectric tests of the running game screen. Each test starts a game through GameSession and
 * feeds it input the way the window would: key events, finger touches, a joystick motion event.
 * The outcome is read from the core's two screens: lit key boxes and a touch cross on the bottom
 * one, and a top screen that changes while the core runs. Other checks use quick-save files,
 * stored settings and the dialogs shown. Key bindings go into the lambda passed to start, which
 * runs after launch has reset the key map and before the game activity is built.
 */
package com.selnoto.emu.freends;

import static com.selnoto.emu.freends.GameSession.keyShown;
import static com.selnoto.emu.freends.GameSession.touchShown;
import static com.selnoto.emu.freends.GameSession.screen;
import static com.selnoto.emu.freends.GameSession.FRAME;
import static com.selnoto.emu.freends.GameSession.FLAGS;
import static com.selnoto.emu.freends.GameSession.L2;
import static com.selnoto.emu.freends.GameSession.R2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Presentation;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnoto.emu.freends.data.ControlState;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.ui.GameMenu;
import com.selnoto.emu.freends.ui.keymap.VirtualController;
import com.selnoto.emu.freends.ui.radialmenu.RadialMenu;
import com.selnoto.free.dsemulator.R;
import com.selnoto.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Before each test the rule writes a ROM and the system path; after each test it stops the
     * game.
     */
    @Rule public final GameSession s = new GameSession();

    @Test
    public void theGameRunsUntilTheActivityIsFinished() throws Exception {
        NDSEmuActivity game = s.start(null);
        assertTrue(s.coreRuns());
        // The core's top screen is coloured from the ROM's game code.
        assertTrue((screen(false)[0] & 0xFFFFFF) != 0);
        // The storage set-up installed the controller skin the settings offer.
        assertEquals("[Simple]", Arrays.toString(VirtualController.listSkins()));

        s.stop();
        assertTrue(game.isFinishing());
        // start waits for the low 16 bits of this call to read 0. After stop they read 10.
        assertEquals("the core stopped", 10, NLoadJNI.mwuprklcjao(0, 0, 0) & 0xFFFF);
    }

    @Test
    public void aGameStartsAfterTheCoreRefusedOne() throws Exception {
        File good = s.rom;
        // A zip holding only a text file, which the core refuses, so that game activity finishes
        // by itself.
        s.rom = new File(good.getParentFile(), "notes.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(s.rom))) {
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.write("no rom here".getBytes());
        }
        s.launch(null);
        NDSEmuActivity refused = s.game.get();
        assertTrue(s.waitFor(refused::isFinishing));
        // Clears the refused session, including the quick-load flags, before the real ROM starts
        // again.
        s.stop();

        s.rom = good;
        s.start(null);
        assertTrue(s.coreRuns());
    }

    @Test
    public void touchesOnThePadAndTheTouchScreenReachTheCore() throws Exception {
        s.start(null);
        // A sits a third of the face cluster's width right of the cluster's centre; the bottom
        // screen is stacked under the top one in the middle of the view.
        ControlState pad = VirtualController.createLayout(s.app, s.view.getWidth(), s.view.getHeight(), false);
        int ax = pad.buttons.x + pad.buttons.width / 3, ay = pad.buttons.y;
        // Each DS screen is 4:3, so a screen's height is the smaller of half the view height and
        // three quarters of the width. For an 800×480 view, h = min(240, 600) = 240 and sy = 240 +
        // 120 = 360, the centre of the bottom screen, which maps to DS point (128, 96).
        int h = Math.min(s.view.getHeight() / 2, s.view.getWidth() * 3 / 4);
        int sx = s.view.getWidth() / 2, sy = s.view.getHeight() / 2 + h / 2;
        s.touches(MotionEvent.ACTION_DOWN, new int[] {0}, ax, ay);
        // A second finger (pointer index 1) goes down while the first still holds A.
        s.touches(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                new int[] {0, 1}, ax, ay, sx, sy);
        assertTrue(s.waitFor(() -> keyShown(16) && touchShown(128, 96)));

        // The first finger lifts; the second one, now the only pointer, moves on the screen.
        s.touches(MotionEvent.ACTION_POINTER_UP, new int[] {0, 1}, ax, ay, sx, sy);
        // h / 3 pixels make 64 DS pixels, because the screen is h * 4 / 3 pixels wide for 256.
        // With h = 240 that is 80 of 320 pixels, so the touch moves to x = 128 - 64.
        s.touches(MotionEvent.ACTION_MOVE, new int[] {1}, sx - h / 3, sy);
        assertTrue(s.waitFor(() -> !keyShown(16) && touchShown(128 - 64, 96)));
        s.touches(MotionEvent.ACTION_UP, new int[] {1}, sx - h / 3, sy);
        assertTrue(s.waitFor(() -> !touchShown(128 - 64, 96)));
    }

    @Test
    public void mappedKeysReachTheCore() throws Exception {
        s.start(() -> {
            EmulatorSettings.activeKeyMap[3] = KeyEvent.KEYCODE_BUTTON_A;
            EmulatorSettings.activeKeyMap[13] = KeyEvent.KEYCODE_DPAD_RIGHT;
        });
        s.key(KeyEvent.KEYCODE_BUTTON_A, true);
        s.key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        // Key-map entry 3 (A) lights the same key box (16) as A on the pad.
        assertTrue(s.waitFor(() -> keyShown(16) && keyShown(8)));
        s.key(KeyEvent.KEYCODE_BUTTON_A, false);
        // Releasing A leaves Right (8) held, so each key is tracked on its own.
        assertTrue(s.waitFor(() -> !keyShown(16) && keyShown(8)));
    }

    @Test
    public void analogSticksAndTriggersReachTheCore() throws Exception {
        s.start(() -> {
            EmulatorSettings.analogTouch = true;
            EmulatorSettings.analogStickMode = 1;
            EmulatorSettings.analogTriggers = true;
        });
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.setAxisValue(MotionEvent.AXIS_X, -1f);
        c.setAxisValue(MotionEvent.AXIS_Z, 0.5f);
        c.setAxisValue(MotionEvent.AXIS_LTRIGGER, 1f);
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        // With an unknown tool type and a joystick source, the game reads the axes rather than a
        // touch. Axes that are not set read 0.
        p.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {p},
                new MotionEvent.PointerCoords[] {c}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        s.game.get().dispatchGenericMotionEvent(e);
        // Left stick left: Left; right stick half right: the touch point 32 right of the centre;
        // left trigger: L.
        assertTrue(s.waitFor(() -> keyShown(4) && keyShown(256)
                && touchShown(160, 96)));
    }

    @Test
    public void fastForwardKeyTogglesTheCoresFastForward() throws Exception {
        s.start(() -> {
            EmulatorSettings.activeKeyMap[17] = R2;
            EmulatorSettings.activeKeyMap[18] = L2;
            EmulatorSettings.overwriteNeedsConfirm = false;
        });
        // Two passes: the first R2 press turns fast-forward on (on = 1), the second turns it off
        // (on = 0).
        for (int on = 1; on >= 0; on--) {
            s.key(R2, true);
            s.key(R2, false);
            // A quick save records the core's session flags; bit 29 is fast-forward.
            s.key(L2, true);
            s.key(L2, false);
            // on << 29 is the expected value of bit 29: set after the first press, clear after the
            // second.
            assertEquals(on << 29, s.saved(8, FLAGS) & (1 << 29));
        }
    }

    @Test
    public void swapKeyMovesTheTouchScreenAndHalfSwapCyclesLayouts() throws Exception {
        s.start(() -> {
            EmulatorSettings.activeKeyMap[16] = L2;
            EmulatorSettings.activeKeyMap[25] = R2;
        });
        s.key(L2, true);
        s.frame();
        assertTrue(EmulatorSettings.isScreenSwapped(s.app));
        // The touch screen is now shown on top, in the upper half of the view.
        int h = Math.min(s.view.getHeight() / 2, s.view.getWidth() * 3 / 4);
        // Once swapped, the touch screen's centre sits h / 2 above the view's middle, and it still
        // maps to DS (128, 96).
        s.touches(MotionEvent.ACTION_DOWN, new int[] {0}, s.view.getWidth() / 2, s.view.getHeight() / 2 - h / 2);
        assertTrue(s.waitFor(() -> touchShown(128, 96)));
        s.touches(MotionEvent.ACTION_UP, new int[] {0}, s.view.getWidth() / 2, s.view.getHeight() / 2 - h / 2);

        // Half swap: the saved two-screen layout 0 gives way to one 4:3 screen (3), and back.
        s.key(R2, true);
        s.frame();
        assertEquals(3, NDSGlView.screenLayoutValueOf(s.view));
        s.key(R2, true);
        s.frame();
        assertEquals(0, NDSGlView.screenLayoutValueOf(s.view));
    }

    @Test
    public void quickSaveWritesSlot8AndQuickLoadRestoresIt() throws Exception {
        s.start(() -> {
            EmulatorSettings.activeKeyMap[18] = L2;
            EmulatorSettings.activeKeyMap[19] = R2;
        });
        s.key(L2, true);
        int saved = s.saved(8, FRAME);
        // The game runs on past the saved frame, so the frame check after the load means
        // something.
        s.idle(500);

        // The load waits for an ad; the main menu shows it within a second and, once it is
        // closed, the core is back at the saved frame.
        s.key(R2, true);
        assertTrue(s.waitFor(() -> MainActivity.isQuickLoad == 0));
        // Overwriting slot 8 asks first.
        s.key(L2, true);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        s.idle(20);
        // The save made after the load holds a frame within 20 of the first save's frame.
        assertTrue(s.saved(8, FRAME) - saved < 20);
    }

    @Test
    public void radialMenuOpensFromThePadAndItsItemsAct() throws Exception {
        s.start(() -> {
            EmulatorSettings.activeKeyMap[18] = L2;
            EmulatorSettings.overwriteNeedsConfirm = false;
        });
        s.idle(400);
        int w = s.view.getWidth(), h = s.view.getHeight();
        s.tap(w / 2, h - 8); // the menu button, bottom centre
        assertTrue(NDSGlView.isMenuOpen(s.view));
        assertTrue(s.corePaused());
        RadialMenu menu = NDSGlView.buttonInputOf(s.view);
        // The menu's geometry comes from its private fields, so taps land relative to its real
        // centre and icon radius.
        int cx = field(menu, "centerX"), cy = field(menu, "centerY"), r = field(menu, "iconRadius");

        // The bottom slice resets the game: a quick save right after holds an early frame.
        s.tap(cx, cy + r * 7 / 10);
        assertFalse(NDSGlView.isMenuOpen(s.view));
        s.key(L2, true);
        // The game has run for over 400 ms, so a saved frame under 10 shows the game was reset.
        assertTrue(s.saved(8, FRAME) < 10);

        // The right slice swaps the screens.
        s.tap(w / 2, h - 8);
        s.tap(cx + r * 7 / 10, cy);
        assertTrue(EmulatorSettings.isScreenSwapped(s.app));
        assertFalse(NDSGlView.isMenuOpen(s.view));

        // The centre toggles fast-forward.
        s.tap(w / 2, h - 8);
        s.tap(cx, cy);
        assertFalse(NDSGlView.isMenuOpen(s.view));
        assertTrue(EmulatorSettings.fastForward);

        // A release outside the circle only closes it.
        s.tap(w / 2, h - 8);
        // 1.3 of the icon radius left of the centre lies outside the circle.
        s.tap(cx - r * 13 / 10, cy);
        assertFalse(NDSGlView.isMenuOpen(s.view));
        assertTrue(s.coreRuns());
    }

    @Test
    public void radialCornerButtonsLetGoWhereverTheFingerLifts() throws Exception {
        s.start(null);
        s.idle(400);
        int w = s.view.getWidth(), h = s.view.getHeight();
        RadialMenu menu = NDSGlView.buttonInputOf(s.view);
        // d is 0.84 of the icon radius. The corner buttons sit at (cx ± d, cy + d), with Select at
        // 2048 and Start at 1024.
        int cx = field(menu, "centerX"), cy = field(menu, "centerY"), d = field(menu, "iconRadius") * 84 / 100;
        // The bottom-left corner holds Select, the bottom-right one Start, until the finger lifts:
        // here left of the circle, then on its right slice.
        int[][] corners = {{cx - d, cy + d, 2048, cx - d * 3 / 2, cy}, {cx + d, cy + d, 1024, cx + d * 3 / 4, cy}};
        for (int[] c : corners) {
            s.tap(w / 2, h - 8);
            s.touches(MotionEvent.ACTION_DOWN, new int[] {0}, c[0], c[1]);
            assertTrue(s.waitFor(() -> keyShown(c[2])));
            s.touches(MotionEvent.ACTION_MOVE, new int[] {0}, c[3], c[4]);
            s.touches(MotionEvent.ACTION_UP, new int[] {0}, c[3], c[4]);
            assertTrue(s.waitFor(() -> !keyShown(c[2])));
            assertFalse(NDSGlView.isMenuOpen(s.view));
        }
    }

    @Test
    public void menuKeyAndTheRadialTopSliceOpenTheGameMenu() throws Exception {
        s.start(null);
        // Within a second of the start the menu does not open, and the game goes on.
        s.tap(s.view.getWidth() / 2, s.view.getHeight() - 8);
        RadialMenu menu = NDSGlView.buttonInputOf(s.view);
        // Taps the top slice, 0.7 of the icon radius above the centre.
        s.tap(field(menu, "centerX"), field(menu, "centerY") - field(menu, "iconRadius") * 7 / 10);
        s.idle(50);
        // Neither tap opened the menu, because the game is still within its first second.
        assertNull(Shadows.shadowOf(s.game.get()).getNextStartedActivityForResult());
        assertTrue(s.coreRuns());

        s.idle(1000);
        s.key(KeyEvent.KEYCODE_MENU, true);
        s.idle(50);
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(s.game.get()).getNextStartedActivityForResult();
        assertEquals(GameMenu.class.getName(), opened.intent.getComponent().getClassName());
        // The game starts GameMenu with request code 4. Result 4103 below resumes the core.
        assertEquals(4, opened.requestCode);
        assertTrue(s.corePaused());
        // Back from the menu: the game goes on.
        Shadows.shadowOf(s.game.get()).receiveResult(opened.intent, 4103, null);
        assertTrue(s.coreRuns());
    }

    @Test
    public void pausingWritesTheAutosaveWhenSet() throws Exception {
        // With autosave mode 1, pausing the activity writes slot 9.
        s.start(() -> EmulatorSettings.autosaveMode = 1);
        s.game.pause();
        assertTrue(s.state(9).exists());
        s.game.resume();
    }

    @Test
    public void lowMemoryWarningCanBeTurnedOff() throws Exception {
        s.start(null);
        // Clears the static flag, so this call shows the warning even if an earlier test has
        // already shown it.
        MainActivity.lowMemShown = false;
        s.game.get().onLowMemory();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(s.app.getString(R.string.str_err_lowmem), Shadows.shadowOf(warning).getMessage());
        // The negative button turns the warning off, both in memory and in the preferences.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        s.idle(20);
        assertTrue(EmulatorSettings.lowMemWarningDisabled);
        assertTrue(s.app.getSharedPreferences("_FreeDS_", 0).getBoolean("_LowMemWarningDisabled", false));
    }

    @Test
    public void speedOverlayShowsTheFrameRate() throws Exception {
        s.start(null);
        ViewGroup content = s.game.get().findViewById(android.R.id.content);
        // The speed overlay is the last view added to the content frame.
        TextView speed = (TextView) content.getChildAt(content.getChildCount() - 1);
        for (int i = 0; i < 60; i++)
            s.frame();
        s.idle(1000);
        // About 60 frames a second (the clock here runs only with the looper) is full speed.
        assertTrue(speed.getText().toString(), speed.getText().toString().matches("0[1-9]\\d\\.\\d%/000\\.0%|[1-9]\\d\\d\\.\\d%/000\\.0%"));
    }

    @Test
    public void externalDisplayShowsTheGameWhileItIsThere() throws Exception {
        // An added display with the given size qualifiers. The game shows a Presentation on it
        // when extDisplayType is 1.
        int display = ShadowDisplayManager.addDisplay("w480dp-h320dp", 2);
        s.start(() -> EmulatorSettings.extDisplayType = 1);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof Presentation && shown.isShowing());
        NDSExtGlView ext = shown.findViewById(R.id.extglview);
        // The external view's renderer is private. Reflection lets the test thread make its
        // surface and draw calls once, as the GL thread would.
        java.lang.reflect.Field f = NDSExtGlView.class.getDeclaredField("renderer");
        f.setAccessible(true);
        ExtDisplayRenderer r = (ExtDisplayRenderer) f.get(ext);
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 480, 320);
        r.onDrawFrame(null);

        // Removing the display dismisses the Presentation on the next looper turn.
        ShadowDisplayManager.removeDisplay(display);
        s.idle(20);
        assertFalse(shown.isShowing());
    }

    /**
     * getDeclaredField only finds fields declared by the object's own class, and the field must
     * hold an int.
     */
    private static int field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }
}
