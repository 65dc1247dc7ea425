/*
 * Exercises StateMenu's manage mode against a game that is really running: slot list, detail page,
 * copy, delete, play, corrupt files, key navigation and the Google Drive check and download. Each
 * test starts the game through StateMenuTest, which leaves a state file in slot 0; saves clones
 * that file into other slots, and helpers imported from StateMenuTest open the menu, click rows
 * and answer dialogs. State file index n is listed as "Slot n+1". Drive actions are checked by
 * reading the intent StateMenu starts and feeding a result back through the shadow activity. The
 * active key map is a static field, so it is saved before each test and restored after it.
 */
package com.selnoto.emu.freends.ui;

import static com.selnoto.emu.freends.ui.StateMenuTest.answer;
import static com.selnoto.emu.freends.ui.StateMenuTest.click;
import static com.selnoto.emu.freends.ui.StateMenuTest.dss;
import static com.selnoto.emu.freends.ui.StateMenuTest.find;
import static com.selnoto.emu.freends.ui.StateMenuTest.list;
import static com.selnoto.emu.freends.ui.StateMenuTest.open;
import static com.selnoto.emu.freends.ui.StateMenuTest.row;
import static com.selnoto.emu.freends.ui.StateMenuTest.str;
import static com.selnoto.emu.freends.ui.StateMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewAnimator;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The manage screen: detail page, copy, delete, play, corrupt files, keys and the Drive joins. */
@RunWith(RobolectricTestRunner.class)
public class StateMenuManageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Folder holding the state files, made afresh for each test.
     */
    File sys;
    String rom;
    Thread game;
    /**
     * The key map active before the test, put back after it because one test replaces it.
     */
    int[] keyMap;

    @Before
    public void startGame() throws Exception {
        sys = tmp.newFolder("sys");
        // A ROM built in the temporary folder, so no real game file is needed.
        rom = TestRoms.makeNds(tmp.newFolder("roms"), "Game.nds", "ABCD", "Game").getAbsolutePath();
        game = StateMenuTest.start(sys, rom);
        NLoadJNI.mjyyfodtn(0);
        keyMap = EmulatorSettings.activeKeyMap;
    }

    @After
    public void stopGame() throws Exception {
        EmulatorSettings.activeKeyMap = keyMap;
        StateMenuTest.stop(game);
    }

    /**
     * Copies slot 0's state file to each listed index, giving identical states in several slots.
     */
    void saves(int... slots) throws Exception {
        for (int s : slots)
            Files.copy(dss(sys, 0).toPath(), dss(sys, s).toPath());
    }

    static boolean enabled(StateMenu m, int id) {
        return m.findViewById(id).isEnabled();
    }

    static int page(StateMenu m) {
        return ((ViewAnimator) m.findViewById(R.id.state_animator)).getDisplayedChild();
    }

    static int driveBar(StateMenu m) {
        return m.findViewById(R.id.state_drive).getVisibility();
    }

    static void key(StateMenu m, int code) {
        // Only the down event is sent, so StateMenu must act on key down.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void detailPageCopiesAndPlaysASlot() throws Exception {
        // Opened with 2, the menu shows the manage title and the Drive bar on the list page.
        StateMenu m = open(2, rom);
        assertEquals(str(R.string.str_sm_manage), text(m.getWindow().getDecorView(), R.id.title_statemenu));
        assertEquals(View.VISIBLE, driveBar(m));
        click(m, "Slot 1");
        assertEquals(1, page(m));
        assertEquals("Slot 1", text(m.getWindow().getDecorView(), R.id.save_slot_detail));
        assertEquals(text(row(m, "Slot 1"), R.id.save_date), text(m.getWindow().getDecorView(), R.id.save_date_detail));
        // The detail page hides the Drive bar while keeping its space; download stays off for a
        // slot held locally.
        assertEquals(View.INVISIBLE, driveBar(m));
        assertTrue(enabled(m, R.id.btn_state_play) && enabled(m, R.id.btn_state_copy) && enabled(m, R.id.btn_state_delete));
        assertFalse(enabled(m, R.id.btn_state_download));
        ImageView top = m.findViewById(R.id.save_img_top_detail);
        // The top screenshot of the state is shown at 96 pixels high.
        assertEquals(96, ((BitmapDrawable) top.getDrawable()).getBitmap().getHeight());

        // Copy writes to the first free index, 1, byte for byte equal to slot 0.
        click(m.findViewById(R.id.btn_state_copy));
        assertEquals(str(R.string.str_sm_copyok), ShadowToast.getTextOfLatestToast());
        assertTrue(Arrays.equals(Files.readAllBytes(dss(sys, 0).toPath()), Files.readAllBytes(dss(sys, 1).toPath())));
        assertEquals(2, list(m).getCount());
        // The page now shows the copy, which its buttons act on.
        assertEquals("Slot 2", text(m.getWindow().getDecorView(), R.id.save_slot_detail));
        assertEquals(text(row(m, "Slot 2"), R.id.save_date), text(m.getWindow().getDecorView(), R.id.save_date_detail));

        click(m.findViewById(R.id.btn_state_play));
        assertTrue(m.isFinishing());
        // Play finishes with result code 4102 and LOADSLOT 1, the file index of the copy now on
        // the page.
        assertEquals(4102, shadowOf(m).getResultCode());
        assertEquals(1, shadowOf(m).getResultIntent().getIntExtra("LOADSLOT", -1));
    }

    @Test
    public void deleteAndBackKeyReturnToTheListWithTheDriveBar() throws Exception {
        saves(1);
        StateMenu m = open(2, rom);
        click(m, "Slot 2");
        // Back on the detail page returns to the list without finishing the menu.
        key(m, KeyEvent.KEYCODE_BACK);
        assertEquals(0, page(m));
        assertEquals(View.VISIBLE, driveBar(m));
        assertFalse(m.isFinishing());

        click(m, "Slot 2");
        click(m.findViewById(R.id.btn_state_delete));
        assertEquals(str(R.string.str_menu_del_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the positive answer deletes; then the file is gone, a toast shows, the list returns
        // with its Drive bar and the row disappears.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dss(sys, 1).exists());
        assertEquals(str(R.string.str_sm_deleteok), ShadowToast.getTextOfLatestToast());
        assertEquals(0, page(m));
        assertEquals(View.VISIBLE, driveBar(m));
        assertEquals(-1, find(m, "Slot 2"));
    }

    @Test
    public void corruptSlotShowsAsCorruptedAndCanBeDeleted() throws Exception {
        byte[] b = Files.readAllBytes(dss(sys, 0).toPath());
        // Half of a valid state file is listed as corrupted, and clicking it stays on the list and
        // asks to delete.
        Files.write(dss(sys, 2).toPath(), Arrays.copyOf(b, b.length / 2));
        StateMenu m = open(2, rom);
        assertEquals(str(R.string.str_sm_state_corrupted), text(row(m, "Slot 3"), R.id.save_info));
        click(m, "Slot 3");
        assertEquals(0, page(m));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dss(sys, 2).exists());
        assertEquals(-1, find(m, "Slot 3"));
    }

    @Test
    public void keysAndGamepadMoveAndConfirmOnTheDetailPage() throws Exception {
        // Only the entries used here are set: index 2 confirms, 3 goes back, 12 and 14 step
        // between buttons; the rest stay 0.
        int[] map = new int[21];
        map[2] = KeyEvent.KEYCODE_BUTTON_A;
        map[3] = KeyEvent.KEYCODE_BUTTON_B;
        map[12] = KeyEvent.KEYCODE_BUTTON_L1;
        map[14] = KeyEvent.KEYCODE_BUTTON_R1;
        EmulatorSettings.activeKeyMap = map;
        StateMenu m = open(2, rom);
        click(m, "Slot 1");
        key(m, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(m.findViewById(R.id.btn_state_play).isPressed());
        key(m, KeyEvent.KEYCODE_BUTTON_R1);
        assertTrue(m.findViewById(R.id.btn_state_copy).isPressed());
        assertFalse(m.findViewById(R.id.btn_state_play).isPressed());
        key(m, KeyEvent.KEYCODE_BUTTON_A);
        assertTrue(dss(sys, 1).exists());
        key(m, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals(0, page(m));

        click(m, "Slot 2");
        key(m, KeyEvent.KEYCODE_BUTTON_L1);
        assertTrue(m.findViewById(R.id.btn_state_play).isPressed());
        // Enter confirms too, though it is not in the map.
        key(m, KeyEvent.KEYCODE_ENTER);
        assertEquals(4102, shadowOf(m).getResultCode());
        assertEquals(1, shadowOf(m).getResultIntent().getIntExtra("LOADSLOT", -1));
    }

    @Test
    public void aFullSetRefusesCopyUntilASlotIsDeleted() throws Exception {
        // Indexes 0 to 6 are filled, so one copy takes index 7 and the next finds no room and
        // shows the slot error.
        saves(1, 2, 3, 4, 5, 6);
        StateMenu m = open(2, rom);
        click(m, "Slot 1");
        click(m.findViewById(R.id.btn_state_copy));
        assertTrue(dss(sys, 7).exists());
        click(m.findViewById(R.id.btn_state_copy));
        assertEquals(str(R.string.str_sm_sloterror), ShadowToast.getTextOfLatestToast());

        // Delete acts on the copy at index 7, which freed the room for the next copy.
        click(m.findViewById(R.id.btn_state_delete));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dss(sys, 7).exists());
        click(m, "Slot 4");
        click(m.findViewById(R.id.btn_state_copy));
        assertEquals(str(R.string.str_sm_copyok), ShadowToast.getTextOfLatestToast());
        assertTrue(dss(sys, 7).exists());
    }

    @Test
    public void driveCheckAndDownloadFillTheFreeSlot() throws Exception {
        // Only index 1 exists locally, so slot 0 is empty.
        saves(1);
        dss(sys, 0).delete();
        StateMenu m = open(2, rom);
        ShadowActivity sm = shadowOf(m);
        // The check starts Drive with DRIVEACTION 11 and the ROM's file name; result 4108 with
        // AVAILSLOTS marks indexes 0 and 1 as on Drive.
        click(m.findViewById(R.id.btn_state_driveupdate));
        ShadowActivity.IntentForResult check = sm.getNextStartedActivityForResult();
        assertEquals(11, check.intent.getIntExtra("DRIVEACTION", 0));
        assertEquals("Game.nds", check.intent.getStringExtra("GAMENAME"));
        boolean[] avail = new boolean[10];
        avail[0] = avail[1] = true;
        sm.receiveResult(check.intent, 4108, new Intent().putExtra("AVAILSLOTS", avail));
        assertEquals(str(R.string.str_sm_empty), text(row(m, "Slot 1"), R.id.save_date));

        // For a slot held only on Drive, download is enabled while play and upload are not.
        click(m, "Slot 1");
        assertTrue(enabled(m, R.id.btn_state_download));
        assertFalse(enabled(m, R.id.btn_state_play) || enabled(m, R.id.btn_state_upload));
        click(m.findViewById(R.id.btn_state_download));
        ShadowActivity.IntentForResult download = sm.getNextStartedActivityForResult();
        assertEquals(10, download.requestCode);
        // Download hands over the local path of index 0 to write; result 4110 makes the page
        // reload the file that is now there.
        File got = new File(download.intent.getStringExtra("SLOTPATH"));
        assertEquals(dss(sys, 0).getCanonicalPath(), got.getCanonicalPath());
        Files.copy(dss(sys, 1).toPath(), got.toPath());
        sm.receiveResult(download.intent, 4110, null);
        assertTrue(enabled(m, R.id.btn_state_play));
        assertTrue(text(m.getWindow().getDecorView(), R.id.save_info_detail).startsWith("Played: "));
        assertEquals(2, list(m).getCount());

        // After the download, indexes 0 and 1 are taken, so the copy goes to index 2.
        click(m.findViewById(R.id.btn_state_copy));
        assertTrue(dss(sys, 2).exists());
    }
}
