/*
 * Drives the Customizer layout editor and checks it against ScreenLayoutManager, which the game
 * also reads layouts with. setUp gives a 640x441 dp landscape mdpi display with a 57 px ad band,
 * leaving W x H = 640 x 384. It also points systemPath and lastGamePath into a temporary folder
 * whose config folder receives the layout files. Helpers open the editor for a mode, find previews
 * and controls among the title holder's siblings, read rects from RelativeLayout margins, and play
 * touches, clicks and seek changes, idling the main looper after each. Several tests then build a
 * game-side manager to read what the editor saved.
 */
package com.selnoto.emu.freends.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnoto.emu.freends.ScreenLayoutManager;
import com.selnoto.emu.freends.data.Bounds;
import com.selnoto.emu.freends.data.ControlState;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.data.StateHolder;
import com.selnoto.emu.freends.ui.keymap.VirtualController;
import com.selnoto.free.dsemulator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The layout editor as GameMenu's layout dialog opens it: a 640x441 px landscape display, whose
 * area under the 57 px ad band is W x H, as the game view's is.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizerTest {
    /**
     * 441 minus the 57 px band gives 384.
     */
    static final int W = 640, H = 384;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File config;
    String oldSystem, oldGame;

    @Before
    public void setUp() throws Exception {
        RuntimeEnvironment.setQualifiers("w640dp-h441dp-land-mdpi");
        EmulatorSettings.adBandHeight = 57;
        oldSystem = EmulatorSettings.systemPath;
        oldGame = EmulatorSettings.lastGamePath;
        EmulatorSettings.systemPath = tmp.getRoot().getPath();
        // The ROM name Game gives the game files their _Game suffix.
        EmulatorSettings.lastGamePath = tmp.getRoot() + "/roms/Game.nds";
        // Snapping is off so drops land exactly where they are dragged; only the smart-edit test
        // turns it on. tearDown sets it to true, not to a saved value.
        EmulatorSettings.smartEdit = false;
        config = tmp.newFolder("config");
    }

    @After
    public void tearDown() {
        EmulatorSettings.systemPath = oldSystem;
        EmulatorSettings.lastGamePath = oldGame;
        EmulatorSettings.smartEdit = true;
    }

    /** As LayoutChooserListener starts it: the picked row is the LAYOUT extra. */
    static Customizer open(int mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Customizer.class).putExtra("LAYOUT", mode);
        // setup takes the activity through create, start and resume, and the idle afterwards lets
        // posted work finish.
        Customizer a = Robolectric.buildActivity(Customizer.class, i).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RelativeLayout root(Customizer a) {
        // Previews and controls are added as siblings of the title holder in one RelativeLayout.
        return (RelativeLayout) a.findViewById(R.id.custom_title_holder).getParent();
    }

    /** The screen previews, top first. */
    static List<View> screens(Customizer a) {
        List<View> out = new ArrayList<>();
        RelativeLayout root = root(a);
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i).findViewById(R.id.layoutscreenimg) != null) out.add(root.getChildAt(i));
        return out;
    }

    /** The controls in the order they are added: dpad, buttons, L, R, select, start, extra1-3. */
    static List<View> ctrls(Customizer a) {
        List<View> out = new ArrayList<>();
        RelativeLayout root = root(a);
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i).getId() == R.id.layoutctrlimg) out.add(root.getChildAt(i));
        return out;
    }

    static int[] rect(View v) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // The editor places views by margins, so left and top margins are the position. The order
        // matches rect(Bounds) so both compare directly.
        return new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height};
    }

    static int[] rect(Bounds b) {
        return new int[] {b.x, b.y, b.width, b.height};
    }

    static void click(Customizer a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Dispatching straight to the view skips hit testing, so the event reaches it wherever it
        // sits.
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /** A finger put down 5 px into the view, moved by dx, dy on the screen, and lifted. */
    static void drag(View v, int dx, int dy) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The down point is inside the view, while move and up are screen points 5 px into its
        // place plus dx, dy. The view should end dx, dy from where it began, as the drag by -150,
        // -40 checks.
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_MOVE, at[0] + 5 + dx, at[1] + 5 + dy);
        pause();
        touch(v, MotionEvent.ACTION_UP, at[0] + 5 + dx, at[1] + 5 + dy);
    }

    /** Longer than a double tap (250 ms). */
    static void pause() throws InterruptedException {
        Thread.sleep(300);
    }

    static void doubleTap(View v) throws InterruptedException {
        // The sleep first keeps these taps apart from any earlier touch.
        pause();
        for (int i = 0; i < 2; i++) {
            // Two down-up pairs with no pause fall inside the 250 ms window.
            touch(v, MotionEvent.ACTION_DOWN, 5, 5);
            touch(v, MotionEvent.ACTION_UP, 5, 5);
        }
    }

    /** The zoom bar moved by the user. */
    static void seek(Customizer a, int prog) {
        SeekBar sb = a.findViewById(R.id.sb_screensize);
        // The registered listener is called with fromUser true, as a finger on the bar would call
        // it.
        shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, prog, true);
        idle();
    }

    static String title(Customizer a) {
        return ((TextView) a.findViewById(R.id.custom_title)).getText().toString();
    }

    static ScreenLayoutManager defaults(int mode, int w, int h) {
        ScreenLayoutManager m = new ScreenLayoutManager(RuntimeEnvironment.getApplication(), w, h);
        // A manager built for the same size and mode gives the layout the editor should show by
        // default.
        m.setScreenMode(mode);
        return m;
    }

    /** A layout file written as the editor's save buttons write it. */
    static ScreenLayoutManager save(int mode, boolean forGame, int x) {
        ScreenLayoutManager m = defaults(mode, W, H);
        // Both the top screen's x and the dpad's x carry the marker, so a test can tell which file
        // a view came from.
        m.getLayoutState().first.x = x;
        m.getViewport().dpad.x = x;
        m.saveLayout(forGame, mode);
        return m;
    }

    @Test
    public void opensEachModeWithItsDefaultLayout() {
        for (int mode = 0; mode < 5; mode++) {
            // Mode 2 is portrait: 697 - 57 = 640, so W and H swap.
            RuntimeEnvironment.setQualifiers(mode == 2 ? "w384dp-h697dp-port" : "w640dp-h441dp-land");
            Customizer a = open(mode);
            int w = mode == 2 ? H : W, h = mode == 2 ? W : H;
            StateHolder s = defaults(mode, w, h).getLayoutState();
            List<View> screens = screens(a);

            assertEquals(mode == 2 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
            assertEquals(s.showSubScreen ? 2 : 1, screens.size());
            assertArrayEquals(rect(s.first), rect(screens.get(0)));
            if (s.showSubScreen) assertArrayEquals(rect(s.second), rect(screens.get(1)));
            // No saved file exists, so the title is empty and there is no game layout to delete or
            // swap to.
            assertEquals("", title(a));
            assertFalse(a.findViewById(R.id.btn_deleteforgame).isEnabled());
            assertFalse(a.findViewById(R.id.btn_swaplayout).isEnabled());
            // Controls stay hidden outside control editing.
            assertEquals(View.INVISIBLE, ctrls(a).get(0).getVisibility());
            // The gap tool is offered only for modes 0 to 2, and the integer-scale option for
            // every mode but 4.
            assertEquals(mode < 3, a.findViewById(R.id.btn_tool_gap).getVisibility() == View.VISIBLE);
            assertEquals(mode != 4, a.findViewById(R.id.custom_intscale).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void opensTheGameLayoutSwapsToTheDefaultAndDeletesTheGameOne() {
        // The default and game files differ in the marker, 10 and 30, so the shown x tells them
        // apart.
        save(0, false, 10);
        save(0, true, 30);
        // With a game file present, the editor opens that one.
        Customizer a = open(0);
        assertEquals(a.getString(R.string.str_cm_forgameheader), title(a));
        assertEquals(30, rect(screens(a).get(0))[0]);
        assertEquals(a.getString(R.string.str_cm_editdefault), ((Button) a.findViewById(R.id.btn_swaplayout)).getText().toString());

        click(a, R.id.btn_swaplayout);
        assertEquals(a.getString(R.string.str_cm_defaultheader), title(a));
        assertEquals(10, rect(screens(a).get(0))[0]);
        assertEquals(a.getString(R.string.str_cm_editforgame), ((Button) a.findViewById(R.id.btn_swaplayout)).getText().toString());
        click(a, R.id.btn_swaplayout);
        assertEquals(30, rect(screens(a).get(0))[0]);

        click(a, R.id.btn_layoutmenu);
        // Delete sits in the layout menu, which must be opened first.
        click(a, R.id.btn_deleteforgame);
        assertFalse(new File(config, "LC_0_Game.dat").exists());
        assertTrue(new File(config, "LC_0.dat").exists());
        assertEquals(a.getString(R.string.str_cm_defaultheader), title(a));
        assertEquals(10, rect(screens(a).get(0))[0]);
        // Only the default remains, so swap and delete are disabled again.
        assertFalse(a.findViewById(R.id.btn_swaplayout).isEnabled());
        assertFalse(a.findViewById(R.id.btn_deleteforgame).isEnabled());
    }

    @Test
    public void selectsDragsZoomsAndDoubleTapsAScreen() throws Exception {
        Customizer a = open(0);
        View top = screens(a).get(0), bottom = screens(a).get(1);
        int[] before = rect(bottom);

        // The drag also selects the bottom screen, which takes the higher alpha.
        drag(bottom, -150, -40);
        assertEquals(0.7f, bottom.getAlpha(), 0);
        assertEquals(0.4f, top.getAlpha(), 0);
        // A drag moves the preview without changing its size.
        assertArrayEquals(new int[] {before[0] - 150, before[1] - 40, 256, 192}, rect(bottom));

        click(a, R.id.btn_resizescreen);
        assertEquals(View.VISIBLE, a.findViewById(R.id.custom_zoombar).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.custom_bottom_bar).getVisibility());
        // Progress 250 halves 256x192 to 128x96 and keeps the top-left corner.
        seek(a, 250);
        assertArrayEquals(new int[] {before[0] - 150, before[1] - 40, 128, 96}, rect(bottom));
        click(a, R.id.btn_resizeok);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.custom_zoombar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.custom_bottom_bar).getVisibility());

        // Two taps within 250 ms: full height, then the 96 px floor.
        doubleTap(bottom);
        assertEquals(H, rect(bottom)[3]);
        // Full height 384 keeps the 4:3 shape, giving width 512.
        assertEquals(512, rect(bottom)[2]);
        doubleTap(bottom);
        assertEquals(96, rect(bottom)[3]);
    }

    @Test
    public void toolsAlignAndScaleTheSelectedScreen() {
        Customizer a = open(0);
        // With no screen selected, the tools refuse with a toast.
        click(a, R.id.btn_custextra);
        assertEquals(a.getString(R.string.str_cm_selecttoast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.custom_tools).getVisibility());

        View top = screens(a).get(0), bottom = screens(a).get(1);
        // A touch down on a preview selects it.
        touch(top, MotionEvent.ACTION_DOWN, 5, 5);
        click(a, R.id.btn_custextra);
        assertEquals(View.VISIBLE, a.findViewById(R.id.custom_tools).getVisibility());
        assertEquals(a.getString(R.string.str_cm_tool_close), ((Button) a.findViewById(R.id.btn_custextra)).getText().toString());

        click(a, R.id.btn_tool_right);
        click(a, R.id.btn_tool_bottom);
        // Right and bottom alignment: 640 - 256 = 384 and 384 - 192 = 192.
        assertArrayEquals(new int[] {W - 256, H - 192, 256, 192}, rect(top));
        click(a, R.id.btn_tool_left);
        click(a, R.id.btn_tool_top);
        assertArrayEquals(new int[] {0, 0, 256, 192}, rect(top));
        click(a, R.id.btn_tool_1x);
        click(a, R.id.btn_tool_center);
        // Centring 256x192 in 640x384 gives (192, 96).
        assertArrayEquals(new int[] {(W - 256) / 2, (H - 192) / 2, 256, 192}, rect(top));
        // 2x is exactly the display height; 3x does not fit and is hidden.
        click(a, R.id.btn_tool_2x);
        // 512x384 sits at x 128 = (640 - 512) / 2 and fills the height from y 0.
        assertArrayEquals(new int[] {128, 0, 512, 384}, rect(top));
        // 3x would be 768x576, larger than 640x384.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_tool_3x).getVisibility());
        click(a, R.id.btn_tool_50h);
        assertEquals(191, rect(top)[3]);
        click(a, R.id.btn_tool_h100);
        assertArrayEquals(new int[] {0, W}, new int[] {rect(top)[0], rect(top)[2]});
        click(a, R.id.btn_tool_v100);
        assertArrayEquals(new int[] {0, H}, new int[] {rect(top)[1], rect(top)[3]});

        // The DS gap: both screens 256x192 scaled to fill the height with 284 units between tops.
        click(a, R.id.btn_tool_gap);
        // 476 is 284 plus one screen's 192. sf = 384 / 476 ≈ 0.807 gives w = 206, h = 154, x =
        // (640 - 206) / 2 = 217, and the bottom screen's top at 229.
        float sf = H / 476f;
        int w = (int) (256 * sf), h = (int) (192 * sf);
        assertArrayEquals(new int[] {(W - w) / 2, 0, w, h}, rect(top));
        assertArrayEquals(new int[] {(W - w) / 2, (int) (284 * sf), w, h}, rect(bottom));

        // The same button closes the tools it opened.
        click(a, R.id.btn_custextra);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.custom_tools).getVisibility());
    }

    @Test
    public void editsTheControlsAndSavesThemForTheGame() throws Exception {
        Customizer a = open(0);
        List<View> c = ctrls(a);
        View dpad = c.get(0), buttons = c.get(1), l = c.get(2), r = c.get(3);
        int[] dpadAt = rect(dpad);

        click(a, R.id.btn_layoutmenu);
        assertEquals(View.VISIBLE, a.findViewById(R.id.custom_save_menu).getVisibility());
        // Control editing shows the controls, which stay hidden while screens are edited.
        click(a, R.id.btn_editctrl);
        assertEquals(a.getString(R.string.str_cm_ctrlheader), title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.custom_ctrl_menu).getVisibility());
        assertEquals(View.VISIBLE, r.getVisibility());

        // The dpad moves by 20, -10, and the game file must carry dpadAt plus that offset.
        drag(dpad, 20, -10);
        touch(r, MotionEvent.ACTION_DOWN, 5, 5);
        CheckBox enabled = a.findViewById(R.id.editor_button_enabled);
        assertEquals(View.VISIBLE, a.findViewById(R.id.custom_enable_panel).getVisibility());
        assertTrue(enabled.isChecked());
        // Unchecking makes R inactive in the saved layout.
        click(a, R.id.editor_button_enabled);
        click(a, R.id.btn_ctrlresize);
        seek(a, 100);
        assertArrayEquals(new int[] {116, 38}, new int[] {rect(r)[2], rect(r)[3]});
        click(a, R.id.btn_resizeok);
        assertEquals(View.VISIBLE, a.findViewById(R.id.custom_ctrl_menu).getVisibility());

        touch(buttons, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.custom_abxy_panel).getVisibility());
        // Unticking B hides that button, while A stays shown.
        click(a, R.id.editor_abxy_b);
        click(a, R.id.btn_ctrlok);
        assertEquals("", title(a));
        // Confirming leaves control editing, clears the title and hides the controls again.
        assertEquals(View.INVISIBLE, r.getVisibility());

        click(a, R.id.btn_layoutmenu);
        click(a, R.id.btn_saveforgame);
        // Saving for the game closes the editor and writes only the game file.
        assertTrue(a.isFinishing());
        assertTrue(new File(config, "LC_0_Game.dat").exists());
        assertFalse(new File(config, "LC_0.dat").exists());

        // The next editor shows R at its own size, not L's.
        Customizer b = open(0);
        assertEquals(b.getString(R.string.str_cm_forgameheader), title(b));
        assertArrayEquals(new int[] {116, 38}, new int[] {rect(ctrls(b).get(3))[2], rect(ctrls(b).get(3))[3]});
        // L keeps its original size, so the resize did not spread to it.
        assertArrayEquals(new int[] {rect(l)[2], rect(l)[3]}, new int[] {rect(ctrls(b).get(2))[2], rect(ctrls(b).get(2))[3]});
        // The game reads the same file when its renderer lays out.
        ScreenLayoutManager game = new ScreenLayoutManager(RuntimeEnvironment.getApplication(), W, H);
        // The game's manager, built for the same W x H, reads the game file for mode 0.
        game.setModeWithRefresh(0, true);
        ControlState s = game.getViewport();
        assertArrayEquals(new int[] {dpadAt[0] + 20, dpadAt[1] - 10}, new int[] {s.dpad.x, s.dpad.y});
        assertArrayEquals(new int[] {116, 38}, new int[] {s.rightShoulder.width, s.rightShoulder.height});
        assertFalse(s.rightShoulder.active);
        assertTrue(s.leftShoulder.active);
        assertFalse(s.showB);
        assertTrue(s.showA);
    }

    @Test
    public void controlDefaultAndCancel() {
        save(0, true, 100);
        Customizer a = open(0);
        View dpad = ctrls(a).get(0);
        assertEquals(100, rect(dpad)[0]);
        click(a, R.id.btn_editctrl);
        // The default control layout is expected to equal VirtualController.createLayout for W x
        // H.
        click(a, R.id.btn_ctrldefault);
        ControlState d = VirtualController.createLayout(RuntimeEnvironment.getApplication(), W, H, false);
        assertArrayEquals(rect(d.dpad), rect(dpad));
        // Cancel drops the control edits, restores the loaded dpad at 100 and hides the controls
        // again.
        click(a, R.id.btn_ctrlcancel);
        assertEquals(100, rect(dpad)[0]);
        assertEquals(View.INVISIBLE, dpad.getVisibility());
    }

    @Test
    public void saveAsDefaultAndResetReachTheGame() {
        // Only a default file exists, so the editor opens it under the default header.
        save(0, false, 100);
        Customizer a = open(0);
        View top = screens(a).get(0);
        assertEquals(a.getString(R.string.str_cm_defaultheader), title(a));
        assertEquals(100, rect(top)[0]);
        // Reset puts both screens and controls back to the built-in defaults, not to the file's
        // values.
        click(a, R.id.btn_resetdefault);
        assertArrayEquals(rect(defaults(0, W, H).getLayoutState().first), rect(top));
        assertArrayEquals(rect(defaults(0, W, H).getViewport().dpad), rect(ctrls(a).get(0)));

        touch(top, MotionEvent.ACTION_DOWN, 5, 5);
        click(a, R.id.btn_custextra);
        click(a, R.id.btn_tool_left);
        click(a, R.id.btn_layoutmenu);
        // Save as default writes LC_0.dat only.
        click(a, R.id.btn_savedefault);
        assertTrue(a.isFinishing());
        assertFalse(new File(config, "LC_0_Game.dat").exists());

        ScreenLayoutManager game = new ScreenLayoutManager(RuntimeEnvironment.getApplication(), W, H);
        game.setModeWithRefresh(0, true);
        assertEquals(0, game.getLayoutState().first.x);
        // x 0 is expected to map to -1 in the game's screen rects.
        assertEquals(-1f, game.getScreenRects().mainLeft, 0);
    }

    @Test
    public void anUntouchedDefaultIsDrawnInsideTheGameView() {
        Customizer a = open(0);
        click(a, R.id.btn_layoutmenu);
        // Saving without touching anything writes the default layout as shown.
        click(a, R.id.btn_savedefault);
        ScreenLayoutManager game = new ScreenLayoutManager(RuntimeEnvironment.getApplication(), W, H);
        game.setModeWithRefresh(0, true);
        assertArrayEquals(rect(defaults(0, W, H).getLayoutState().second), rect(game.getLayoutState().second));
        // The bottom screen must not reach below -1, so it stays inside the game view.
        assertTrue(game.getScreenRects().subBottom >= -1f);
    }

    @Test
    public void smartEditSnapsDroppedScreensAndControls() throws Exception {
        EmulatorSettings.smartEdit = true;
        Customizer a = open(0);
        View top = screens(a).get(0), bottom = screens(a).get(1);
        // Within 5 % of the top screen's height, the bottom screen's top edge joins the top one's.
        drag(bottom, 150, -184);
        // 5 % of the top screen's 192 px is 9.6 px. The dropped top edge landed within that of the
        // top screen's top at 0 and joined it.
        assertEquals(0, rect(bottom)[1]);
        // Further away it stays where it is dropped.
        drag(bottom, 0, 30);
        // 30 px is beyond 9.6 px, so the screen does not snap.
        assertEquals(30, rect(bottom)[1]);

        // Resized to within 5 % of the other screen's size, it takes that size and top.
        touch(bottom, MotionEvent.ACTION_DOWN, 5, 5);
        click(a, R.id.btn_resizescreen);
        // Progress 490 sits just under full size, within 5 % of 256x192, so the screen takes that
        // size.
        seek(a, 490);
        click(a, R.id.btn_resizeok);
        assertArrayEquals(new int[] {rect(top)[1], 256, 192}, new int[] {rect(bottom)[1], rect(bottom)[2], rect(bottom)[3]});

        // A dropped control's centre goes to the nearest 20 px point; 10 px rounds down.
        click(a, R.id.btn_editctrl);
        // Index 6 is extra1, the first of the three extra controls.
        View extra = ctrls(a).get(6);
        int[] e = rect(extra);
        int cx = e[0] + e[2] / 2, cy = e[1] + e[3] / 2;
        // The centre goes to (315, 310). 315 rounds to 320, and 310, halfway between points,
        // rounds down to 300.
        drag(extra, 315 - cx, 310 - cy);
        assertArrayEquals(new int[] {320 - e[2] / 2, 300 - e[3] / 2}, new int[] {rect(extra)[0], rect(extra)[1]});
    }
}
