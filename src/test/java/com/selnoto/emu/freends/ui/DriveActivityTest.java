/*
 * Robolectric tests that drive Drive backup of save states end to end, from StateMenu's manage
 * page through DriveActivity and back, against a local FileStoreServer whose root URL is published
 * in the drive.rootUrl system property. Each test gets a fresh server, system folder and
 * savestates folder, and a Google account registered with the shadow AccountManager. The helper
 * tap opens a slot's detail page and presses one of its buttons. The helper drive then runs the
 * DriveActivity the menu asked for, answers its account picker when needed, waits for it to
 * finish, and hands its result back to the menu. EmulatorSettings is static, so setUp resets the
 * fields these tests depend on.
 */
package com.selnoto.emu.freends.ui;

import static com.selnoto.emu.freends.ui.StateMenuTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.nio.file.Files;

import filestore.FileStoreServer;

/** Drive backup of save states, from StateMenu's manage page to the Drive replacement and back. */
@RunWith(RobolectricTestRunner.class)
public class DriveActivityTest {
    /**
     * Used both as the remembered Drive account and as the account registered with the shadow
     * AccountManager, so the two always agree.
     */
    private static final String ACCOUNT = "player@example.com";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started fresh for each test on its own temporary folder; the server-down test stops it
     * before any Drive action.
     */
    private FileStoreServer server;
    private File saves;

    @Before
    public void setUp() throws Exception {
        server = FileStoreServer.start(tmp.newFolder("drive"));
        // Set before any DriveActivity is built in a test, and cleared in tearDown so it does not
        // carry over into other test classes.
        System.setProperty("drive.rootUrl", server.rootUrl());
        EmulatorSettings.systemPath = tmp.newFolder("sys").getAbsolutePath();
        // Slot files are written here by save, and downloads are checked here.
        saves = new File(EmulatorSettings.systemPath, "savestates");
        saves.mkdirs();
        // With an account remembered, DriveActivity goes straight to work without the picker;
        // tests that want the picker set this to null.
        EmulatorSettings.lastGoogleDriveAccount = ACCOUNT;
        // Kept off so that opening the manage page starts no Drive check by itself; tests that
        // want the automatic check turn it on.
        EmulatorSettings.autoCheckDrive = false;
        Context app = RuntimeEnvironment.getApplication();
        // Registers the account on the shadow device so the name returned by the picker is a known
        // Google account.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("drive.rootUrl");
    }

    /** Taps the list row at pos and then a button of the detail page. */
    private void tap(StateMenu menu, int pos, int button) {
        ListView list = menu.findViewById(R.id.state_list);
        // The row view comes straight from the adapter rather than from the list's laid-out
        // children, and the click opens that row's detail page before the button press.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        menu.findViewById(button).performClick();
    }

    /** Runs the DriveActivity that the menu started and hands its result back to the menu. */
    private DriveActivity drive(Activity menu, String account) throws Exception {
        // Takes the most recent intent the activity started for a result, which is the
        // DriveActivity request and its request code.
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        DriveActivity da = Robolectric.buildActivity(DriveActivity.class, started.intent).setup().get();
        // A non-null account means the test expects DriveActivity to open the account picker
        // first; it is answered with RESULT_OK and the account name, as the picker would. With
        // null, the remembered account is expected to be used and no picker is handled.
        if (account != null) {
            ShadowActivity.IntentForResult picker = shadowOf(da).getNextStartedActivityForResult();
            assertEquals(DriveActivity.REQUEST_ACCOUNT_PICKER, picker.requestCode);
            shadowOf(da).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        }
        // Polls for up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each round
        // so work posted back from background threads can finish the activity.
        for (int t = 0; t < 500 && !da.isFinishing(); t++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs anything posted after the activity started finishing, such as its
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(da.isFinishing());
        // Feeds DriveActivity's result code and intent to the menu's onActivityResult, as Android
        // does when the activity closes.
        shadowOf(menu).receiveResult(started.intent, shadowOf(da).getResultCode(), shadowOf(da).getResultIntent());
        return da;
    }

    private File save(String name, String text) throws Exception {
        File f = new File(saves, name);
        // The 80 NUL characters become 80 dots, so each slot file holds its text plus 80 bytes;
        // "slot two" gives an 88-byte file.
        Files.write(f.toPath(), (text + new String(new char[80]).replace('\0', '.')).getBytes());
        return f;
    }

    @Test
    public void firstUploadAsksForAccountRemembersItAndMarksTheSlot() throws Exception {
        // With no remembered account, the upload has to ask for one through the picker.
        EmulatorSettings.lastGoogleDriveAccount = null;
        save("game_2.dss", "slot two");
        StateMenu menu = open(2, "/roms/game.nds");
        // Row 0 is the only save, game_2.dss.
        tap(menu, 0, R.id.btn_state_upload);

        DriveActivity da = drive(menu, ACCOUNT);
        assertEquals(4111, shadowOf(da).getResultCode());
        assertEquals("game_2.dss successfully uploaded", ShadowToast.getTextOfLatestToast());
        // The slot number comes from the file name, so game_2.dss marks index 2.
        assertTrue(StateMenu.getDriveAvailable(menu)[2]);
        // The chosen account is expected to be persisted under this key of the "_FreeDS_"
        // preferences, not only kept in memory.
        assertEquals(ACCOUNT, RuntimeEnvironment.getApplication()
                .getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE).getString("_LastGoogleDriveAccount", null));

        // The next upload of that slot, with the remembered account, replaces the Drive copy.
        save("game_2.dss", "slot two again");
        tap(menu, 0, R.id.btn_state_upload);
        // No picker this time: the account remembered by the first upload is used.
        assertEquals(4111, shadowOf(drive(menu, null)).getResultCode());
        com.google.api.services.drive.model.FileList all =
                DriveActivity.driveService.files().list().setQ("trashed=false").execute();
        // Two items after two uploads show that the second upload replaced the file rather than
        // adding a copy.
        assertEquals(2, all.getItems().size()); // the FreeDS folder and one file
    }

    @Test
    public void checkListsOnlyThisGamesSlotsAndDownloadRestoresOne() throws Exception {
        // Keeps the exact uploaded bytes so the download can be compared byte for byte.
        byte[] two = Files.readAllBytes(save("game_2.dss", "slot two").toPath());
        // Shares the "game" prefix but belongs to another ROM name, so it must not be listed for
        // game.nds.
        save("game kart_5.dss", "other game");
        // Has no numeric slot after the underscore, so it must not be listed either.
        save("game_x.dss", "no slot");
        for (String name : new String[] { "game_2.dss", "game kart_5.dss", "game_x.dss" }) {
            // Uploads each file directly, with the same extras and request code for every file and
            // a plain host activity in place of StateMenu, so all three reach Drive regardless of
            // how the menu filters them.
            Intent up = new Intent(RuntimeEnvironment.getApplication(), DriveActivity.class)
                    .putExtra("SLOTPATH", new File(saves, name).getPath()).putExtra("DRIVEACTION", 9);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            host.startActivityForResult(up, 9);
            drive(host, null);
        }
        // With the local copy gone, only the download can bring game_2.dss back.
        new File(saves, "game_2.dss").delete();

        // Now opening the manage page starts a Drive check at once, which drive picks up right
        // after open.
        EmulatorSettings.autoCheckDrive = true;
        StateMenu menu = open(2, "/roms/game.nds");
        DriveActivity da = drive(menu, null);
        assertEquals(4108, shadowOf(da).getResultCode());
        boolean[] expected = new boolean[10];
        expected[2] = true;
        // The check reports its findings in its own intent as ten booleans; only slot 2 is set,
        // because the other game's file and the slotless file are filtered out.
        assertArrayEquals(expected, da.getIntent().getBooleanArrayExtra("AVAILSLOTS"));
        assertEquals("1 save found", ShadowToast.getTextOfLatestToast());
        // The list shows one row even though the local file was deleted, so the row comes from the
        // Drive check.
        assertEquals(1, ((ListView) menu.findViewById(R.id.state_list)).getAdapter().getCount());

        tap(menu, 0, R.id.btn_state_download);
        assertEquals(4110, shadowOf(drive(menu, null)).getResultCode());
        assertArrayEquals(two, Files.readAllBytes(new File(saves, "game_2.dss").toPath()));
        assertEquals("game_2.dss successfully downloaded", ShadowToast.getTextOfLatestToast());
        SaveSlotInfo row = (SaveSlotInfo) ((ListView) menu.findViewById(R.id.state_list)).getAdapter().getItem(0);
        // The row's size is refreshed after the download: 8 text bytes plus 80 dots gives 88.
        assertEquals(two.length, row.fileSize);
    }

    @Test
    public void aDriveFileWithoutContentIsNotReportedAsDownloaded() throws Exception {
        File slot = save("game_4.dss", "local");
        byte[] local = Files.readAllBytes(slot.toPath());
        StateMenu menu = open(2, "/roms/game.nds");
        // Runs a plain Drive check first; the inserts below go through DriveActivity.driveService
        // as it stands after that check.
        menu.findViewById(R.id.btn_state_driveupdate).performClick();
        drive(menu, null);
        // Drive holds game_4.dss with no content to download (as it does for a Google document).
        com.google.api.services.drive.model.File folder = DriveActivity.driveService.files().insert(
                new com.google.api.services.drive.model.File().setTitle("FreeDS")
                        .setMimeType("application/vnd.google-apps.folder")).execute();
        // Inserts only metadata under that folder, so game_4.dss exists on Drive but has no
        // content.
        DriveActivity.driveService.files().insert(new com.google.api.services.drive.model.File()
                .setTitle("game_4.dss").setMimeType("application/octet-stream")
                .setParents(java.util.Arrays.asList(new ParentReference().setId(folder.getId())))).execute();

        tap(menu, 0, R.id.btn_state_download);
        // The failure code and toast are expected, not a success report for an empty download.
        assertEquals(4109, shadowOf(drive(menu, null)).getResultCode());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // The local slot must be left byte for byte as it was.
        assertArrayEquals(local, Files.readAllBytes(slot.toPath()));
    }

    @Test
    public void cancellingThePickerClosesWithoutAnAccount() throws Exception {
        EmulatorSettings.lastGoogleDriveAccount = null;
        StateMenu menu = open(2, "/roms/game.nds");
        menu.findViewById(R.id.btn_state_driveupdate).performClick();
        // The steps of drive are done by hand here, because drive answers the picker with
        // RESULT_OK and then waits for the activity to finish.
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        DriveActivity da = Robolectric.buildActivity(DriveActivity.class, started.intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(da).getNextStartedActivityForResult();
        // A cancelled picker returns no data, hence null.
        shadowOf(da).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(da.isFinishing());
        // After the cancel nothing else is started, and no account is remembered.
        assertNull(shadowOf(da).getNextStartedActivityForResult());
        assertNull(EmulatorSettings.lastGoogleDriveAccount);
    }

    @Test
    public void settingsDrivePageTurnsOnAutoCheckAndResetsTheAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes the current settings, including the remembered account, to preferences, so the
        // reset has a stored account to clear.
        EmulatorSettings.saveSettings(app);
        org.robolectric.android.controller.ActivityController<Settings> settings =
                Robolectric.buildActivity(Settings.class).setup();
        // Opens the Drive page, toggles automatic checking (off from setUp, so one click turns it
        // on), then resets the account.
        settings.get().findViewById(R.id.btn_set_gdrive).performClick();
        settings.get().findViewById(R.id.btn_set_ext_autodrive).performClick();
        settings.get().findViewById(R.id.btn_resetdrive).performClick();
        // Runs the settings screen through to destroy before its stored values are checked.
        settings.pause().stop().destroy();
        assertTrue(EmulatorSettings.autoCheckDrive);
        assertNull(app.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE)
                .getString("_LastGoogleDriveAccount", null));

        // The manage page now checks Drive by itself, and the check asks for an account again.
        StateMenu menu = open(2, "/roms/game.nds");
        // The automatic check starts as soon as the page opens and, with the account reset, goes
        // through the picker again; the chosen account is then remembered.
        assertEquals(4108, shadowOf(drive(menu, ACCOUNT)).getResultCode());
        assertEquals(ACCOUNT, EmulatorSettings.lastGoogleDriveAccount);
    }

    @Test
    public void withTheServerDownEveryActionReportsFailure() throws Exception {
        // Stopped before any Drive action, so every request in this test fails to connect.
        server.stop();
        save("game_1.dss", "slot one");
        StateMenu menu = open(2, "/roms/game.nds");
        tap(menu, 0, R.id.btn_state_upload);
        assertEquals(4109, shadowOf(drive(menu, null)).getResultCode());
        // Slot 1 from game_1.dss stays unmarked after the failed upload.
        assertFalse(StateMenu.getDriveAvailable(menu)[1]);

        menu.findViewById(R.id.btn_state_driveupdate).performClick();
        // A failed check ends with RESULT_CANCELED rather than the upload's failure code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(drive(menu, null)).getResultCode());
    }
}
