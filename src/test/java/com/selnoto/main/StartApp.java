/*
 * Launches MainActivity under Robolectric from a JUnit entry point and reports what ends up on
 * screen. start() builds the launch intent, adds a GAMEPATH extra when the rom property is set,
 * and advances the main looper so that posted work runs. If the activity has started another
 * activity, that activity is built from the recorded intent and becomes the one reported.
 * printTexts walks a view tree depth first, and the reported decor view is then drawn into a PNG
 * under target.
 */
package com.selnoto.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (not a test): does the host's part and no more. It launches MainActivity as
 * the launcher does, or with a ROM path as a home-screen shortcut does, lets the main looper run,
 * prints the texts on screen, dialogs included, and writes a screenshot.
 *
 *   mvn -q test -Dtest=StartApp [-Drom=/path/to/game.nds]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A device's shared storage is mounted; Robolectric starts with it removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The Drive server stand-in, for the save-state screen's Drive backup.
        System.setProperty("drive.rootUrl",
                filestore.FileStoreServer.start(new File("target/drive")).rootUrl());
        // An empty -Drom value counts as absent, so the launch then matches the launcher's launch,
        // with no GAMEPATH extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String rom = System.getProperty("rom");
        if (rom != null && !rom.isEmpty())
            intent.putExtra("GAMEPATH", rom);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Each of the twenty rounds moves the looper clock 100 ms and then sleeps 50 ms of real
        // time, about 2 s of simulated time in all, so background threads can run between rounds.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Activity shown = activity;
        // Robolectric records startActivity calls instead of launching them; peek reads the next
        // recorded intent without consuming it.
        Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("Started: " + next.getComponent().getClassName());
            Class<?> cls = Class.forName(next.getComponent().getClassName());
            // A class that is not an Activity cannot be built, so the first activity stays the one
            // reported.
            if (Activity.class.isAssignableFrom(cls)) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> ac = (Class<? extends Activity>) cls;
                shown = Robolectric.buildActivity(ac, next).setup().get();
                // The started activity gets another second of looper time to settle before its
                // screen is read.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
        }
        System.out.println("== " + shown.getClass().getSimpleName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // Only the most recent dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        File out = new File("target/start.png");
        out.getParentFile().mkdirs();
        // A decor view that was never laid out reports zero, so the screenshot falls back to 480
        // by 800 and lays the view out at exactly that size before drawing.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream o = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View v) {
        // An invisible or gone view hides its whole subtree, so the walk stops at it.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // A TextView with empty or null text prints nothing.
            if (t != null && t.length() > 0)
                System.out.println("  " + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                printTexts(g.getChildAt(i));
        }
    }
}
