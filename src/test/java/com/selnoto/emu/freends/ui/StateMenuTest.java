/*
 * Drives StateMenu's save and load screens under Robolectric against a live core session that each
 * test starts on its own thread and stops afterwards. start points EmulatorSettings at a temporary
 * system folder and ROM, turns off the confirm prompts and the drive check, clears StateMenu's
 * cached expectedHeaderType, launches the core and leaves it paused, so each screen opened sees a
 * fixed game state. runFrames advances the game between saves so a rewritten file differs from the
 * old one. The helpers open a screen with an intent, fill its slot list, find rows by label and
 * read .dss files by slot number, which is one less than the number in the label. The tests cover
 * saving, overwriting, refusing saves made with other BIOS files, slot order, and the
 * compatibility and completeness checks.
 */
package com.selnoto.emu.freends.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.TestRoms;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** The save and load screens on a game running in the core, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StateMenuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Per-test system folder, ROM path and core thread; the last test replaces game partway
     * through, so stopGame stops whichever thread is current then.
     */
    File sys;
    String rom;
    Thread game;

    @Before
    public void startGame() throws Exception {
        sys = tmp.newFolder("sys");
        // The ROM is named Game.nds, so its save files are savestates/Game_<slot>.dss, the names
        // dss builds.
        rom = TestRoms.makeNds(tmp.newFolder("roms"), "Game.nds", "ABCD", "Game").getAbsolutePath();
        game = start(sys, rom);
    }

    @After
    public void stopGame() throws Exception {
        stop(game);
    }

    /** Starts a session as NDSEmuActivity does, and pauses it as the in-game menu does. */
    static Thread start(File sys, String rom) throws Exception {
        EmulatorSettings.systemPath = sys.getAbsolutePath();
        EmulatorSettings.lastGamePath = rom;
        EmulatorSettings.loadNeedsConfirm = false;
        EmulatorSettings.overwriteNeedsConfirm = false;
        EmulatorSettings.autoCheckDrive = false;
        // Reset to -1 so StateMenu works out the compatible save type again from this session's
        // BIOS files; the last test relies on this after adding a BIOS file and restarting.
        java.lang.reflect.Field bios = StateMenu.class.getDeclaredField("expectedHeaderType");
        bios.setAccessible(true);
        bios.setInt(null, -1);
        // The core call blocks for the whole session, so it runs on its own thread until stop ends
        // it.
        Thread t = new Thread(() -> NLoadJNI.irhwxjiyj(sys.getAbsolutePath(), rom, -1, 0L, 0, false, 0L));
        t.start();
        long end = System.currentTimeMillis() + 5000;
        // Polls every 5 ms until mwuprklcjao(0, 0, 0) masked with 10 is zero, failing the test if
        // that takes more than 5 seconds.
        while ((NLoadJNI.mwuprklcjao(0, 0, 0) & 10) != 0) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // Runs some frames so the first saved state is not the starting one, and leaves the core
        // paused for the screens.
        runFrames();
        return t;
    }

    static void stop(Thread t) throws Exception {
        // Ends the session and waits up to 5 s for the core thread; bvqxhmdtijn(0) comes after the
        // join, as the first step of runFrames does, so a later start does not begin with the
        // paused value 1.
        NLoadJNI.ilwndqxqug();
        t.join(5000);
        NLoadJNI.bvqxhmdtijn(0);
    }

    /** Lets the game run a little, then pauses it. */
    static void runFrames() throws Exception {
        NLoadJNI.bvqxhmdtijn(0);
        Thread.sleep(60);
        NLoadJNI.bvqxhmdtijn(1);
    }

    static StateMenu open(int type, String rom) {
        // SAVEMENUTYPE 1 opens the save screen and 0 the load screen, as the titles and rows
        // checked below show; setup() takes the activity through resume, so its list is built on
        // return.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StateMenu.class)
                .putExtra("GAMEPATH", rom).putExtra("SAVEMENUTYPE", type);
        return Robolectric.buildActivity(StateMenu.class, i).setup().get();
    }

    static ListView list(StateMenu m) {
        ListView l = m.findViewById(R.id.state_list);
        // Robolectric does not lay out the list, so populateItems creates the row views that
        // getChildAt and performItemClick use.
        shadowOf(l).populateItems();
        return l;
    }

    static int find(StateMenu m, String label) {
        // Returns the index of the row whose label matches, or -1; labels are "Slot n" with n one
        // more than the file's slot number, and "Quick-Save" and "Autosave" for slots 8 and 9.
        ListView l = list(m);
        for (int i = 0; i < l.getCount(); i++)
            if (((SaveSlotInfo) l.getItemAtPosition(i)).slotLabel.equals(label))
                return i;
        return -1;
    }

    static View row(StateMenu m, String label) {
        return list(m).getChildAt(find(m, label));
    }

    static void click(StateMenu m, String label) {
        shadowOf(list(m)).performItemClick(find(m, label));
        // Idling the main looper runs what the click posted, such as a dialog, a toast or a list
        // refresh, before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answer(int button) {
        // Presses a button of the newest dialog; the tests pass AlertDialog.BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static File dss(File sys, int slot) {
        return new File(sys, "savestates/Game_" + slot + ".dss");
    }

    static int frameOf(File f) throws Exception {
        // Reads the little-endian int at byte 68, the first four bytes after the 68-byte header;
        // the load test matches it with the "Frames: " line of erzinonjbupum, and the save test
        // uses a change in it to tell a rewritten file from the old one.
        return ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(68);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void saveScreenSavesToANewSlotAndOverwritesWithAndWithoutConfirm() throws Exception {
        // Confirm is on for the overwrite part, yet the first save to the free slot must still not
        // ask.
        EmulatorSettings.overwriteNeedsConfirm = true;
        StateMenu m = open(1, rom);
        assertEquals(str(R.string.str_sm_save), text(m.findViewById(R.id.state_menu_root), R.id.title_statemenu));
        // With no save files the screen holds a single row: the free slot "Slot 1" showing the
        // new-save text.
        assertEquals(1, list(m).getCount());
        assertEquals(str(R.string.str_sm_newsave), text(row(m, "Slot 1"), R.id.save_info));

        click(m, "Slot 1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        File f = dss(sys, 0);
        // A 68-byte header plus a payload of 8 + 8 * 256 * 192 = 393224 bytes, 393292 bytes in
        // all.
        assertEquals(68 + 8 + 8 * 256 * 192, f.length());
        assertEquals(str(R.string.str_sm_saveok), ShadowToast.getTextOfLatestToast());
        View r = row(m, "Slot 1");
        assertNotEquals(str(R.string.str_sm_newsave), text(r, R.id.save_info));
        // %tF formats today as year-month-day, so the row's date must begin with the day of the
        // save.
        assertTrue(text(r, R.id.save_date).startsWith(String.format("%tF", new java.util.Date())));
        // 48 is a quarter of the 192-line screen height.
        assertEquals(48, ((BitmapDrawable) ((ImageView) r.findViewById(R.id.save_img_top)).getDrawable()).getBitmap().getHeight());
        assertFalse(m.isFinishing());

        int saved = frameOf(f);
        // The core advances before the overwrite, so a rewritten file carries a different value at
        // byte 68.
        runFrames();
        click(m, "Slot 1");
        assertEquals(str(R.string.str_ui_overwrite), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Declining the overwrite prompt must leave the file as it was.
        assertEquals(saved, frameOf(f));
        click(m, "Slot 1");
        answer(AlertDialog.BUTTON_POSITIVE);
        // The left argument is read before the assignment, so this compares the old value with the
        // new one and keeps the new one in saved for the last check.
        assertNotEquals(saved, saved = frameOf(f));

        EmulatorSettings.overwriteNeedsConfirm = false;
        // Clears the recorded dialogs so the null check below sees only dialogs shown from here
        // on.
        ShadowAlertDialog.reset();
        runFrames();
        click(m, "Slot 1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotEquals(saved, frameOf(f));
    }

    @Test
    public void savingTheLastFreeSlotLeavesNoNewSaveRow() throws Exception {
        // The test relies on mjyyfodtn(n) leaving a file for slot n; slot 0's file is copied into
        // slots 1 to 6, so slot 7 ("Slot 8") is the first without a file.
        NLoadJNI.mjyyfodtn(0);
        for (int i = 1; i < 7; i++)
            Files.copy(dss(sys, 0).toPath(), dss(sys, i).toPath());
        StateMenu m = open(1, rom);
        // The free row goes first, ahead of the seven saves.
        assertEquals(0, find(m, "Slot 8"));
        click(m, "Slot 8");
        assertTrue(dss(sys, 7).exists());
        // After saving, row "Slot 8" shows save details rather than the new-save text.
        assertNotEquals(str(R.string.str_sm_newsave), text(row(m, "Slot 8"), R.id.save_info));
    }

    @Test
    public void loadScreenRefusesOtherBiosAsksWhenSetAndLoadsTheSlot() throws Exception {
        // Slot 3's file comes from this session; slot 4 gets a copy whose byte 36 is 0x21 | 1 << 2
        // = 0x25, the bits MainActivityTest.save writes for BIOS value 1.
        NLoadJNI.mjyyfodtn(3);
        File s3 = dss(sys, 3);
        byte[] other = Files.readAllBytes(s3.toPath());
        other[36] = 0x21 | 1 << 2; // made with only the alternative ARM7 BIOS file
        Files.write(dss(sys, 4).toPath(), other);
        // The frame report must read 0 here, so the later match with the saved frame count shows
        // that the load changed the state.
        NLoadJNI.kpmihwx();
        assertTrue(NLoadJNI.erzinonjbupum().contains("Frames: 0\n"));

        EmulatorSettings.loadNeedsConfirm = true;
        StateMenu m = open(0, rom);
        // The load screen lists only existing files, "Slot 4" and "Slot 5", with no free row.
        assertEquals(2, list(m).getCount());
        click(m, "Slot 5");
        // The file with other BIOS bits is refused with a toast before any confirm dialog, and the
        // screen stays open.
        assertEquals(str(R.string.str_sm_bioserror), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(m.isFinishing());

        click(m, "Slot 4");
        assertEquals(str(R.string.str_ui_loadconfirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
        // Accepting returns result code 4102 with LOADSLOT holding the file's slot number 3, not
        // the label's 4; the load itself happens in the caller.
        assertEquals(4102, shadowOf(m).getResultCode());
        int slot = shadowOf(m).getResultIntent().getIntExtra("LOADSLOT", -1);
        assertEquals(3, slot);

        NLoadJNI.jmbezgpru(slot); // as MainActivity.RunGameFromAd does once the load goes through
        assertTrue(NLoadJNI.erzinonjbupum().contains("Frames: " + frameOf(s3) + "\n"));
        // Compares the top screen now shown with the one stored in slot 3's file; bottom is filled
        // by both calls but not compared.
        int[] top = new int[256 * 192], bottom = new int[256 * 192], savedTop = new int[256 * 192];
        NLoadJNI.ghazaxrdnemilgve(top, bottom);
        NLoadJNI.xfldmuylxzmmexdnxrvt(s3.getAbsolutePath(), savedTop, bottom);
        assertTrue(Arrays.equals(savedTop, top));
    }

    @Test
    public void slotOrderPutsTheFreeSlotFirstThenNewest() throws Exception {
        NLoadJNI.mjyyfodtn(0);
        // Rounded down to a whole second, so every set time is an exact multiple of 1000 ms.
        long now = System.currentTimeMillis() / 1000 * 1000;
        int[] slots = {0, 2, 8, 9};
        // Ages in seconds: slot 2 is newest, then 8, 9 and 0, while slot 1, the lowest slot
        // without a file, is the free one.
        long[] ages = {3000, 0, 1000, 2000};
        for (int i = 0; i < slots.length; i++) {
            // Slot 0's file already exists from mjyyfodtn(0); the other slots get copies of it.
            if (slots[i] != 0)
                Files.copy(dss(sys, 0).toPath(), dss(sys, slots[i]).toPath());
            dss(sys, slots[i]).setLastModified(now - ages[i] * 1000);
        }
        StateMenu m = open(1, rom);
        // The free "Slot 2" first, then newest first: slot 2 (0 s), Quick-Save slot 8 (1000 s),
        // Autosave slot 9 (2000 s), slot 0 (3000 s).
        String[] order = {"Slot 2", "Slot 3", "Quick-Save", "Autosave", "Slot 1"};
        for (int i = 0; i < order.length; i++)
            assertEquals(i, find(m, order[i]));

        // Empty slots share one time (Drive-only ones have 0); the free one still goes first.
        int[] numbers = {0, 3, 1};
        // By time alone slot 0 (now) would lead and slots 3 and 1 would tie; the comparator is
        // built on m, whose free slot is slot 1, and that slot must come out first.
        SaveSlotInfo[] rows = new SaveSlotInfo[numbers.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new SaveSlotInfo(m);
            rows[i].slotNumber = numbers[i];
            rows[i].timestamp = numbers[i] == 0 ? now : 0;
        }
        Arrays.sort(rows, new SaveSlotComparator(m));
        assertEquals(1, rows[0].slotNumber);
    }

    @Test
    public void compatibleSaveNeedsTheSameBiosFilesAndCompleteFileItsWholePayload() throws Exception {
        NLoadJNI.mjyyfodtn(0);
        File f = dss(sys, 0);
        // Only slot 0 has a file at this point, and a path with no file is not a compatible save.
        assertTrue(StateMenu.slotFileExists(0));
        assertFalse(StateMenu.slotFileExists(1));
        assertTrue(StateMenu.isCompatibleSave(f));
        assertTrue(StateMenu.isSlotValid(0));
        assertFalse(StateMenu.isCompatibleSave(new File(sys, "missing.dss")));
        assertTrue(EmuUtils.isCompleteFile(f));

        // only the alternative ARM7 BIOS file: saves must carry BIOS type 1
        new File(sys, "system").mkdirs();
        new File(sys, "system/freends_bios_arm7.bin").createNewFile();
        stop(game);
        game = start(sys, rom);
        assertFalse(StateMenu.isCompatibleSave(f));
        assertFalse(StateMenu.isSlotValid(0));
        NLoadJNI.mjyyfodtn(1);
        assertTrue(StateMenu.isSlotValid(1));

        byte[] b = Files.readAllBytes(f.toPath());
        File cut = tmp.newFile("cut.dss");
        // With the size-field flag set, a file four bytes short of its stated payload is
        // incomplete.
        Files.write(cut.toPath(), Arrays.copyOf(b, b.length - 4));
        assertFalse(EmuUtils.isCompleteFile(cut));
        b[36] &= ~1; // no size field: any file longer than the header counts as complete
        Files.write(cut.toPath(), Arrays.copyOf(b, b.length - 4));
        assertTrue(EmuUtils.isCompleteFile(cut));
        // A file of just the 68-byte header is not complete even with the size-field flag cleared.
        Files.write(cut.toPath(), Arrays.copyOf(b, 68));
        assertFalse(EmuUtils.isCompleteFile(cut));
    }
}
