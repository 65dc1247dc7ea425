/*
 * Drives the Settings activity through its own views and keys and checks that each choice reaches
 * the static EmulatorSettings fields and survives a restart. Each test loads fresh preferences,
 * opens Settings through an ActivityController, changes something by clicks, key events, seek bars
 * or dialog picks, then reopen destroys the activity, which saves, reloads the settings and opens
 * it again. Dialogs are read through Robolectric's shadows, and the main looper is idled where
 * results arrive through posted work. One test starts from MainActivity to reach Settings the way
 * the menu does.
 */
package com.selnoto.emu.freends.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;
import com.selnoto.main.MainActivity;
import com.selnoto.main.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** The settings screen's jobs, each run through Settings' own views and stored as a restart keeps it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Shared with open and reopen; reopen needs the controller of the last activity opened.
     */
    private Context app;
    private ActivityController<Settings> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts from fresh preferences, as a first start of the app does.
        EmulatorSettings.loadSettings(app);
    }

    private Settings open() {
        // setup runs create, start and resume, so the views are filled from the loaded settings.
        controller = Robolectric.buildActivity(Settings.class).setup();
        return controller.get();
    }

    /** Leaves Settings (it saves then), loads the settings as the next start does and opens it again. */
    private Settings reopen() {
        // Destroying the activity first lets it save, so the loadSettings call that follows reads
        // what was written to storage and not only what is held in memory.
        controller.pause().stop().destroy();
        EmulatorSettings.loadSettings(app);
        return open();
    }

    private static void pick(int item) {
        // Clicks an item of whichever alert dialog was shown last; call it only after the click
        // that opens that dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String text(Settings s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static int intField(String name) throws Exception {
        // Reads a public static int of EmulatorSettings by name; a renamed field fails here with
        // NoSuchFieldException.
        return EmulatorSettings.class.getField(name).getInt(null);
    }

    @Test
    public void everyPageOpensFromTheMainPageAndBackReturns() {
        Settings s = open();
        ViewAnimator pages = s.findViewById(R.id.set_animator);
        int[] buttons = { R.id.btn_set_video, R.id.btn_set_audio, R.id.btn_set_input, R.id.btn_set_controller,
                R.id.btn_set_general, R.id.btn_set_gdrive, R.id.btn_set_system, R.id.btn_set_advanced };
        int[] backs = { R.id.btn_settings_back_video, R.id.btn_settings_back_audio, R.id.btn_settings_back_input,
                R.id.btn_settings_back_controller, R.id.btn_settings_back_general, R.id.btn_settings_back_gdrive,
                R.id.btn_settings_back_system, R.id.btn_settings_back_advanced };
        // The eight page buttons open animator children 1 to 8 in this order, child 0 being the
        // main page.
        for (int i = 0; i < 8; i++) {
            s.findViewById(buttons[i]).performClick();
            assertEquals(i + 1, pages.getDisplayedChild());
            s.findViewById(backs[i]).performClick();
            assertEquals(0, pages.getDisplayedChild());
        }
        // Returning from each page must not finish the activity; only the main back button does.
        assertFalse(s.isFinishing());
        s.findViewById(R.id.btn_settings_back).performClick();
        assertTrue(s.isFinishing());
    }

    private static void key(Settings s, int code) {
        // Sends a full press as a down event followed by an up event.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void keysMoveThroughAPageStepASeekBarAndConfirm() {
        Settings s = open();
        ViewAnimator pages = s.findViewById(R.id.set_animator);
        // Focus is shown as the pressed state; after down, down, up the video row holds it and the
        // audio row does not.
        key(s, KeyEvent.KEYCODE_DPAD_DOWN);
        key(s, KeyEvent.KEYCODE_DPAD_DOWN);
        key(s, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(s.findViewById(R.id.btn_set_video).isPressed());
        assertFalse(s.findViewById(R.id.btn_set_audio).isPressed());

        // The key mapped to the DS B button confirms (the built-in map has the D-pad centre there).
        key(s, EmulatorSettings.activeKeyMap[2]);
        // Confirming on the video row opens page 1 with its first row, the frameskip selector,
        // focused.
        assertEquals(1, pages.getDisplayedChild());
        assertTrue(s.findViewById(R.id.set_select_fs).isPressed());
        // Down moves to the frameskip seek bar, and right then steps the stored value by exactly
        // one.
        key(s, KeyEvent.KEYCODE_DPAD_DOWN);
        int before = EmulatorSettings.frameskipValue;
        key(s, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(before + 1, EmulatorSettings.frameskipValue);

        // Back leaves the page, then the screen.
        key(s, KeyEvent.KEYCODE_BACK);
        assertEquals(0, pages.getDisplayedChild());
        key(s, KeyEvent.KEYCODE_BACK);
        assertTrue(s.isFinishing());
    }

    @Test
    public void checkBoxesStoreTheirValuesAcrossARestart() throws Exception {
        // Rows named btn_set_ext_ forward to their check box.
        Object[][] boxes = {
                { R.id.cb_ffwd_indicator, "showFfwdIndicator" }, { R.id.cb_gl16bit, "glUse16Bit" },
                { R.id.cb_fixmainscreen, "fixMainEngineScreen" }, { R.id.btn_set_ext_threaded, "threaded3D" },
                { R.id.cb_sound, "soundEnabled" }, { R.id.cb_mic, "micEnabled" }, { R.id.cb_showmore, "showStartSelect" },
                { R.id.cb_touchthrough, "touchThrough" }, { R.id.cb_haptic, "hapticFeedback" },
                { R.id.cb_nodiagonals, "noDiagonals" }, { R.id.btn_set_ext_disablemapped, "disableMapped" },
                { R.id.cb_ffwdtoggle, "fastForwardToggle" }, { R.id.cb_analogtriggers, "analogTriggers" },
                { R.id.cb_showfps, "showFps" }, { R.id.cb_fpstransparent, "fpsTransparent" },
                { R.id.cb_autoresume, "shortcutAutoResume" }, { R.id.cb_overwrite, "overwriteNeedsConfirm" },
                { R.id.cb_loadconfirm, "loadNeedsConfirm" }, { R.id.cb_cheats, "cheatsEnabled" },
                { R.id.btn_set_ext_devicebtn, "disableBackButton" }, { R.id.cb_menubtn, "disableMenuButton" },
                { R.id.btn_set_ext_autodrive, "autoCheckDrive" }, { R.id.cb_custom_clock, "customClockEnable" },
                { R.id.cb_backupinsave, "backupInSavestates" }, { R.id.cb_caching, "zipCaching" },
                { R.id.cb_ignorecardlimit, "ignoreGamecardLimit" }, { R.id.cb_lowrestextures, "useLowResTextures" },
                { R.id.cb_smartedit, "smartEdit" } };
        Settings s = open();
        boolean[] want = new boolean[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            // The expected value is the opposite of the current one, so each click must flip its
            // field exactly once.
            want[i] = !EmulatorSettings.class.getField((String) boxes[i][1]).getBoolean(null);
            s.findViewById((Integer) boxes[i][0]).performClick();
            assertEquals((String) boxes[i][1], want[i], EmulatorSettings.class.getField((String) boxes[i][1]).getBoolean(null));
        }
        // After the restart every field must still hold its flipped value, which shows the boxes
        // were saved and not only set in memory.
        s = reopen();
        for (int i = 0; i < boxes.length; i++)
            assertEquals((String) boxes[i][1], want[i], EmulatorSettings.class.getField((String) boxes[i][1]).getBoolean(null));
        assertFalse(((CheckBox) s.findViewById(R.id.cb_sound)).isChecked());
        // Sound is now off, and bit 31 of the packed flags reads 0, so the stored box also reaches
        // the core flags.
        assertEquals(0, EmulatorSettings.packFlags() >>> 31 & 1);
    }

    @Test
    public void listDialogsStoreTheChoiceAndItsLabelAcrossARestart() throws Exception {
        // select view, item picked, field, value stored, label view
        Object[][] choices = {
                { R.id.set_select_fs, 1, "frameskipType", 2, R.id.set_selection_fs },
                { R.id.set_select_ffwd_speed, 4, "ffwdSpeed", 4, R.id.set_selection_ffwd_speed },
                { R.id.set_select_filter, 3, "filter", 3, R.id.set_selection_filter },
                { R.id.set_select_extdisplay, 2, "extDisplayType", 2, R.id.set_selection_extdisplay },
                { R.id.set_select_extdisplay_screen, 1, "extDisplayScreen", 1, R.id.set_selection_extdisplay_screen },
                { R.id.set_select_soundlatency, 2, "audioLatency", 2, R.id.set_selection_soundlatency },
                { R.id.set_select_miclevel, 2, "micLevel", 2, R.id.set_selection_miclevel },
                { R.id.set_select_menubtn_pos, 3, "menuButtonPos", 3, R.id.set_selection_menubtn_pos },
                { R.id.set_select_analogtouch, 2, "analogStickMode", 1, R.id.set_selection_analogtouch },
                { R.id.set_select_rotation, 2, "rotationMode", 2, R.id.set_selection_rotation },
                { R.id.set_select_autosave, 3, "autosaveMode", 3, R.id.set_selection_autosave },
                { R.id.set_select_autofirespeed, 4, "autoFireSpeed", 4, R.id.set_selection_autofirespeed },
                { R.id.set_select_language, 3, "firmwareLanguage", 3, R.id.set_selection_language } };
        Settings s = open();
        String[] labels = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            s.findViewById((Integer) choices[i][0]).performClick();
            if (choices[i][0].equals(R.id.set_select_miclevel)) // the dialog carries its own title
                assertEquals(s.getString(R.string.str_set_miclevel),
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            pick((Integer) choices[i][1]);
            // The stored value need not equal the picked index: frameskipType item 1 stores 2, and
            // analogStickMode item 2 stores 1.
            assertEquals((String) choices[i][2], choices[i][3], intField((String) choices[i][2]));
            // The label is kept so that, after the restart, the row must show the same text,
            // rebuilt from the stored value.
            labels[i] = text(s, (Integer) choices[i][4]);
        }
        // The second extra-function row stores into extraFuncs[1]; item 4 is labelled "Swap
        // screens".
        s.findViewById(R.id.set_select_extrafunc_2).performClick();
        pick(4);
        assertEquals("Swap screens", text(s, R.id.set_selection_extrafunc_2));
        // Labels of rows 2, 5 and 12, for filter, sound latency and language, are checked as the
        // English strings.
        assertEquals(Arrays.asList("HQ2x", "Very high", "German"), Arrays.asList(labels[2], labels[5], labels[12]));

        s = reopen();
        for (int i = 0; i < choices.length; i++) {
            assertEquals((String) choices[i][2], choices[i][3], intField((String) choices[i][2]));
            assertEquals((String) choices[i][2], labels[i], text(s, (Integer) choices[i][4]));
        }
        // Picking item 2 for the analog stick also turns on analogTouch, and that survives the
        // restart.
        assertTrue(EmulatorSettings.analogTouch);
        assertEquals(4, EmulatorSettings.extraFuncs[1]);
        assertEquals("Swap screens", text(s, R.id.set_selection_extrafunc_2));
    }

    @Test
    public void seekBarsStoreTheirValuesAcrossARestart() {
        Settings s = open();
        ((SeekBar) s.findViewById(R.id.sb_fs_value)).setProgress(7);
        ((SeekBar) s.findViewById(R.id.sb_ctrlalpha_value)).setProgress(75);
        ((SeekBar) s.findViewById(R.id.sb_dpadmod_value)).setProgress(50);
        ((SeekBar) s.findViewById(R.id.sb_deadzone_value)).setProgress(20);
        ((SeekBar) s.findViewById(R.id.sb_extborder_value)).setProgress(12);
        // Alpha progress 75 is shown as "75%" and stored as 0.75; D-pad progress 50 is shown as
        // 2.0 through "%2.2f", so the decimal separator follows the locale.
        assertEquals("75%", text(s, R.id.set_ctrlalpha_value));
        assertEquals(String.format("%2.2f", 2.0f), text(s, R.id.set_dpadmod_value));

        s = reopen();
        // Frameskip 7 sits in the low four bits of the packed flags, and deadzone progress 20 is
        // stored as 0.2.
        assertEquals(7, EmulatorSettings.packFlags() & 0xF);
        assertEquals(0.75f, EmulatorSettings.controllerAlpha, 1e-6f);
        assertEquals(2.0f, EmulatorSettings.dpadModifier, 1e-6f);
        assertEquals(0.2f, EmulatorSettings.analogDeadzone, 1e-6f);
        assertEquals(12, EmulatorSettings.extDisplayBorder);
        assertEquals(75, ((SeekBar) s.findViewById(R.id.sb_ctrlalpha_value)).getProgress());
        // After the restart the bar position and the label are rebuilt from the stored values.
        assertEquals("7", text(s, R.id.set_fs_value));
    }

    @Test
    public void firmwareNickBirthdayAndColourAreStored() {
        Settings s = open();
        ((EditText) s.findViewById(R.id.sys_nick)).setText("Alice");
        ((EditText) s.findViewById(R.id.sys_bday)).setText("12.25");
        // The text fields are taken when the window loses focus, as it does when Settings is left.
        s.onWindowFocusChanged(false);
        s.findViewById(R.id.set_select_color).performClick();
        // The colour dialog lists 16 entries, and a pick stores the colour and closes the dialog
        // without any OK button.
        AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(16, colours.getListView().getAdapter().getCount());
        pick(5);
        assertFalse(colours.isShowing());

        s = reopen();
        assertEquals("Alice", EmulatorSettings.firmwareNick);
        assertEquals(12, EmulatorSettings.firmwareBdayMonth);
        assertEquals(25, EmulatorSettings.firmwareBdayDay);
        assertEquals(5, EmulatorSettings.firmwareColor);
        // "12.25" was typed, yet the reloaded field shows "12/25", because the text is rebuilt
        // from the stored month and day.
        assertEquals("12/25", text(s, R.id.sys_bday));
        // The colour swatch's background equals the palette entry at the stored index.
        assertEquals(Settings.getColorPalette()[5],
                ((ColorDrawable) s.findViewById(R.id.set_selection_color).getBackground()).getColor());
    }

    @Test
    public void birthdayTakesDotDashOrSlashAndFallsBackToTheSeventh() {
        Settings s = open();
        String[] typed = { "3-4", "10/", "11/x", "May 1" };
        // "3-4" gives March 4; "10/" has no day and "11/x" a day that is not a number, so the day
        // becomes 7; "May 1" has no numeric month, so both parts become 7.
        int[][] stored = { { 3, 4 }, { 10, 7 }, { 11, 7 }, { 7, 7 } };
        for (int i = 0; i < typed.length; i++) {
            ((EditText) s.findViewById(R.id.sys_bday)).setText(typed[i]);
            s.onWindowFocusChanged(false);
            assertEquals(typed[i], stored[i][0], EmulatorSettings.firmwareBdayMonth);
            assertEquals(typed[i], stored[i][1], EmulatorSettings.firmwareBdayDay);
        }
    }

    @Test
    public void customClockTakesItsDateAndTime() {
        // The default zone is JVM-wide, so it is saved here and restored in finally, or later
        // tests would run in Tokyo time.
        TimeZone zone = TimeZone.getDefault();
        // A zone far from UTC: the time shown must be the one picked, with or without a date.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            Settings s = open();
            s.findViewById(R.id.cb_custom_clock).performClick();
            // Turning the custom clock on shows an explanatory message dialog.
            assertEquals(s.getString(R.string.str_set_custom_clock_msg),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            s.findViewById(R.id.set_select_custom_time).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(13, 30);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The picker's result reaches Settings through posted work, so the main looper is
            // idled before reading the stored time.
            shadowOf(Looper.getMainLooper()).idle();
            // customTime counts milliseconds since midnight: 13:30 is (13 × 60 + 30) × 60000 =
            // 48,600,000.
            assertEquals((13 * 60 + 30) * 60000L, EmulatorSettings.customTime);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 13);
            c.set(Calendar.MINUTE, 30);
            String shown = DateFormat.getTimeFormat(s).format(c.getTime());
            assertEquals(shown, text(s, R.id.set_selection_custom_time));

            s.findViewById(R.id.set_select_custom_date).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar months are zero-based, so 4 is May; customDate must come back as local
            // midnight of that day in the Tokyo zone.
            date.updateDate(2010, 4, 6);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            c.setTimeInMillis(EmulatorSettings.customDate);
            assertEquals(Arrays.asList(2010, 4, 6, 0, 0), Arrays.asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));

            s = reopen();
            assertTrue(EmulatorSettings.customClockEnable);
            // Local midnight plus the time offset gives 13:30 on the picked day, so splitting date
            // and time keeps the hour the user chose.
            c.setTimeInMillis(EmulatorSettings.customDate + EmulatorSettings.customTime);
            assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
            assertEquals(shown, text(s, R.id.set_selection_custom_time));
            assertEquals(DateFormat.getDateFormat(s).format(new Date(EmulatorSettings.customDate)),
                    text(s, R.id.set_selection_custom_date));
            s.findViewById(R.id.set_select_custom_time).performClick();
            // The time picker reopens at the stored hour and not at the current time.
            assertEquals(13, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void drivePageForgetsTheAccount() {
        // An account is set before opening, so the reset button starts enabled.
        EmulatorSettings.lastGoogleDriveAccount = "player@example.com";
        Settings s = open();
        s.findViewById(R.id.btn_set_gdrive).performClick();
        s.findViewById(R.id.btn_resetdrive).performClick();
        assertNull(EmulatorSettings.lastGoogleDriveAccount);
        // The account is cleared at once and the button disabled; the dialog shown afterwards only
        // confirms it.
        assertFalse(s.findViewById(R.id.btn_resetdrive).isEnabled());
        assertEquals(s.getString(R.string.str_set_resetdrive_confirm),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        s = reopen();
        assertNull(EmulatorSettings.lastGoogleDriveAccount);
        assertFalse(s.findViewById(R.id.btn_resetdrive).isEnabled());
    }

    @Test
    public void defaultLayoutIsTheLayoutOfAGameWithoutItsOwn() {
        Settings s = open();
        s.findViewById(R.id.set_select_defaultlayout).performClick();
        AlertDialog layouts = ShadowAlertDialog.getLatestAlertDialog();
        // The default-layout dialog lists five entries; item 3 is labelled "One screen, 4:3".
        assertEquals(5, layouts.getListView().getAdapter().getCount());
        pick(3);
        assertFalse(layouts.isShowing());
        assertEquals("One screen, 4:3", text(s, R.id.set_selection_defaultlayout));
        reopen();
        // A path with no layout stored for it gets the default layout, 3, from getScreenLayout.
        EmulatorSettings.lastGamePath = "/sdcard/roms/New Game.nds";
        assertEquals(3, EmulatorSettings.getScreenLayout(app));
    }

    @Test
    public void advancedPageShowsTheCoreInfoLine() {
        Settings s = open();
        String info = text(s, R.id.system_info);
        // The info line is the string NLoadJNI.erzinonjbupum returns, then the thread count, then
        // the mode.
        assertTrue(info, info.startsWith(NLoadJNI.erzinonjbupum() + "\nThreads: " + EmulatorSettings.threadCount + "\nMode: "));
    }

    @Test
    public void optionsOnTheMainMenuOpenSettingsWithTheShippedSkin() throws Exception {
        // With external storage reported as mounted, the menu's storage set-up copies the shipped
        // skins from the assets.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage set-up runs on its own thread and copies the shipped skins.
        MainActivity menu = MainActivityTest.startMenu(new Intent(app, MainActivity.class));
        String[] shipped = app.getAssets().list("virtual_controller");
        assertTrue(shipped.length > 0);
        // Each skin is copied under FreeDS/virtual_controller with its asset file name.
        File skin = new File(Environment.getExternalStorageDirectory(), "FreeDS/virtual_controller/" + shipped[0]);
        assertTrue(skin.exists());

        menu.findViewById(R.id.button_options).performClick();
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Settings.class.getName(), started.intent.getComponent().getClassName());
        // The options button starts Settings for a result with request code 5.
        assertEquals(5, started.requestCode);

        // Settings is built from the exact intent the menu sent, so any extras in it reach
        // Settings as in the app.
        controller = Robolectric.buildActivity(Settings.class, started.intent).setup();
        Settings s = controller.get();
        s.findViewById(R.id.btn_set_input).performClick();
        s.findViewById(R.id.set_select_ctrlskin).performClick();
        // Skins are listed by file name without the extension, after the default entry at index 0,
        // so a shipped skin must sit at an index above 0.
        String name = shipped[0].substring(0, shipped[0].lastIndexOf('.'));
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals(s.getString(R.string.str_set_ctrlskin_default), items[0].toString());
        int at = Arrays.asList(items).indexOf(name);
        assertTrue(at > 0);
        pick(at);
        assertEquals(name, EmulatorSettings.virtualPadSkinFolder);
        // The label rebuilt after the restart shows the stored folder name.
        assertEquals(name, text(reopen(), R.id.set_selection_ctrlskin));
    }
}
