/*
 * Starts MainActivity under Robolectric with mounted external storage whose FreeDS folder becomes
 * the system folder, and checks each menu job: first-time installation of that folder, ROM
 * scanning and the stored rom list, save-state choice, continue, options, help, exit, shortcuts,
 * key navigation, low-memory and device warnings, and the offer to move the folder. setUp clears
 * MainActivity's static flags and StateMenu's cached save type so every test begins from the same
 * process state. start joins the threads the activity spawns before anything is checked. save
 * writes minimal .dss files so the save rules can be checked without a running core, and
 * assertGameStarted reads the NDSEmuActivity launch that each game-starting path ends in.
 */
package com.selnoto.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.selnoto.emu.freends.NDSEmuActivity;
import com.selnoto.emu.freends.TestRoms;
import com.selnoto.emu.freends.data.BiosChecker;
import com.selnoto.emu.freends.data.ControlState;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.data.StateHolder;
import com.selnoto.emu.freends.ui.Help;
import com.selnoto.emu.freends.ui.Settings;
import com.selnoto.emu.freends.ui.StateMenu;
import com.selnoto.emu.freends.ui.SystemMigrationActivity;
import com.selnoto.free.dsemulator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The main menu's jobs, each from the start of MainActivity, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private File ext;
    private File sys;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
        sys = new File(ext, "FreeDS");
        // These statics outlive an activity, so each test clears them before starting one.
        MainActivity.isContinueLastGame = false;
        MainActivity.isShowAd4Start = false;
        MainActivity.isChangeGame = false;
        MainActivity.isQuickLoad = 0;
        MainActivity.lowMemShown = false;
        forgetSaveType();
    }

    /** The compatible save type is cached per process; let it follow each test's BIOS files. */
    @After
    public void forgetSaveType() throws Exception {
        Field type = StateMenu.class.getDeclaredField("expectedHeaderType");
        type.setAccessible(true);
        type.setInt(null, -1);
    }

    /** Starts the menu as the launcher (gamePath null) or a shortcut does; waits for the set-up thread. */
    private static MainActivity start(String gamePath) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (gamePath != null)
            intent.putExtra("GAMEPATH", gamePath);
        return startMenu(intent);
    }

    /** Starts the menu with this intent and waits for its start-up thread (the storage set-up). */
    public static MainActivity startMenu(Intent intent) throws InterruptedException {
        // Threads alive before setup are remembered so only the ones the activity starts are
        // joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Thread-"))
                t.join(20000);
        // Runs what those threads posted back to the main looper, such as dialogs shown after
        // set-up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog d) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(shadowOf(d).getTitle());
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a menu button; an ad it shows first is closed on the main looper. */
    private static void press(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> items(AlertDialog d) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = d.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            out.add((String) adapter.getItem(i));
        return out;
    }

    private static void pick(AlertDialog d, String path) {
        int i = items(d).indexOf(path);
        // Fails with the listed paths when the path is absent; otherwise clicks its row as a user
        // would.
        if (i < 0)
            fail(path + " not in " + items(d));
        d.getListView().performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertGameStarted(MainActivity a, String path, int slot) {
        // Returns the oldest start-for-result not yet read, so each call consumes one launch.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NDSEmuActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6, started.requestCode);
        assertEquals(path, started.intent.getStringExtra("GAMEPATH"));
        // 99 is the default so a missing LOADSLOT cannot pass for -1, the value of a plain start.
        assertEquals(slot, started.intent.getIntExtra("LOADSLOT", 99));
    }

    /** A complete save state in the core's .dss layout (stubs/native/ndscore.c) with these BIOS bits. */
    public static File save(File dir, String game, int slot, int bios, long time) throws IOException {
        // A payload of 8 + 8 * 256 * 192 = 393224 bytes after a 68-byte header, 393292 bytes in
        // all, the length StateMenuTest expects from a real save; all but the fields set here stay
        // zero.
        int payload = 8 + 8 * 256 * 192;
        ByteBuffer b = ByteBuffer.allocate(68 + payload).order(ByteOrder.LITTLE_ENDIAN);
        b.put("DSS1".getBytes(StandardCharsets.US_ASCII));
        // Byte 36 holds the flags: BIOS value 3 gives 0x21 | 12 = 0x2D and value 1 gives 0x25; bit
        // 0 is the flag that the size at byte 64 is present.
        b.putInt(36, 0x21 | bios << 2);
        b.putInt(64, payload);
        dir.mkdirs();
        File f = new File(dir, game + "_" + slot + ".dss");
        Files.write(f.toPath(), b.array());
        // The modified time is what the newest-save rules compare.
        f.setLastModified(time);
        return f;
    }

    private Set<String> romList() throws IOException {
        Set<String> out = new HashSet<>();
        // Only lines under the external storage path are kept, so other lines in the file do not
        // enter the comparison.
        for (String line : Files.readAllLines(new File(sys, "romlist.txt").toPath()))
            if (line.startsWith(ext.getPath()))
                out.add(line);
        return out;
    }

    @Test
    public void firstStartInstallsTheSystemFolderAndKeepsUserFilesLater() throws Exception {
        MainActivity a = start(null);
        // With nothing stored, the first start puts the system folder at FreeDS on external
        // storage and fills it from the bundled files.
        assertEquals(sys.getAbsolutePath(), EmulatorSettings.systemPath);
        for (String name : new String[] {"gdb.dat", "game_database.xml", "usrcheat.dat", "config/LC_default.dat",
                "system/freends_bios_arm7.bin", "system/freends_bios_arm9.bin", "freends_bios.zip"})
            assertTrue(name, new File(sys, name).isFile());
        assertTrue(new File(a.getApplicationInfo().dataDir, "eml.dat").isFile());
        for (String name : a.getAssets().list("virtual_controller"))
            assertTrue(name, new File(sys, "virtual_controller/" + name).exists());
        // With both BIOS files installed, checkBiosFlags must report 3.
        assertEquals(3, BiosChecker.checkBiosFlags());
        // The installed default layout is one that the layout reader takes.
        Files.copy(new File(sys, "config/LC_default.dat").toPath(), new File(sys, "config/LC_1.dat").toPath());
        EmulatorSettings.lastGamePath = "/roms/Game.nds";
        StateHolder screens = new StateHolder();
        assertTrue(EmulatorSettings.loadLayoutConfig(1, screens, new ControlState(), false));
        assertTrue(screens.first.width > 0 && screens.showSubScreen);

        // Next start (settings saved as onDestroy does): a stale database is replaced, the user's
        // cheats and layout stay.
        EmulatorSettings.saveSettings(a.getApplicationContext());
        // gdb.dat is made stale while usrcheat.dat and LC_default.dat get user content; after the
        // restart only gdb.dat must match the bundled asset again.
        Files.write(new File(sys, "gdb.dat").toPath(), "OLD DATABASE".getBytes());
        Files.write(new File(sys, "usrcheat.dat").toPath(), "[ABCD]\n".getBytes());
        Files.write(new File(sys, "config/LC_default.dat").toPath(), "mine".getBytes());
        start(null);
        try (InputStream in = a.getAssets().open("gdb.dat")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(sys, "gdb.dat").toPath()));
        }
        assertEquals("[ABCD]\n", new String(Files.readAllBytes(new File(sys, "usrcheat.dat").toPath())));
        assertEquals("mine", new String(Files.readAllBytes(new File(sys, "config/LC_default.dat").toPath())));
    }

    @Test
    public void newGameScansTheStorageAndStartsThePickedRom() throws Exception {
        File roms = new File(ext, "roms");
        File rom = TestRoms.makeNds(roms, "Scanned.nds", "ASCE", "Scanned");
        // ext/roms plus a to g is eight folders below the storage root; TooDeep under h is nine
        // and must be missed.
        File deep = TestRoms.makeNds(new File(roms, "a/b/c/d/e/f/g"), "Deep.NDS", "ADPE", "Deep");
        TestRoms.makeNds(new File(roms, "a/b/c/d/e/f/g/h"), "TooDeep.nds", "ATDE", "TooDeep");
        // A second Scanned.nds in another folder; only one of the two may be listed.
        File copy = TestRoms.makeNds(new File(roms, "copy"), "Scanned.nds", "ASCE", "Scanned");
        // broken.nds has the right extension but is not a ROM, and notes.txt is a 1 KiB file with
        // another extension; neither may be listed.
        Files.write(new File(roms, "broken.nds").toPath(), "not a rom".getBytes());
        Files.write(new File(roms, "notes.txt").toPath(), new byte[0x400]);
        MainActivity a = start(null);

        press(a.findViewById(R.id.button_newgame));
        // With no romlist.txt yet the menu asks first, and OK starts the scan.
        assertEquals("Rom list not found!", title(latest()));
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog list = latest();
        assertTrue(title(list).startsWith("Found "));
        // .nds in any case down to 8 folders deep, one of two same names, only what the core accepts.
        Set<String> found = romList();
        assertEquals(2, found.size());
        assertTrue(found.remove(deep.getPath()));
        // The test does not fix which duplicate is kept, so either path is accepted.
        String picked = found.iterator().next();
        assertTrue(picked.equals(rom.getPath()) || picked.equals(copy.getPath()));

        pick(list, picked);
        // Slot -1 means starting without loading a save.
        assertGameStarted(a, picked, -1);
        assertEquals(picked, EmulatorSettings.lastGamePath);
    }

    @Test
    public void romListIsReadBackRescannedAndChecked() throws Exception {
        File first = TestRoms.makeNds(new File(ext, "roms"), "First.nds", "AFIE", "First");
        MainActivity a = start(null);
        press(a.findViewById(R.id.button_newgame));
        // The first scan writes romlist.txt with First.nds only.
        click(latest(), DialogInterface.BUTTON_POSITIVE);

        File second = TestRoms.makeNds(new File(ext, "roms"), "Second.nds", "ASEE", "Second");
        press(a.findViewById(R.id.button_newgame));
        // The next New Game shows the stored list without scanning, so Second.nds appears only
        // after OK rescans.
        AlertDialog cached = latest();
        assertTrue(items(cached).contains(first.getPath()));
        assertFalse(items(cached).contains(second.getPath()));
        click(cached, DialogInterface.BUTTON_POSITIVE);
        assertTrue(items(latest()).contains(second.getPath()));

        first.delete();
        press(a.findViewById(R.id.button_newgame));
        // First.nds is still in the stored list although its file was deleted.
        pick(latest(), first.getPath());
        assertEquals("NDS Rom not found!", title(latest()));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // After OK, romlist.txt holds only Second.nds.
        assertEquals(new HashSet<>(Arrays.asList(second.getPath())), romList());
    }

    @Test
    public void aRomWithSavesOffersTheSaveStatePicker() throws Exception {
        File rom = TestRoms.makeNds(new File(ext, "roms"), "Saved.nds", "ASVE", "Saved");
        MainActivity a = start(null);
        // Both saves carry BIOS value 3, matching the two BIOS files the first start installs;
        // romlist.txt is written by hand so no scan is needed.
        save(new File(sys, "savestates"), "Saved", 2, 3, 1000000000000L);
        save(new File(sys, "savestates"), "Saved", 8, 3, 1000000001000L);
        Files.write(new File(sys, "romlist.txt").toPath(), (rom.getPath() + "\n").getBytes());

        press(a.findViewById(R.id.button_newgame));
        pick(latest(), rom.getPath());
        assertEquals("Found save state!", title(latest()));
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView rows = picker.findViewById(R.id.sslistView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.save_slot_detail)).getText().toString());
        // Slot 2 shows as "Slot 3" and slot 8 as "Quick-Save"; "Slot 3" comes first although slot
        // 8's file is one second newer.
        assertEquals(Arrays.asList("Slot 3", "Quick-Save"), names);

        // Clicking row 0 starts the game with that row's slot number 2 and closes the picker.
        rows.getAdapter().getView(0, null, rows).performClick();
        assertGameStarted(a, rom.getPath(), 2);
        assertFalse(picker.isShowing());
    }

    @Test
    public void continueIsEnabledByAUsableSaveAndResumesTheNewest() throws Exception {
        File rom = TestRoms.makeNds(new File(ext, "roms"), "Last.nds", "ALAE", "Last");
        MainActivity a = start(null);
        Button cont = a.findViewById(R.id.button_continue);
        assertFalse(cont.isEnabled());

        EmulatorSettings.lastGamePath = rom.getPath();
        save(new File(sys, "savestates"), "Last", 1, 3, 1000000000000L);
        save(new File(sys, "savestates"), "Last", 8, 3, 1000000005000L);
        // Saves made after start only count once the focus change checks again.
        a.onWindowFocusChanged(true);
        assertTrue(cont.isEnabled());
        press(cont);
        // Slot 8's file is 5 s newer than slot 1's.
        assertGameStarted(a, rom.getPath(), 8);
    }

    @Test
    public void latestSaveSlotIsTheNewestUsableOne() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The app's files folder holds no BIOS files, and here saves with BIOS value 0 are the
        // usable ones; setUp's forgetSaveType lets the cached type follow this folder.
        EmulatorSettings.systemPath = dir.getPath();
        File states = new File(dir, "savestates");
        String rom = TestRoms.makeNds(dir, "Rule.nds", "ARUE", "Rule").getPath();
        // With no save files the result is -1.
        assertEquals(-1, MainActivity.findLatestSaveSlot(rom));
        save(states, "Rule", 0, 0, 1000000001000L);
        save(states, "Rule", 3, 0, 1000000003000L);
        assertEquals(3, MainActivity.findLatestSaveSlot(rom));
        save(states, "Rule", 5, 1, 1000000005000L);            // made with other BIOS files
        File cut = save(states, "Rule", 6, 0, 1000000006000L);  // cut short
        // Cut to 1000 bytes, far below the 393292 its size field promises; its time is set again
        // because the write changed it.
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(cut.toPath()), 1000));
        cut.setLastModified(1000000006000L);
        // Slot 9 ties with slot 3 at 3000, so 3 stays the answer, and slots 5 and 6 are newer but
        // unusable.
        save(states, "Rule", 9, 0, 1000000003000L);            // a tie keeps the slot found first
        assertEquals(3, MainActivity.findLatestSaveSlot(rom));
        save(states, "Rule", 9, 0, 1000000007000L);
        save(states, "Rule", 8, 0, 1000000007000L);
        // Slots 8 and 9 tie at the newest time and 9 is expected, so which tied slot wins depends
        // on the order findLatestSaveSlot visits them.
        assertEquals(9, MainActivity.findLatestSaveSlot(rom));
        // A ROM path with no file gives -1.
        assertEquals(-1, MainActivity.findLatestSaveSlot(new File(dir, "Gone.nds").getPath()));
    }

    @Test
    public void optionsHelpAndExit() throws Exception {
        MainActivity a = start(null);
        a.findViewById(R.id.button_options).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started for a result with request code 5, while games use 6.
        assertEquals(5, settings.requestCode);

        a.findViewById(R.id.button_help).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        // Help is built from the captured intent to check its FAQ page and the back button, which
        // returns the animator to its first child.
        Help h = Robolectric.buildActivity(Help.class, help).setup().get();
        h.findViewById(R.id.btn_help_faq).performClick();
        assertTrue(((TextView) h.findViewById(R.id.tw_help)).getText().toString().startsWith("Where do I put my games?"));
        h.findViewById(R.id.btn_help_back).performClick();
        assertEquals(0, ((ViewAnimator) h.findViewById(R.id.help_animator)).getDisplayedChild());

        assertFalse(a.isFinishing());
        a.findViewById(R.id.button_exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shortcutAsksWhetherToResume() throws Exception {
        // With auto-resume off, a shortcut start for a game that has a save must ask instead of
        // loading at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("_FreeDS_", 0).edit()
                .putBoolean("_ShortcutAutoResume", false).commit();
        File rom = TestRoms.makeNds(new File(ext, "roms"), "Short.nds", "ASHE", "Short");
        // The save is written before start so it exists when the shortcut start looks for it.
        save(new File(sys, "savestates"), "Short", 4, 3, 1000000000000L);
        MainActivity a = start(rom.getPath());
        AlertDialog ask = latest();
        assertEquals(a.getString(R.string.str_menu_loadorresume), String.valueOf(shadowOf(ask).getMessage()));
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertGameStarted(a, rom.getPath(), 4);
    }

    private static void key(MainActivity a, int code) {
        // A down and an up event make one key press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int pressed(MainActivity a) {
        // Index of the button drawn as pressed, which marks the menu's current choice, or -1 if
        // none is.
        int[] ids = {R.id.button_continue, R.id.button_newgame, R.id.button_options, R.id.button_exit, R.id.button_rate};
        for (int i = 0; i < ids.length; i++)
            if (a.findViewById(ids[i]).isPressed())
                return i;
        return -1;
    }

    @Test
    public void keysMoveAndClickTheMenu() throws Exception {
        MainActivity a = start(null);
        assertEquals(1, pressed(a));   // a pad counts as found: New Game is preselected, Continue is disabled
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, pressed(a));
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        // Continue, at index 0, is disabled, and moving in either direction passes over it.
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(4, pressed(a));   // past New Game it wraps to the last button
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down from the last button wraps round, past the disabled Continue, to New Game.
        assertEquals(1, pressed(a));
        key(a, KeyEvent.KEYCODE_ENTER);
        // Enter clicks the current choice, New Game, which asks about the missing rom list.
        assertEquals("Rom list not found!", title(latest()));
    }

    @Test
    public void lowMemoryDialogClosesOrStopsWarning() throws Exception {
        MainActivity a = start(null);
        a.onLowMemory();
        assertEquals(a.getString(R.string.str_err_lowmem), String.valueOf(shadowOf(latest()).getMessage()));
        // No turns the warning off and stores that in preferences.
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.getSharedPreferences("_FreeDS_", 0).getBoolean("_LowMemWarningDisabled", false));

        // Both flags are cleared so the next onLowMemory shows the dialog again.
        MainActivity.lowMemShown = false;
        EmulatorSettings.lowMemWarningDisabled = false;
        a.onLowMemory();
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // Yes closes the menu.
        assertTrue(a.isFinishing());
    }

    @Test
    public void systemFolderInAppStorageIsOfferedAMove() throws Exception {
        // A stored system path inside the app's external files folder makes start offer a move.
        String own = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath();
        RuntimeEnvironment.getApplication().getSharedPreferences("_FreeDS_", 0).edit()
                .putString("_SystemPath", own).commit();
        MainActivity a = start(null);
        AlertDialog offer = latest();
        assertEquals(a.getString(R.string.str_menu_movesysfolder), String.valueOf(shadowOf(offer).getMessage()));
        click(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SystemMigrationActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnownDeviceModelIsWarnedOnce() throws Exception {
        // The model string picks the HTC One warning, and firstDeviceInfoShown false lets it show.
        ShadowBuild.setModel("HTC One");
        EmulatorSettings.firstDeviceInfoShown = false;
        MainActivity a = start(null);
        assertEquals(a.getString(R.string.str_dev_htcone), String.valueOf(shadowOf(latest()).getMessage()));
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        EmulatorSettings.saveSettings(a); // as leaving the menu does
        start(null);
        // latest() still returns the first dialog, dismissed by the click; since no newer dialog
        // replaced it, nothing was shown on the second start.
        assertFalse(latest().isShowing());
    }
}
