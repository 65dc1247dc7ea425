/*
 * Robolectric tests of ROM browsing and launch. From MainActivity, Browse runs RomScanActivity
 * (request 17), then IconCacheActivity (19), then RomSelector (2), each started when the previous
 * one returns. RomSelector lists folders and accepted ROMs, walks into folders and back up,
 * switches between all and recent games, and from its detail page finishes with result 4101
 * carrying GAMEPATH and LOADSLOT. MainActivity then shows ContextHelp (8) before the first game
 * only, and then starts NDSEmuActivity with that game and slot. RomSelector keeps its entries and
 * saved state in static fields, so setUp clears them along with reloading EmulatorSettings.
 */
package com.selnoto.emu.freends.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.selnoto.emu.freends.NDSEmuActivity;
import com.selnoto.emu.freends.TestRoms;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;
import com.selnoto.main.MainActivity;
import com.selnoto.main.MainActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RomSelectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File roms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EmulatorSettings.loadSettings(app); // fresh preferences: no recent games, list mode 1
        EmulatorSettings.systemPath = tmp.newFolder("sys").getAbsolutePath();
        // Static list and saved state are cleared so a previous test's folder listing does not
        // carry over.
        RomSelector.setRomEntries(null);
        RomSelector.setSavedState(null);
        // Canonical form has no symlinks or relative parts, so the paths compared below match.
        roms = tmp.newFolder("roms").getCanonicalFile();
    }

    private RomSelector openSelector(File base) {
        // BASEPATH is the folder the selector opens in.
        Intent intent = new Intent(app, RomSelector.class).putExtra("BASEPATH", base.getAbsolutePath());
        return Robolectric.buildActivity(RomSelector.class, intent).setup().get();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.romlist);
    }

    private static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    private static void click(ListView list, int pos) {
        list.performItemClick(row(list, pos), pos, pos);
    }

    private static Bitmap rowIcon(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap();
    }

    private static String names(ListView list) {
        RomListAdapter adapter = (RomListAdapter) list.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            s.append(i > 0 ? "," : "").append(adapter.getFileName(i));
        return s.toString();
    }

    @Test
    public void browseOnTheRomListRunsTheScanThenTheIconCacheThenTheSelector() throws Exception {
        MainActivity main = MainActivityTest.startMenu(new Intent(app, MainActivity.class));
        File ext = android.os.Environment.getExternalStorageDirectory();
        // The scan is expected to find this ROM through romlist.txt and take its folder as the
        // base path.
        File game = TestRoms.makeNds(new File(ext, "Games/NDS"), "alpha.nds", "AAAA", "Alpha Game");
        new File(ext, "FreeDS").mkdirs();
        try (FileWriter w = new FileWriter(new File(ext, "FreeDS/romlist.txt"))) {
            w.write(game.getAbsolutePath() + "\n");
        }
        main.GetRom();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Browse", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work posted by the Browse click, which starts the scan.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadowMain = shadowOf(main);
        ShadowActivity.IntentForResult scan = shadowMain.getNextStartedActivityForResult();
        assertEquals(RomScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(17, scan.requestCode);
        RomScanActivity scanner = Robolectric.buildActivity(RomScanActivity.class, scan.intent).setup().get();
        assertEquals(main.getString(R.string.str_menu_romscan), ((TextView) scanner.findViewById(R.id.tw_drivemsg)).getText().toString());
        // Polls up to 400 times at 10 ms, about 4 seconds, for the scan to finish.
        for (int i = 0; i < 400 && !scanner.isFinishing(); i++)
            Thread.sleep(10);
        assertTrue(scanner.isFinishing());
        // The scan sets the base path to the folder of the ROM listed in romlist.txt.
        assertEquals(game.getParent(), EmulatorSettings.basePath);

        // MainActivity moves on to the icon cache when the scan returns, even with
        // RESULT_CANCELED.
        shadowMain.receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult cache = shadowMain.getNextStartedActivityForResult();
        assertEquals(IconCacheActivity.class.getName(), cache.intent.getComponent().getClassName());
        assertEquals(19, cache.requestCode);
        // Once the icon cache returns, the selector is started in the folder the scan found.
        shadowMain.receiveResult(cache.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult selector = shadowMain.getNextStartedActivityForResult();
        assertEquals(RomSelector.class.getName(), selector.intent.getComponent().getClassName());
        assertEquals(2, selector.requestCode);
        assertEquals(game.getParent(), selector.intent.getStringExtra("BASEPATH"));
    }

    @Test
    public void listsFoldersThenAcceptedRomsEntersFoldersAndGoesUp() throws Exception {
        TestRoms.makeNds(new File(roms, "b_dir"), "inner.nds", "BBBB", "Inner");
        new File(roms, "A_dir").mkdirs();
        TestRoms.makeNds(roms, "alpha.nds", "AAAA", "Alpha Game");
        TestRoms.makeNds(roms, "Zelda.nds", "ZZZZ", "Zelda");
        new FileOutputStream(new File(roms, "notes.txt")).close();
        // A zero-byte .nds file is not accepted as a ROM, and notes.txt is not a ROM, so neither
        // is listed.
        new FileOutputStream(new File(roms, "short.nds")).close();
        RomSelector selector = openSelector(roms);
        ListView list = list(selector);

        // Folders first, then the ROMs the core accepts, by case-sensitive name.
        assertEquals("..,A_dir,b_dir,Zelda.nds,alpha.nds", names(list));
        assertEquals(roms.getAbsolutePath(), ((TextView) selector.findViewById(R.id.rompath_view)).getText().toString());
        // Fresh preferences hold no recent games, so the recent button is disabled.
        assertFalse(selector.findViewById(R.id.btn_rom_recent).isEnabled());
        // The row shows the title read from the ROM, not its file name.
        assertEquals("Zelda", ((TextView) row(list, 3).findViewById(R.id.text)).getText().toString());
        // Row 1 is a folder and shows the 48-pixel folder icon; ROM rows show their own 32-pixel
        // icon.
        assertEquals(48, rowIcon(row(list, 1)).getWidth()); // the folder icon
        Bitmap icon = rowIcon(row(list, 4));
        assertEquals(32, icon.getWidth()); // the ROM's own banner icon
        assertEquals(0xFFFF0000, icon.getPixel(2, 0));

        // Row 2 is b_dir; clicking it enters the folder, updates basePath, and relists with ".."
        // first.
        click(list, 2);
        assertEquals(new File(roms, "b_dir").getAbsolutePath(), EmulatorSettings.basePath);
        assertEquals("..,inner.nds", names(list));
        assertEquals("inner.nds", RomSelector.getRomEntries()[1].fileName);
        // Row 0, "..", goes back up to the parent folder.
        click(list, 0);
        assertEquals(roms.getAbsolutePath(), EmulatorSettings.basePath);
        assertEquals("..,A_dir,b_dir,Zelda.nds,alpha.nds", names(list));

        selector.findViewById(R.id.btn_settings_back_rompick).performClick();
        assertTrue(selector.isFinishing());
        // Leaving by the back button finishes with RESULT_CANCELED and no game.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
    }

    @Test
    public void recentShowsRecentGamesFromAnyFolderAndAllGoesBack() throws Exception {
        File other = TestRoms.makeNds(tmp.newFolder("elsewhere"), "other.nds", "OOOO", "Other Game");
        TestRoms.makeNds(roms, "alpha.nds", "AAAA", "Alpha Game");
        // gone.nds never exists on disk, but it still enters the recent list.
        EmulatorSettings.setCurrentGame(new File(roms, "gone.nds").getAbsolutePath());
        EmulatorSettings.setCurrentGame(other.getAbsolutePath());
        RomSelector selector = openSelector(roms);
        ListView list = list(selector);

        selector.findViewById(R.id.btn_rom_recent).performClick();
        assertEquals(2, EmulatorSettings.lastRomlistType);
        assertEquals(View.VISIBLE, selector.findViewById(R.id.romlist_marker_recent).getVisibility());
        // The recent list puts the later game first and ignores the current folder, and it has no
        // ".." row.
        assertEquals("other.nds,gone.nds", names(list));
        assertEquals(32, rowIcon(row(list, 0)).getWidth());
        // A recent game whose file is missing gets the 48-pixel placeholder icon instead of a ROM
        // icon.
        assertEquals(48, rowIcon(row(list, 1)).getWidth()); // missing file: the DS placeholder
        click(list, 0);
        // Clicking a recent game opens the detail page, child 1 of the animator.
        assertEquals(1, ((ViewAnimator) selector.findViewById(R.id.set_animator_picker)).getDisplayedChild());
        assertEquals("Other Game", ((TextView) selector.findViewById(R.id.game_detail_title)).getText().toString());

        selector.findViewById(R.id.btn_settings_back_romdetail).performClick();
        selector.findViewById(R.id.btn_rom_all).performClick();
        // Going back to all games restores list type 1 and the folder listing.
        assertEquals(1, EmulatorSettings.lastRomlistType);
        assertEquals("..,alpha.nds", names(list));
    }

    private RomSelector openDetail(File game) {
        RomSelector selector = openSelector(game.getParentFile());
        // Row 1 is the first entry after "..", which is the game when it is the only file in its
        // folder.
        click(list(selector), 1);
        return selector;
    }

    private static void assertGame(RomSelector selector, File game, int slot) {
        assertTrue(selector.isFinishing());
        assertEquals(4101, shadowOf(selector).getResultCode());
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals(game.getAbsolutePath(), result.getStringExtra("GAMEPATH"));
        // -99 is the default when LOADSLOT is absent, so a missing extra cannot pass.
        assertEquals(slot, result.getIntExtra("LOADSLOT", -99));
    }

    @Test
    public void detailPageReturnsTheGameWithItsSlot() throws Exception {
        File game = TestRoms.makeNds(roms, "alpha.nds", "AAAA", "Alpha Game");
        // Writes a save state in slot 3 for alpha, which enables Continue and is the slot it
        // resumes.
        MainActivityTest.save(new File(EmulatorSettings.systemPath, "savestates"), "alpha", 3, 0, 1000000000000L);

        RomSelector selector = openDetail(game);
        assertEquals("Alpha Game", ((TextView) selector.findViewById(R.id.game_detail_title)).getText().toString());
        assertNotNull(((ImageView) selector.findViewById(R.id.game_detail_img)).getDrawable());
        assertTrue(selector.findViewById(R.id.rom_continue).isEnabled());
        selector.findViewById(R.id.btn_settings_back_romdetail).performClick();
        assertEquals(0, ((ViewAnimator) selector.findViewById(R.id.set_animator_picker)).getDisplayedChild());
        click(list(selector), 1);
        selector.findViewById(R.id.rom_newgame).performClick();
        // New game returns slot -1.
        assertGame(selector, game, -1);

        selector = openDetail(game);
        selector.findViewById(R.id.rom_continue).performClick();
        assertGame(selector, game, 3);

        selector = openDetail(game);
        selector.findViewById(R.id.rom_loadstate).performClick();
        ShadowActivity.IntentForResult states = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(StateMenu.class.getName(), states.intent.getComponent().getClassName());
        // Load state opens StateMenu with request code 3, for this game, with SAVEMENUTYPE 0.
        assertEquals(3, states.requestCode);
        assertEquals(game.getAbsolutePath(), states.intent.getStringExtra("GAMEPATH"));
        assertEquals(0, states.intent.getIntExtra("SAVEMENUTYPE", -1));
        // A 4102 result from StateMenu carrying slot 3 makes the selector finish with the game and
        // that slot.
        shadowOf(selector).receiveResult(states.intent, 4102, new Intent().putExtra("LOADSLOT", 3));
        assertGame(selector, game, 3);
    }

    @Test
    public void mainActivityStartsTheChosenGameAfterTheFirstGameHelp() throws Exception {
        File game = TestRoms.makeNds(roms, "alpha.nds", "AAAA", "Alpha Game");
        MainActivity main = MainActivityTest.startMenu(new Intent(app, MainActivity.class));
        // With the first-game help not yet shown, the next launch goes through ContextHelp.
        EmulatorSettings.firstGameMenuInfoShown = false;
        ShadowActivity shadowMain = shadowOf(main);
        Intent result = new Intent().putExtra("GAMEPATH", game.getAbsolutePath()).putExtra("LOADSLOT", 2);
        // Reports the icon cache as done, which makes MainActivity start the selector.
        shadowMain.callOnActivityResult(19, Activity.RESULT_CANCELED, null); // the icon cache is done
        Intent selectorIntent = shadowMain.getNextStartedActivityForResult().intent;

        shadowMain.receiveResult(selectorIntent, 4101, result);
        ShadowActivity.IntentForResult help = shadowMain.getNextStartedActivityForResult();
        assertEquals(ContextHelp.class.getName(), help.intent.getComponent().getClassName());
        assertEquals(8, help.requestCode);
        // The chosen game is already stored as the last game before the help screen closes.
        assertEquals(game.getAbsolutePath(), EmulatorSettings.lastGamePath);
        shadowMain.receiveResult(help.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult emu = shadowMain.getNextStartedActivityForResult();
        assertEquals(NDSEmuActivity.class.getName(), emu.intent.getComponent().getClassName());
        assertEquals(game.getAbsolutePath(), emu.intent.getStringExtra("GAMEPATH"));
        // The emulator gets the path and slot from the selector's result.
        assertEquals(2, emu.intent.getIntExtra("LOADSLOT", -99));

        // Later games start at once.
        shadowMain.callOnActivityResult(19, Activity.RESULT_CANCELED, null);
        selectorIntent = shadowMain.getNextStartedActivityForResult().intent;
        shadowMain.receiveResult(selectorIntent, 4101, result);
        emu = shadowMain.getNextStartedActivityForResult();
        assertEquals(NDSEmuActivity.class.getName(), emu.intent.getComponent().getClassName());
    }

    @Test
    public void shortcutBroadcastOpensMainActivityWithTheGame() throws Exception {
        File game = TestRoms.makeNds(roms, "alpha.nds", "AAAA", "Alpha Game");
        RomSelector selector = openDetail(game);
        selector.findViewById(R.id.rom_shortcut).performClick();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The shortcut is the last broadcast sent.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        // The shortcut name is the file name without its .nds extension.
        assertEquals("alpha", broadcast.getStringExtra("android.intent.extra.shortcut.NAME"));
        int size = (int) app.getResources().getDimension(android.R.dimen.app_icon_size);
        // The icon is scaled to the platform's app icon size.
        assertEquals(size, ((Bitmap) broadcast.getParcelableExtra("android.intent.extra.shortcut.ICON")).getWidth());
        Intent shortcut = broadcast.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        assertEquals(MainActivity.class.getName(), shortcut.getComponent().getClassName());
        MainActivity main = MainActivityTest.startMenu(shortcut);
        // Starting MainActivity with the shortcut's intent sets that game as the one to start.
        assertEquals(game.getAbsolutePath(), MainActivity.getStartGamePath(main));
    }
}
