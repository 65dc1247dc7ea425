/*
 * Robolectric tests of the controller page in Settings and the activities it starts: KeyMapper
 * records keys into the chosen key map, KeyNamer names it from the input device list, and
 * MappingInfo shows the built-in map. The helper run checks that Settings asked for the expected
 * activity and request code, keeps that intent in request, and builds the activity so its result
 * can later be handed back with receiveResult. EmulatorSettings is static and loaded from
 * preferences in setUp; tests destroy the settings screen and reload settings to show that their
 * changes were stored.
 */
package com.selnoto.emu.freends.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputDevice;

import java.util.Arrays;

/** Key maps on the settings screen: choosing one, recording keys, naming it, showing a built-in one. */
@RunWith(RobolectricTestRunner.class)
public class KeyMapperTest {
    private Context app;
    /**
     * Kept so tests can run the settings screen to destroy before reloading settings.
     */
    private ActivityController<Settings> controller;
    /**
     * Intent of the last activity started by run, needed to deliver that activity's result back to
     * Settings.
     */
    private Intent request;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Starts each test from the stored preferences rather than from what a previous test left
        // in the static fields.
        EmulatorSettings.loadSettings(app);
    }

    private Settings openControllerPage() {
        controller = Robolectric.buildActivity(Settings.class).setup();
        Settings s = controller.get();
        s.findViewById(R.id.btn_set_controller).performClick();
        return s;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts what Settings asked for, lets it run, and hands its result back as Android does. */
    private <T extends android.app.Activity> T run(Settings s, Class<T> cls, int requestCode) {
        // Takes the most recent start for a result and checks it is the expected class and request
        // code before building it.
        ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        request = started.intent;
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    /**
     * A full press is a down event followed by an up event.
     */
    private static void press(KeyMapper km, int code) {
        km.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        km.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void keyMapperRecordsBothRangesIntoTheChosenMap() {
        Settings s = openControllerPage();
        s.findViewById(R.id.set_select_keymapid).performClick();
        // Picking the third item of the dialog selects key map 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(1, EmulatorSettings.keyMapId);
        // A map with no keys yet shows the null-map label, and naming stays disabled until keys
        // are recorded.
        assertEquals(s.getString(R.string.str_set_keymapnull), text(s, R.id.set_selection_keymapid));
        assertFalse(s.findViewById(R.id.btn_inputname).isEnabled());

        s.findViewById(R.id.btn_inputconfig).performClick();
        KeyMapper km = run(s, KeyMapper.class, 7);
        assertEquals("X", text(km, R.id.tw_mapbutton));
        // Slots 0-7 and 12-15; 8-11 are skipped by themselves. A key pressed twice counts once.
        int[] keys = { 99, 100, 96, 97, 103, 102, 108, 109, 19, 22, 20, 21 };
        // Twelve presses fill slots 0 to 7 and 12 to 15; the first key is pressed twice, and the
        // repeat must not use up a slot.
        for (int i = 0; i < keys.length; i++) {
            press(km, keys[i]);
            if (i == 0)
                press(km, keys[0]);
        }
        // KeyMapper finishes by itself after the last slot of the range.
        assertTrue(km.isFinishing());
        assertEquals(4106, shadowOf(km).getResultCode());
        shadowOf(s).receiveResult(request, 4106, shadowOf(km).getResultIntent());
        // The map now has keys but no device name, so its label reads "<unknown device>" and
        // naming becomes possible.
        assertEquals("<unknown device>", text(s, R.id.set_selection_keymapid));
        assertTrue(s.findViewById(R.id.btn_inputname).isEnabled());

        s.findViewById(R.id.btn_inputconfig_extra).performClick();
        km = run(s, KeyMapper.class, 7);
        assertEquals("Screen-swap", text(km, R.id.tw_mapbutton));
        // Skipping the first prompt leaves slot 16 at -1, so the eleven codes 131 to 141 fill
        // slots 17 to 27.
        km.findViewById(R.id.btn_skip_keymap).performClick();
        for (int code = 131; code < 142; code++)
            press(km, code);
        assertEquals(4106, shadowOf(km).getResultCode());

        // 28 slots: the first range with 8 to 11 unset, then the extra range with slot 16 skipped.
        int[] want = { 99, 100, 96, 97, 103, 102, 108, 109, -1, -1, -1, -1, 19, 22, 20, 21,
                -1, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141 };
        assertArrayEquals(want, EmulatorSettings.activeKeyMap);
        controller.pause().stop().destroy();
        // Reloading after destroy shows the map and its device name were stored, not only held in
        // memory.
        EmulatorSettings.loadSettings(app);
        assertArrayEquals(want, EmulatorSettings.activeKeyMap);
        assertEquals("<unknown device>", EmulatorSettings.getKeyMapDevice(1));
    }

    @Test
    public void keyNamerNamesTheMapFromTheDeviceList() {
        InputManager im = app.getSystemService(InputManager.class);
        // Adds a named device to the shadow InputManager so KeyNamer can list it.
        shadowOf(im).addInputDevice(ShadowInputDevice.makeInputDeviceNamed("Pad Pro 2"));
        EmulatorSettings.selectKeyMap(0);
        int[] keys = new int[28];
        Arrays.fill(keys, -1);
        // Creates map 0 with all 28 slots unset and the name "Old pad", so the namer starts from
        // an existing name.
        EmulatorSettings.addKeyMapping(keys, "Old pad", 0, 16);

        Settings s = openControllerPage();
        assertEquals("Old pad", text(s, R.id.set_selection_keymapid));
        s.findViewById(R.id.btn_inputname).performClick();
        KeyNamer namer = run(s, KeyNamer.class, 13);
        EditText name = namer.findViewById(R.id.devicename);
        // The name field starts out filled with the map's current name.
        assertEquals("Old pad", name.getText().toString());
        ListView devices = namer.findViewById(R.id.devicepicker);
        // Searches for the added device by name, since the list may hold other devices as well.
        int at = -1;
        for (int i = 0; i < devices.getAdapter().getCount(); i++)
            if ("Pad Pro 2".equals(devices.getAdapter().getItem(i)))
                at = i;
        View row = devices.getAdapter().getView(at, null, devices);
        assertEquals("Pad Pro 2", ((TextView) row.findViewById(R.id.devicetext)).getText().toString());
        // Clicking a device row copies its name into the field.
        devices.performItemClick(row, at, at);
        assertEquals("Pad Pro 2", name.getText().toString());
        namer.findViewById(R.id.btn_inputname_ok).performClick();

        // The namer ends with result 4112; once that is handed back, Settings shows the new name,
        // and reloading shows it was stored for map 0.
        assertEquals(4112, shadowOf(namer).getResultCode());
        shadowOf(s).receiveResult(request, 4112, shadowOf(namer).getResultIntent());
        assertEquals("Pad Pro 2", text(s, R.id.set_selection_keymapid));
        controller.pause().stop().destroy();
        EmulatorSettings.loadSettings(app);
        assertEquals("Pad Pro 2", EmulatorSettings.getKeyMapDevice(0));
    }

    @Test
    public void theBuiltInMapIsShownNotEdited() {
        // Without a chosen map, the device's built-in map is in use (DeviceProfile's, here the Xperia
        // Play one that every device gets); the configure button shows it.
        Settings s = openControllerPage();
        // With no map chosen, the configure button reads as a show action, and the moga mapping
        // option is disabled.
        assertEquals(s.getString(R.string.str_set_keymap_show), text(s, R.id.btn_inputconfig));
        assertFalse(s.findViewById(R.id.set_show_moga_mapping).isEnabled());
        s.findViewById(R.id.btn_inputconfig).performClick();
        // MappingInfo is started without asking for a result, hence getNextStartedActivity.
        Intent started = shadowOf(s).getNextStartedActivity();
        assertEquals(MappingInfo.class.getName(), started.getComponent().getClassName());
        MappingInfo info = Robolectric.buildActivity(MappingInfo.class, started).setup().get();

        assertEquals(EmulatorSettings.controllerName, text(info, R.id.title_mapping_info));
        ListView list = info.findViewById(R.id.mapping_info_list);
        String[] rows = app.getResources().getStringArray(R.array.set_mapping_xperiaplay);
        assertEquals(rows.length, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Each array entry is a device part and a mapping part joined by ";", and a row shows the
        // two in separate text views.
        assertEquals(rows[0], ((TextView) first.findViewById(R.id.text_device)).getText() + ";"
                + ((TextView) first.findViewById(R.id.text_mapping)).getText());
        info.findViewById(R.id.btn_back_mapping_info).performClick();
        assertTrue(info.isFinishing());
    }
}
