package com.selnoto.emu.freends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.main.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Test helper, a rule around each test: a game started as a home-screen shortcut starts it
 * (MainActivity with GAMEPATH), with the test thread doing the GL thread's part (the renderer's
 * surface and frame calls); after the test the game is stopped.
 */
final class GameSession extends ExternalResource {
    final Context app = RuntimeEnvironment.getApplication();
    File sys;
    File rom;
    MainActivity main;
    ActivityController<NDSEmuActivity> game;
    NDSGlView view;
    NdsRenderer renderer;

    @Override
    protected void before() throws IOException {
        RuntimeEnvironment.setQualifiers("+land");
        sys = new File(app.getExternalFilesDir(null), "FreeDS");
        sys.mkdirs();
        app.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE).edit()
                .putString("_SystemPath", sys.getAbsolutePath()).commit();
        rom = TestRoms.makeNds(new File(sys.getParentFile(), "roms"), "game.nds", "ABCD", "Game");
    }

    /** Starts the game; settings (may be null) runs after the main menu loaded the settings. */
    NDSEmuActivity start(Runnable settings) throws Exception {
        launch(settings);
        assertTrue("the core runs the game", waitFor(() -> (NLoadJNI.mwuprklcjao(0, 0, 0) & 0xFFFF) == 0));
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        renderer.onDrawFrame(null);
        return game.get();
    }

    /** Creates the game screen for rom as the main menu starts it, without waiting for the core. */
    void launch(Runnable settings) throws Exception {
        Intent shortcut = new Intent(app, MainActivity.class).putExtra("GAMEPATH", rom.getAbsolutePath());
        main = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            idle(50);
            started = Shadows.shadowOf(main).getNextStartedActivityForResult();
        }
        assertNotNull("the main menu starts the game", started);
        assertEquals(6, started.requestCode);
        EmulatorSettings.activeKeyMap = new int[28];
        Arrays.fill(EmulatorSettings.activeKeyMap, -1);
        EmulatorSettings.disableMapped = false;
        if (settings != null)
            settings.run();
        game = Robolectric.buildActivity(NDSEmuActivity.class, started.intent).setup();
        view = game.get().findViewById(com.selnoto.free.dsemulator.R.id.glview);
        Field f = NDSGlView.class.getDeclaredField("renderer");
        f.setAccessible(true);
        renderer = (NdsRenderer) f.get(view);
    }

    @Override
    protected void after() {
        stop();
    }

    /** Leaves the game as finishing it does, which stops and joins the emulation thread. */
    void stop() {
        if (game != null) {
            game.get().finish();
            game.pause().stop().destroy();
            game = null;
        }
        MainActivity.isQuickLoad = 0;
        MainActivity.isInterRequest = false;
    }

    void frame() {
        renderer.onDrawFrame(null);
    }

    /** Runs the main looper for ms of clock time, letting other threads run meanwhile. */
    void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Draws frames and runs the looper until the condition holds, for at most 5 s. */
    boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean())
                return true;
            if (renderer != null)
                frame();
            idle(20);
        }
        return condition.getAsBoolean();
    }

    static int[] screen(boolean bottom) {
        int[] top = new int[256 * 192], bot = new int[256 * 192];
        NLoadJNI.ghazaxrdnemilgve(top, bot);
        return bottom ? bot : top;
    }

    /** The core stand-in shows DS key bit i as a lit box on the bottom screen. */
    static boolean keyShown(int dsKey) {
        int i = Integer.numberOfTrailingZeros(dsKey);
        return screen(true)[176 * 256 + 16 + i * 20] == 0xFFFFD040;
    }

    /** ...and the touch point as a red cross. */
    static boolean touchShown(int x, int y) {
        return screen(true)[y * 256 + x] == 0xFFFF3030;
    }

    /** True once the core draws a new frame (a bar moves on the top screen each frame). */
    boolean coreRuns() throws InterruptedException {
        int[] a = screen(false);
        return waitFor(() -> !Arrays.equals(a, screen(false)));
    }

    /** True when the core draws no new frame for 150 ms. */
    boolean corePaused() throws InterruptedException {
        int[] a = screen(false);
        idle(150);
        return Arrays.equals(a, screen(false));
    }

    /** A touch sent to the window as the system does: finger ids[i] at xy[2i], xy[2i+1] of the view. */
    void touches(int action, int[] ids, int... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = ids[i];
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i] + at[0];
            c[i].y = xy[2 * i + 1] + at[1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, ids.length, p, c, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        game.get().dispatchTouchEvent(e);
        e.recycle();
    }

    void tap(int x, int y) {
        touches(MotionEvent.ACTION_DOWN, new int[] {0}, x, y);
        touches(MotionEvent.ACTION_UP, new int[] {0}, x, y);
    }

    void key(int keyCode, boolean down) {
        game.get().dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
    }

    File state(int slot) {
        return new File(sys, "savestates/game_" + slot + ".dss");
    }

    static final int FLAGS = 52, FRAME = 68;
    static final int L2 = KeyEvent.KEYCODE_BUTTON_L2, R2 = KeyEvent.KEYCODE_BUTTON_R2;

    /** A little-endian word of the state in slot: FLAGS, the core's session flags, or FRAME. */
    int saved(int slot, int at) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(state(slot), "r")) {
            f.seek(at);
            return Integer.reverseBytes(f.readInt());
        }
    }
}
