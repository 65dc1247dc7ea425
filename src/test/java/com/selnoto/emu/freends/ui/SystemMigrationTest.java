/*
 * Checks SystemMigrationActivity, which copies the system folder named by
 * EmulatorSettings.systemPath to FreeDS on external storage and switches to it. setUp fills an old
 * folder with a 300-byte gdb.dat at its root and config/LC_default.dat holding "layout" in a
 * subfolder, so the copy has to descend into folders. migrate opens the activity, answers its
 * delete-the-old-folder question with the given button, waits for the activity to finish and then
 * flushes the main looper. A yes must copy, empty the old folder, store the new path in settings
 * and preferences and show progress; a no must copy and keep the old files while still switching
 * the path.
 */
package com.selnoto.emu.freends.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SystemMigrationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File old;
    private File target;

    @Before
    public void setUp() throws Exception {
        // Storage is reported as mounted, as on a device with external storage present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        old = tmp.newFolder("old");
        new File(old, "config").mkdirs();
        // The size and contents written here are what the checks compare in the target afterwards.
        Files.write(new File(old, "gdb.dat").toPath(), new byte[300]);
        Files.write(new File(old, "config/LC_default.dat").toPath(), "layout".getBytes());
        EmulatorSettings.systemPath = old.getAbsolutePath();
        // The folder the activity is expected to copy into and switch to.
        target = new File(Environment.getExternalStorageDirectory(), "FreeDS");
    }

    /** Opens the screen as the main menu's move offer does, answers its question and waits. */
    private SystemMigrationActivity migrate(int button) throws InterruptedException {
        SystemMigrationActivity activity = Robolectric.buildActivity(SystemMigrationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SystemMigrationActivity.class)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.str_menu_delsysfolder), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 400 × 10 ms = 4 s for the activity to finish after the answer; the assertion
        // fails the test if it has not.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++)
            Thread.sleep(10);
        assertTrue(activity.isFinishing());
        // Runs anything posted to the main looper while waiting, such as the result toast, before
        // the checks read it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void yesCopiesWithProgressDeletesTheOldContentsAndSavesThePath() throws Exception {
        SystemMigrationActivity activity = migrate(AlertDialog.BUTTON_POSITIVE);

        assertArrayEquals("layout".getBytes(), Files.readAllBytes(new File(target, "config/LC_default.dat").toPath()));
        assertEquals(300, new File(target, "gdb.dat").length());
        // The old folder itself stays, but with nothing left in it.
        assertEquals(0, old.list().length);
        assertEquals(target.getAbsolutePath(), EmulatorSettings.systemPath);
        assertEquals(target.getAbsolutePath(), activity.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE)
                .getString("_SystemPath", null));
        assertEquals(activity.getString(R.string.str_cpy_success), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.str_sys_deletesysfolder),
                ((TextView) activity.findViewById(R.id.tw_migratemsg)).getText().toString());
        // Both copied files end in .dat, so the status line shows one of them, and the progress
        // bar has moved past zero.
        assertTrue(((TextView) activity.findViewById(R.id.tw_migratestatus)).getText().toString().endsWith(".dat"));
        assertTrue(((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress() > 0);
    }

    @Test
    public void noCopiesAndKeepsTheOldContents() throws Exception {
        migrate(AlertDialog.BUTTON_NEGATIVE);

        // The copy is made and the path switched even though the old layout file stays in place.
        assertEquals(300, new File(target, "gdb.dat").length());
        assertTrue(new File(old, "config/LC_default.dat").exists());
        assertEquals(target.getAbsolutePath(), EmulatorSettings.systemPath);
    }
}
