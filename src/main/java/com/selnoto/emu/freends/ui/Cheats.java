/*
 * Shows the cheats held by the native layer in an expandable list of folders and lets the user
 * turn them off. buildCheatList reads every group and every cheat through NLoadJNI and files each
 * cheat under its group, with an extra folder for cheats whose group index is out of range. The
 * deselect-all button changes native state and then rebuilds the adapter from a fresh list. Key
 * events pass through ICadeMapper, and a com.bda.controller device feeds key presses on worker
 * threads. onDestroy passes true to NLoadJNI.cjxqgepptvvi when the cheats changed, and false when
 * they were only marked active.
 */
package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.ui.keymap.ICadeMapper;
import com.selnoto.free.dsemulator.R;

import java.util.ArrayList;

public class Cheats extends Activity implements View.OnClickListener, ControllerListener {
    /**
     * Stays null when getInstance returns null, and the listener is only attached when init()
     * succeeds; pause, resume and exit are forwarded only when it is non-null.
     */
    private Controller controller;
    /**
     * Latch that limits a stick deflection to one key press; it is cleared only once both axes are
     * back inside ±0.5.
     */
    private boolean stickHeld;
    private ICadeMapper keyMapper;

    /**
     * Set by deselect-all when at least one enabled cheat was turned off, or from outside through
     * setCheatsChanged; onDestroy reads it to choose the native call's argument.
     */
    private boolean cheatsChanged;
    private boolean cheatsActive;

    /**
     * Any exception from the native call or the String constructor yields "", so a failed lookup
     * shows an empty title rather than stopping the list build; a null native result makes the
     * constructor throw and also gives "".
     */
    private final String getCheatTitle(int index) {
        String strOut = "";
        try {
            strOut = new String(NLoadJNI.zexidbwvipyu(index));
        } catch (Exception ex) {
        }
        return strOut;
    }

    /**
     * Uses the same empty-string fallback as getCheatTitle, which the group title and note lookups
     * below repeat.
     */
    private final String getCheatNote(int index) {
        String strOut = "";
        try {
            strOut = new String(NLoadJNI.txqctqvuedge(index));
        } catch (Exception ex) {
        }
        return strOut;
    }

    private final String getGroupTitle(int index) {
        String strOut = "";
        try {
            strOut = new String(NLoadJNI.tvuznhxtenumkgqxue(index));
        } catch (Exception ex) {
        }
        return strOut;
    }

    private final String getGroupNote(int index) {
        String strOut = "";
        try {
            strOut = new String(NLoadJNI.nrlswhzjjywrqilxiy(index));
        } catch (Exception ex) {
        }
        return strOut;
    }

    /**
     * Creates one folder per native group, then puts each cheat into the folder at its native
     * group index. For example, with groupCount 3, cheats with group index 0..2 go into those
     * folders, while a cheat reporting -1 or 3 goes into an extra folder appended at position 3.
     */
    private final ArrayList<CheatFolder> buildCheatList() {
        ArrayList<CheatFolder> folders = new ArrayList<CheatFolder>();
        ArrayList<CheatEntry> minorList = new ArrayList<CheatEntry>();
        int groupCount = NLoadJNI.sxwgvvhptqlechlgper();
        int i;

        for (i=0; i<groupCount; i++) {
            CheatFolder cf = new CheatFolder(this);
            cf.index = i;
            cf.cheats = new ArrayList<CheatEntry>();
            // Expansion and checked state come from native per-group queries, so a rebuilt list
            // keeps whatever the native side now holds.
            cf.expanded = NLoadJNI.tlmpkdphxzrywbefrgstab(i);
            cf.marked = false;
            cf.checked = NLoadJNI.xkyamuwfrokrewlwppaezbjbw(i);
            cf.name = getGroupTitle(i);
            cf.note = getGroupNote(i);
            // Add the single-selection hint
            if (!cf.checked) {
                if (cf.note==null) cf.note = "";
                // Only folders with checked false get the hint, so a note "Speed" becomes "Speed -
                // " followed by the single-selection string.
                cf.note += " - " + getResources().getString(R.string.str_gm_cheats_single);
            }
            // folders holds exactly i entries at this point, so inserting at i appends and folder
            // positions match group indices.
            folders.add(i, cf);
        }
        int cheatCount = NLoadJNI.etazgniqrbizx();
        for (i=0; i<cheatCount; i++) {
            CheatEntry ce = new CheatEntry(this);
            ce.enabled = NLoadJNI.bggoodpqstngdnu(i);
            ce.name = getCheatTitle(i);
            ce.note = getCheatNote(i);
            ce.index = i;
            int groupIndex = NLoadJNI.ruarrhfpomkdzzbp(i);
            // The range check keeps a bad group index from throwing in folders.get; such cheats
            // are collected for the assorted folder.
            if ((groupIndex>=0) && (groupIndex<groupCount))
                folders.get(groupIndex).cheats.add(ce);
            else
                minorList.add(ce);
        }
        // The assorted folder exists only if some cheat had no valid group. It is the only folder
        // with marked true, has checked true so it gets no hint, has a null note, and sits at
        // index groupCount after every real group.
        if (minorList.size()>0) {
            CheatFolder cf = new CheatFolder(this);
            cf.index = groupCount;
            cf.cheats = minorList;
            cf.expanded = false;
            cf.checked = true;
            cf.marked = true;
            cf.name = getResources().getString(R.string.str_gm_cheats_assorted);
            cf.note = null;
            folders.add(groupCount, cf);
        }

        return folders;
    }

    /**
     * Static entry point for other classes; the toast runs on the UI thread, so callers may be on
     * worker threads.
     */
    static void relayMessage(Cheats ch, String msg, int len) {
        ch.postMessage(msg, len);
    }

    private void postMessage(String msg, int len) {
        runOnUiThread(new CheatsToast(this, msg, len));
    }

    /**
     * Returns the value just stored, so callers can use the assignment inline.
     */
    static boolean setCheatsActive(Cheats ch, boolean active) {
        return (ch.cheatsActive = active);
    }

    static boolean setCheatsChanged(Cheats ch, boolean changed) {
        return (ch.cheatsChanged = changed);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the mapper returns null the event is swallowed: true is returned without calling
        // super.
        event = keyMapper.translateKeyEvent(event);
        if (event!=null)
            return super.dispatchKeyEvent(event);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cheats_back) {
            finish();
        } else if (v.getId() == R.id.btn_cheats_deselect_all) {
            int i;
            // Turns off each cheat the native side reports as enabled and records that something
            // changed.
            int c = NLoadJNI.etazgniqrbizx();
            for (i=0; i<c; i++) {
                if (NLoadJNI.bggoodpqstngdnu(i)) {
                    NLoadJNI.dbwwzebiluayiup(i, false);
                    cheatsChanged = true;
                }
            }
            // cheatsChanged may still be true from an earlier change, so a later press with
            // nothing enabled also resets the groups and rebuilds.
            if (cheatsChanged) {
                c = NLoadJNI.sxwgvvhptqlechlgper();
                for (i=0; i<c; i++) {
                    // Clears a per-group native flag with false for every group once any cheat was
                    // turned off.
                    NLoadJNI.rmbihaycvgzooedwcyvdef(i, false);
                }
                ExpandableListView elv = (ExpandableListView)findViewById(R.id.cheatpicker);
                // A new adapter is built from a fresh list because the existing folders still hold
                // the old enabled states; the setup matches onCreate.
                CheatListAdapter ca = new CheatListAdapter(this, this, elv, buildCheatList());

                elv.setAdapter(ca);
                elv.setGroupIndicator(null);
                ca.syncGroupExpansion();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cheats);
        // Apply the custom typeface to the layout
        ViewGroup vGrp = (ViewGroup)findViewById(R.id.cheats_root);
        TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(getApplicationContext()), vGrp);
        setContentView(vGrp);

        // Both flags start false for each new activity instance, so onDestroy makes no native call
        // unless something sets them.
        cheatsChanged = false;
        cheatsActive = false;

        ExpandableListView elv = (ExpandableListView)findViewById(R.id.cheatpicker);
        CheatListAdapter ca = new CheatListAdapter(this, this, elv, buildCheatList());

        elv.setAdapter(ca);
        elv.setGroupIndicator(null);
        ca.syncGroupExpansion();

        // The group and child click listeners get this activity, which lets them reach the static
        // helpers above.
        elv.setOnGroupClickListener(new GroupClickListener(this, elv));
        elv.setOnChildClickListener(new CheatChildClickListener(this));

        ((LinearLayout)findViewById(R.id.btn_cheats_back)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.btn_cheats_deselect_all)).setOnClickListener(this);

        controller = Controller.getInstance(this.getApplicationContext());
        if (controller!=null) {
            if (controller.init()) {
                controller.setListener(this, new Handler());
            }
        }
        stickHeld = false;
        keyMapper = ICadeMapper.getInstance();
    }

    @Override
    public void onDestroy() {
        if (controller!=null) {
            controller.exit();
        }
        if (cheatsChanged) {
            NLoadJNI.cjxqgepptvvi(true);
        } else if (cheatsActive) {
            NLoadJNI.cjxqgepptvvi(false);
        }
        super.onDestroy();
    }

    // ControllerListener implementation
    @Override
    public void onKeyEvent(com.bda.controller.KeyEvent event) {
        // action is passed straight on as the action of the Back event below.
        byte action = (byte) ((event.getAction()== KeyEvent.ACTION_DOWN) ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
        // -1 marks buttons outside the switch, so they produce no key press.
        byte keyCode = -1;
        // Controller buttons map to Android key codes.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case KeyEvent.KEYCODE_BUTTON_A: // A
                keyCode = KeyEvent.KEYCODE_ENTER;
                break;
            case KeyEvent.KEYCODE_BUTTON_B: // B
                // B becomes a Back event for both down and up and goes through dispatchKeyEvent,
                // and so through keyMapper. The return skips the key-press thread.
                dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                return;
        }
        // Only the down action starts a thread, so each press of a mapped button yields one key
        // press. A is sent as Enter.
        if (keyCode!=-1 && action==KeyEvent.ACTION_DOWN)
            try {
                new CheatsKeyPressThread(this, keyCode).start();
            } catch (Exception ex) {
            }
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        byte keyCode = -1;
        float rX = event.getAxisValue(MotionEvent.AXIS_X);
        float rY = event.getAxisValue(MotionEvent.AXIS_Y);
        // Fire a single key press per stick deflection
        if (rY>0.5F) {
            if (!stickHeld) {
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                stickHeld = true;
            }
        } else if (rY<-0.5F) {
            if (!stickHeld) {
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
                stickHeld = true;
            }
        } else if (rX>0.5F) {
            if (!stickHeld) {
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                stickHeld = true;
            }
        } else if (rX<-0.5F) {
            if (!stickHeld) {
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                stickHeld = true;
            }
        } else {
            stickHeld = false;
        }
        if (keyCode!=-1)
            try {
                new KeyPressThread(this, keyCode).start();
            } catch (Exception ex) {
            }
    }

    @Override
    public void onStateEvent(StateEvent event) {
    }

    @Override
    public void onPause() {
        // The controller is paused before super.onPause and resumed before super.onResume.
        if (controller != null) {
            controller.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (controller != null) {
            controller.onResume();
        }
        super.onResume();
    }
}
