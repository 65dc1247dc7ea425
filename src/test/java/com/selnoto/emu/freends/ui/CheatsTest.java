/*
 * Drives the Cheats activity against a running game and checks what the list shows, what reaches
 * the core and what is written back to usrcheat.dat. openCheats writes a cheat file with a section
 * for game code ABCD and one for WXYZ, builds a ROM carrying ABCD, starts the game and only then
 * the activity. Tests read rows by flat position through item, tap and name. They check cheat and
 * folder states through NLoadJNI calls, which take indexes in file order. stopGame ends the game
 * thread after each test.
 */
package com.selnoto.emu.freends.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.TestRoms;
import com.selnoto.free.dsemulator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The cheat screen on a running game whose cheats come from usrcheat.dat through the core. */
@RunWith(RobolectricTestRunner.class)
public class CheatsTest {

    /**
     * A fresh folder per test holds sys and roms, so every test starts from the same usrcheat.dat.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File dat;
    Thread game;
    ActivityController<Cheats> screen;
    Cheats c;
    ExpandableListView elv;

    @Before
    public void openCheats() throws Exception {
        File sys = tmp.newFolder("sys");
        dat = new File(sys, "usrcheat.dat");
        // Under [ABCD], Loose comes before any folder. Money is written 0|0 and Powers 1|1, and
        // the tests expect Money closed and pick-one and Powers open and pick-any. The [WXYZ]
        // section belongs to another game and must survive the save untouched.
        Files.write(dat.toPath(), ("[ABCD]\n"
                + "cheat|Loose|no folder|0|0200 0001\n"
                + "folder|Money|pick one|0|0\n"
                + "cheat|Max|999|1|0200 0002\n"
                + "cheat|None|0|0|0200 0003\n"
                + "cheat|Half|500|1|0200 0004\n"
                + "folder|Powers|any|1|1\n"
                + "cheat|Fly||0|0200 0005\n"
                + "cheat|Run||0|0200 0006\n"
                + "[WXYZ]\n"
                + "folder|Other|game|1|1\n").getBytes(StandardCharsets.UTF_8));
        // The game code ABCD matches the first section, so only its cheats load.
        String rom = TestRoms.makeNds(tmp.newFolder("roms"), "Game.nds", "ABCD", "Game").getAbsolutePath();
        game = StateMenuTest.start(sys, rom);
        screen = Robolectric.buildActivity(Cheats.class).setup();
        c = screen.get();
        elv = c.findViewById(R.id.cheatpicker);
    }

    @After
    public void stopGame() throws Exception {
        StateMenuTest.stop(game);
    }

    View item(int flatPos) {
        // Child views exist only once the shadow populates them, so every lookup repopulates
        // first. Flat positions count folder and cheat rows together.
        shadowOf(elv).populateItems();
        return elv.getChildAt(flatPos);
    }

    void tap(int flatPos) {
        shadowOf(elv).populateItems();
        shadowOf(elv).performItemClick(flatPos);
        // Idling the main looper runs the work the click posts, such as a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String name(int flatPos, int id) {
        return ((TextView) item(flatPos).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheGamesFoldersAndCheats() {
        // Money (closed), Powers (open: Fly, Run), the assorted folder (closed)
        assertEquals(5, elv.getCount());
        assertEquals("Money", name(0, R.id.tw_cheatfolder));
        // Money's note gains the single-choice text after " - ", while Powers' note stays as
        // written.
        assertEquals("pick one - " + c.getString(R.string.str_gm_cheats_single), name(0, R.id.tw_cheatfoldernote));
        assertEquals("Powers", name(1, R.id.tw_cheatfolder));
        assertEquals("any", name(1, R.id.tw_cheatfoldernote));
        assertEquals("Fly", name(2, R.id.tw_cheatname));
        assertEquals("Run", name(3, R.id.tw_cheatname));
        // The last row gathers cheats outside any folder, here Loose, and opening it puts Loose at
        // position 5.
        assertEquals(c.getString(R.string.str_gm_cheats_assorted), name(4, R.id.tw_cheatfolder));
        tap(4);
        assertEquals("Loose", name(5, R.id.tw_cheatname));
    }

    @Test
    public void folderOpensAndCloses() {
        tap(0);
        assertTrue(elv.isGroupExpanded(0));
        // The core's state for folder 0 follows the list: true while Money is open, false once it
        // is closed.
        assertTrue(NLoadJNI.tlmpkdphxzrywbefrgstab(0));
        assertEquals("Max", name(1, R.id.tw_cheatname));
        tap(0);
        assertFalse(elv.isGroupExpanded(0));
        assertFalse(NLoadJNI.tlmpkdphxzrywbefrgstab(0));
    }

    @Test
    public void cheatTogglesOneAtATimeInASingleChoiceFolder() {
        tap(0); // Money: Max 1, None 2, Half 3; Powers 4: Fly 5, Run 6
        tap(2);
        // Max and Half were both on. Choosing None in the pick-one folder switches both off, and
        // the toast reports it.
        assertEquals(c.getString(R.string.str_gm_cheats_ondisabled), ShadowToast.getTextOfLatestToast());
        assertTrue(NLoadJNI.bggoodpqstngdnu(2));
        assertFalse(NLoadJNI.bggoodpqstngdnu(1) || NLoadJNI.bggoodpqstngdnu(3));
        ShadowToast.reset();
        tap(3);
        assertNull(ShadowToast.getTextOfLatestToast()); // one cheat switched off: no toast
        assertFalse(NLoadJNI.bggoodpqstngdnu(2));
        assertTrue(NLoadJNI.bggoodpqstngdnu(3));

        tap(5);
        tap(6);
        // Powers allows any number, so Fly and Run (cheats 4 and 5) can be on together.
        assertTrue(NLoadJNI.bggoodpqstngdnu(4) && NLoadJNI.bggoodpqstngdnu(5));
        tap(6);
        assertFalse(NLoadJNI.bggoodpqstngdnu(5));
    }

    @Test
    public void deselectAllAndLeavingCommitToTheCore() throws Exception {
        c.findViewById(R.id.btn_cheats_deselect_all).performClick();
        // Every index below etazgniqrbizx() is checked.
        for (int i = 0; i < NLoadJNI.etazgniqrbizx(); i++)
            assertFalse(NLoadJNI.bggoodpqstngdnu(i));
        assertEquals(3, elv.getCount()); // rebuilt with every folder closed
        // With all folders closed, position 1 is Powers and position 3 is Run under it.
        tap(1);
        tap(3);
        assertTrue(NLoadJNI.bggoodpqstngdnu(5));

        c.findViewById(R.id.btn_cheats_back).performClick();
        assertTrue(c.isFinishing());
        // The file is read only after the activity has been paused, stopped and destroyed.
        screen.pause().stop().destroy();
        String s = new String(Files.readAllBytes(dat.toPath()), StandardCharsets.UTF_8);
        // Max is written back as off and Run as on, and the folder lines keep their own flags.
        assertTrue(s, s.contains("folder|Money|pick one|0|0\ncheat|Max|999|0|0200 0002\n"));
        assertTrue(s, s.contains("folder|Powers|any|1|1\ncheat|Fly||0|0200 0005\ncheat|Run||1|0200 0006\n"));
        assertTrue(s, s.contains("[WXYZ]\nfolder|Other|game|1|1\n"));
    }
}
