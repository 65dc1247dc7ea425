package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ViewAnimator;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * The ROM selector screen (request 2 from MainActivity). It shows a RomPickerView and returns the
 * chosen game with result 4101 and the extras GAMEPATH and LOADSLOT. The folder listing, its scroll
 * state and the browsed folder are static, so reopening the selector keeps them.
 */
public class RomSelector extends Activity implements ControllerListener {
    private static RomSelector instance;
    private static RomEntry[] romEntries;
    private static Parcelable savedState;
    private String pendingPath;
    private int loadSlot;
    private ViewAnimator pickerAnimator;
    private Controller controller;
    private boolean motionActive;

    static RomSelector getInstance() {
        return instance;
    }

    /** The browsed folder is EmulatorSettings.basePath, so it is saved as _BasePath. */
    static void setBasePath(String path) {
        EmulatorSettings.basePath = path;
    }

    static String getBasePath() {
        return EmulatorSettings.basePath;
    }

    static RomEntry[] getRomEntries() {
        return romEntries;
    }

    static void setRomEntries(RomEntry[] entries) {
        romEntries = entries;
    }

    static Parcelable getSavedState() {
        return savedState;
    }

    static void setSavedState(Parcelable state) {
        savedState = state;
    }

    static String getPendingPath(RomSelector selector) {
        return selector.pendingPath;
    }

    static void setPendingPath(RomSelector selector, String path) {
        selector.pendingPath = path;
    }

    static void setLoadSlot(RomSelector selector, int slot) {
        selector.loadSlot = slot;
    }

    static ViewAnimator getPickerAnimator(RomSelector selector) {
        return selector.pickerAnimator;
    }

    /**
     * Returns the chosen game to the caller. A file the core does not accept shows the bad-ROM
     * toast and the selector stays open.
     */
    static void launchRom(RomSelector selector, String path, int slot) {
        if (path == null || !new File(path).isFile() || !NLoadJNI.xzxgcfhey(path)) {
            selector.runOnUiThread(new BadRomToast(selector));
            return;
        }
        Intent result = new Intent();
        result.putExtra("GAMEPATH", path);
        result.putExtra("LOADSLOT", slot);
        selector.setResult(4101, result);
        selector.finish();
    }

    /**
     * Fills entry.icon (32x32) and entry.title from the icon cache file that IconCacheActivity
     * writes (<systemPath>/icon_cache/<name>.ico: 16 palette ints, 1024 pixel indices, 256 bytes of
     * UTF-16LE title), or from the ROM itself when there is no complete cache file.
     */
    static boolean loadRomIcon(String romPath, RomEntry entry) {
        int[] palette = new int[16];
        byte[] pixels = new byte[1024];
        byte[] title = new byte[256];
        try {
            String name = new File(romPath).getName();
            if (name.lastIndexOf(".") > 0) {
                name = name.substring(0, name.lastIndexOf("."));
            }
            File iconFile = new File(EmulatorSettings.systemPath + "/icon_cache/" + name + ".ico");
            if (iconFile.length() == 1344) {
                DataInputStream input = new DataInputStream(new FileInputStream(iconFile));
                try {
                    for (int i = 0; i < palette.length; i++) {
                        palette[i] = input.readInt();
                    }
                    input.readFully(pixels);
                    input.readFully(title);
                } finally {
                    input.close();
                }
            } else if (!NLoadJNI.rmswtnozwduamu(romPath, palette, pixels, title)) {
                return false;
            }
            int[] argb = new int[1024];
            for (int i = 0; i < argb.length; i++) {
                argb[i] = palette[pixels[i] & 0x0F];
            }
            entry.icon = Bitmap.createBitmap(argb, 32, 32, Bitmap.Config.ARGB_8888);
            String text = new String(title, StandardCharsets.UTF_16LE);
            int end = text.indexOf('\0');
            entry.title = (end >= 0 ? text.substring(0, end) : text).trim();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Searches external storage breadth first, up to 8 folders deep and skipping hidden folders,
     * for the shallowest folder that holds a ROM. Returns null when there is none.
     */
    static String findDefaultRomFolder() {
        ArrayDeque<File> folders = new ArrayDeque<File>();
        ArrayDeque<Integer> depths = new ArrayDeque<Integer>();
        folders.add(Environment.getExternalStorageDirectory());
        depths.add(0);
        while (!folders.isEmpty()) {
            File folder = folders.poll();
            int depth = depths.poll();
            File[] contents = folder.listFiles();
            if (contents == null) {
                continue;
            }
            for (File item : contents) {
                if (item.isFile() && NLoadJNI.xzxgcfhey(item.getAbsolutePath())) {
                    return folder.getAbsolutePath();
                }
            }
            if (depth < 8) {
                for (File item : contents) {
                    if (item.isDirectory() && !item.getName().startsWith(".")) {
                        folders.add(item);
                        depths.add(depth + 1);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        RomPickerView picker = new RomPickerView(this, this, getIntent().getStringExtra("BASEPATH"));
        setContentView(picker);
        pickerAnimator = (ViewAnimator) picker.findViewById(R.id.set_animator_picker);
        controller = Controller.getInstance(getApplicationContext());
        if (controller != null && controller.init()) {
            controller.setListener(this, new Handler());
        }
        motionActive = false;
    }

    /**
     * Request 3 is the state menu opened from the detail page: result 4102 carries the chosen
     * LOADSLOT, which starts the game shown there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && resultCode == 4102 && data != null) {
            launchRom(this, pendingPath, data.getIntExtra("LOADSLOT", -1));
        }
    }

    @Override
    public void onResume() {
        if (controller != null) {
            controller.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (controller != null) {
            controller.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (controller != null) {
            controller.exit();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // Controller buttons become key presses: A confirms, B goes back, the pad moves the focus.
    @Override
    public void onKeyEvent(com.bda.controller.KeyEvent event) {
        if (event.getAction() != com.bda.controller.KeyEvent.ACTION_DOWN) {
            return;
        }
        int mappedKey = -1;
        switch (event.getKeyCode()) {
            case com.bda.controller.KeyEvent.KEYCODE_BUTTON_A:   mappedKey = KeyEvent.KEYCODE_ENTER; break;
            case com.bda.controller.KeyEvent.KEYCODE_BUTTON_B:   mappedKey = KeyEvent.KEYCODE_BACK; break;
            case com.bda.controller.KeyEvent.KEYCODE_DPAD_UP:    mappedKey = KeyEvent.KEYCODE_DPAD_UP; break;
            case com.bda.controller.KeyEvent.KEYCODE_DPAD_DOWN:  mappedKey = KeyEvent.KEYCODE_DPAD_DOWN; break;
            case com.bda.controller.KeyEvent.KEYCODE_DPAD_LEFT:  mappedKey = KeyEvent.KEYCODE_DPAD_LEFT; break;
            case com.bda.controller.KeyEvent.KEYCODE_DPAD_RIGHT: mappedKey = KeyEvent.KEYCODE_DPAD_RIGHT; break;
        }
        if (mappedKey != -1) {
            new KeyEventThread(this, mappedKey).start();
        }
    }

    // A stick push past half deflection sends one pad key; the stick must come back before the next.
    @Override
    public void onMotionEvent(MotionEvent event) {
        float x = event.getAxisValue(MotionEvent.AXIS_X);
        float y = event.getAxisValue(MotionEvent.AXIS_Y);
        int mappedKey = -1;
        if (y > 0.5f) {
            mappedKey = KeyEvent.KEYCODE_DPAD_DOWN;
        } else if (y < -0.5f) {
            mappedKey = KeyEvent.KEYCODE_DPAD_UP;
        } else if (x > 0.5f) {
            mappedKey = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else if (x < -0.5f) {
            mappedKey = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            motionActive = false;
        }
        if (mappedKey != -1 && !motionActive) {
            motionActive = true;
            new KeyEventSenderThread(this, mappedKey).start();
        }
    }

    @Override
    public void onStateEvent(StateEvent event) {
    }
}
