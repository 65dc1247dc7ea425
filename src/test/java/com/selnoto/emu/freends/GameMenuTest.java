/*
 * Robolectric tests that drive the in-game menu activity the way a player would. Each test starts
 * a game through the GameSession rule and opens the menu with the Menu key. It then clicks menu
 * entries and checks one of three things: the activity the menu starts for a result, the result
 * code it finishes with, or the effect on the running core once close hands that result back to
 * the game. openMenu keeps the menu intent in a field, so open must run before started, close or
 * any rebuild of the menu. Core effects are read from quick saves to slot 8, which the tests
 * trigger by pressing L2.
 */
package com.selnoto.emu.freends;

import static com.selnoto.emu.freends.GameSession.FRAME;
import static com.selnoto.emu.freends.GameSession.FLAGS;
import static com.selnoto.emu.freends.GameSession.L2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.ui.Cheats;
import com.selnoto.emu.freends.ui.Customizer;
import com.selnoto.emu.freends.ui.GameMenu;
import com.selnoto.emu.freends.ui.Settings;
import com.selnoto.emu.freends.ui.StateMenu;
import com.selnoto.free.dsemulator.R;
import com.selnoto.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    /**
     * Before each test the rule prepares storage and a ROM; after each test it stops the game.
     */
    @Rule public final GameSession s = new GameSession();
    /**
     * The intent the game used to start the latest menu. Rebuilding a menu from it skips another
     * Menu key press, and receiveResult matches results against it.
     */
    private Intent menuIntent;

    /** Starts the game and opens its menu with the Menu key, as a player does. */
    private GameMenu open(Runnable settings) throws Exception {
        s.start(() -> {
            // Key-map entry 18 on L2 writes a quick save to slot 8. With the confirmation off, a
            // later save overwrites that slot without a dialog.
            EmulatorSettings.activeKeyMap[18] = L2;
            EmulatorSettings.overwriteNeedsConfirm = false;
            if (settings != null)
                settings.run();
        });
        // The Menu key is pressed only after a second, because the game ignores the menu within
        // its first second.
        s.idle(1000);
        return openMenu();
    }

    private GameMenu openMenu() throws InterruptedException {
        s.key(KeyEvent.KEYCODE_MENU, true);
        s.idle(50);
        // The game starts the menu for a result, and the shadow's queue of started activities
        // hands back its intent.
        menuIntent = Shadows.shadowOf(s.game.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GameMenu.class, menuIntent).setup().get();
    }

    /** Hands the menu's result back to the game, as the system does when the menu closes. */
    private void close(GameMenu menu) {
        ShadowActivity m = Shadows.shadowOf(menu);
        // The result code and intent are only final once the menu has finished, so close insists
        // on that.
        assertTrue(menu.isFinishing());
        // Delivers the menu's result to the game's onActivityResult, matched by the same intent
        // that started the menu.
        Shadows.shadowOf(s.game.get()).receiveResult(menuIntent, m.getResultCode(), m.getResultIntent());
    }

    private void click(GameMenu menu, int id) {
        menu.findViewById(id).performClick();
    }

    private Intent started(GameMenu menu, int requestCode) {
        ShadowActivity.IntentForResult r = Shadows.shadowOf(menu).getNextStartedActivityForResult();
        // The tests check request code 3 for the state menu, 15 for cheats, 5 for settings and 16
        // for the customizer.
        assertEquals(requestCode, r.requestCode);
        return r.intent;
    }

    @Test
    public void backAndResetReturnToTheGame() throws Exception {
        GameMenu menu = open(null);
        // The core stops drawing frames while the menu is in front.
        assertTrue(s.corePaused());
        click(menu, R.id.btn_gm_back);
        // Back finishes the menu with result 4103, which makes the game resume its core.
        assertEquals(4103, Shadows.shadowOf(menu).getResultCode());
        close(menu);
        assertTrue(s.coreRuns());

        // Reset asks first; Yes restarts the game, which then goes on from its first frames.
        s.idle(500);
        // A second menu built from the same intent, without pressing Menu again.
        menu = Robolectric.buildActivity(GameMenu.class, menuIntent).setup().get();
        click(menu, R.id.btn_gm_reset);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.str_menu_reset_confirm), Shadows.shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        s.idle(20);
        close(menu);
        s.key(L2, true);
        // The game has run well over a second by now, so a saved frame under 15 can only come from
        // a restart.
        assertTrue(s.saved(8, FRAME) < 15);
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        GameMenu menu = open(null);
        // The menu enables Load only when a state exists. The L2 quick save below creates one, so
        // the rebuilt menu enables it.
        assertFalse("no state to load yet", menu.findViewById(R.id.btn_gm_loadstate).isEnabled());
        s.key(L2, true);
        menu = Robolectric.buildActivity(GameMenu.class, menuIntent).setup().get();
        int[] stateButtons = {R.id.btn_gm_loadstate, R.id.btn_gm_savestate, R.id.btn_gm_managestate};
        // Each of the three state buttons opens StateMenu with request code 3, passing its own
        // index (0, 1 or 2) as SAVEMENUTYPE.
        for (int type = 0; type < 3; type++) {
            click(menu, stateButtons[type]);
            Intent i = started(menu, 3);
            assertEquals(StateMenu.class.getName(), i.getComponent().getClassName());
            assertEquals(EmulatorSettings.lastGamePath, i.getStringExtra("GAMEPATH"));
            assertEquals(type, i.getIntExtra("SAVEMENUTYPE", -1));
        }
        click(menu, R.id.btn_gm_cheats);
        assertEquals(Cheats.class.getName(), started(menu, 15).getComponent().getClassName());
        click(menu, R.id.btn_gm_settings);
        Intent settings = started(menu, 5);
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        // Back from the settings, the options are saved and handed to the core (bit 31: sound).
        EmulatorSettings.soundEnabled = false;
        Shadows.shadowOf(menu).receiveResult(settings, 0, null);
        assertFalse(s.app.getSharedPreferences("_FreeDS_", 0).getBoolean("_SoundEnabled", true));
        s.key(L2, true);
        // Bit 31 of the saved flags word is clear, because sound was switched off.
        assertEquals(0, s.saved(8, FLAGS) & 0x80000000);
        click(menu, R.id.btn_gm_help);
        assertEquals("market://details?id=com.selnoto.free.dsemulator",
                Shadows.shadowOf(menu).getNextStartedActivity().getDataString());

        click(menu, R.id.btn_gm_layout);
        ListView layouts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The layout dialog lists five layouts. Picking item 2 opens the customizer with that
        // index as LAYOUT.
        assertEquals(5, layouts.getCount());
        Shadows.shadowOf(layouts).performItemClick(2);
        Intent customizer = started(menu, 16);
        assertEquals(Customizer.class.getName(), customizer.getComponent().getClassName());
        assertEquals(2, customizer.getIntExtra("LAYOUT", -1));
    }

    @Test
    public void stateChosenInTheStateMenuIsLoadedWhenTheGameGoesOn() throws Exception {
        s.start(() -> {
            EmulatorSettings.activeKeyMap[18] = L2;
            EmulatorSettings.overwriteNeedsConfirm = false;
        });
        s.key(L2, true);
        int saved = s.saved(8, FRAME);
        s.idle(1000);
        GameMenu menu = openMenu();
        click(menu, R.id.btn_gm_loadstate);
        Intent stateMenu = started(menu, 3);
        // The state menu answers 4102 with slot 8, and the menu passes that on to the game when
        // close delivers its result.
        Shadows.shadowOf(menu).receiveResult(stateMenu, 4102, new Intent().putExtra("LOADSLOT", 8));
        close(menu);
        // The main menu loads it once its ad is shown and closed.
        assertTrue(s.waitFor(() -> MainActivity.isQuickLoad == 0));
        s.key(L2, true);
        // Over a second has run since the save, so a frame within 20 of the saved one shows the
        // state was loaded.
        assertTrue(s.saved(8, FRAME) - saved < 20);
    }

    @Test
    public void layoutTilesMarkAndApplyTheLayout() throws Exception {
        GameMenu menu = open(null);
        int[] tiles = {R.id.gm_layout_ls11, R.id.gm_layout_lsx1, R.id.gm_layout_p11, R.id.gm_layout_lsas, R.id.gm_layout_lsfs};
        int[] markers = {R.id.gm_layout_marker_ls11, R.id.gm_layout_marker_lsx1, R.id.gm_layout_marker_p11,
                R.id.gm_layout_marker_lsas, R.id.gm_layout_marker_lsfs};
        // The loop counts down from 4. The saved layout starts at 0 and each pass leaves the
        // previous one selected, so every marker checked before its click belongs to a layout that
        // is not selected.
        for (int layout = 4; layout >= 0; layout--) {
            assertEquals(View.INVISIBLE, menu.findViewById(markers[layout]).getVisibility());
            click(menu, tiles[layout]);
            // A tile click finishes the menu with 4098 and saves the layout straight away.
            assertEquals(4098, Shadows.shadowOf(menu).getResultCode());
            assertEquals(layout, EmulatorSettings.getScreenLayout(s.app));
            // A rebuilt menu reads the saved layout, so the clicked tile's marker is now shown.
            menu = Robolectric.buildActivity(GameMenu.class, menuIntent).setup().get();
            assertEquals(View.VISIBLE, menu.findViewById(markers[layout]).getVisibility());
        }
        click(menu, tiles[3]);
        close(menu);
        // The view takes the new layout on its next drawn frame, so one frame is drawn before
        // reading it.
        s.frame();
        assertEquals(3, NDSGlView.screenLayoutValueOf(s.view));
        assertTrue(s.coreRuns());
    }

    @Test
    public void exitLeavesTheGameAndTheApp() throws Exception {
        GameMenu menu = open(null);
        click(menu, R.id.btn_gm_exit);
        assertEquals(4105, Shadows.shadowOf(menu).getResultCode());
        close(menu);
        NDSEmuActivity game = s.game.get();
        assertTrue(game.isFinishing());
        assertEquals(4105, Shadows.shadowOf(game).getResultCode());
        // The main menu gets the game's 4105 in turn and finishes as well.
        Shadows.shadowOf(s.main).receiveResult(game.getIntent(), 4105, null);
        assertTrue(s.main.isFinishing());
    }

    @Test
    public void changeGameLeavesTheGameForTheRomList() throws Exception {
        GameMenu menu = open(null);
        // A second ROM for the rescan to find, so the list reports one ROM.
        TestRoms.makeNds(new File(Environment.getExternalStorageDirectory(), "roms"), "Next.nds", "ANXE", "Next");
        click(menu, R.id.btn_gm_changegame);
        assertTrue(menu.isFinishing());
        assertTrue(s.game.get().isFinishing());
        // The system re-creates the main menu; once its ad is loaded and closed, the ROM list opens.
        s.idle(200);
        // The main menu was created again, so the static mContext no longer points at the first
        // instance.
        assertNotSame(s.main, MainActivity.mContext);
        assertFalse(MainActivity.isChangeGame);
        AlertDialog scan = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rom list not found!", Shadows.shadowOf(scan).getTitle());
        scan.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        s.idle(50);
        assertEquals("Found 1 rom(s)", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }
}
