/*
 * Draws an on-screen game pad with OpenGL ES and turns touches, keys, sticks and triggers into a
 * packed input word and touch point, which it reports through ControllerCallback.onInputChanged.
 * createLayout yields a ControlState of pixel boxes. init copies it into two pages of regions,
 * loads textures from a skin zip or resources, uploads quads, builds hit slots in layoutButtons
 * and ends with reset. setBounds gives the touch-screen slot the rectangle and scale that
 * applyTouch reads, and setPage picks the page that onTouch and draw use. buttonState and
 * extraState are OR-ed into every report, while rawState drives images, the dpad direction and
 * onTouch's change test.
 */
package com.selnoto.emu.freends.ui.keymap;

import android.content.Context;
import android.opengl.GLES20;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.data.Bounds;
import com.selnoto.emu.freends.data.ControlState;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.ui.EmuUtils;
import com.selnoto.free.dsemulator.R;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class VirtualController {

	/**
	 * Stored by init and read by reset for the touch mode, so until init runs, reset passes null
	 * to getTouchMode.
	 */
	private Context context = null;

    /**
     * Names for the key codes setButton accepts. Codes 0-15 are pad buttons and dpad directions,
     * and 16-27 are actions that setButton handles by code. Entries 8-11 are null because those
     * codes have no button mask, and getLabel returns null for them too.
     */
    private static final String[] LABELS = {
            /* 0 */ "X",
            /* 1 */ "Y",
            /* 2 */ "B",
            /* 3 */ "A",
            /* 4 */ "R",
            /* 5 */ "L",
            /* 6 */ "Start",
            /* 7 */ "Select",
            /* 8 */ null,
            /* 9 */ null,
            /* 10 */ null,
            /* 11 */ null,
            /* 12 */ "Up",
            /* 13 */ "Right",
            /* 14 */ "Down",
            /* 15 */ "Left",
            /* 16 */ "Screen-swap",
            
            /* 17 */ "Fast forward",
            /* 18 */ "Quick-Save",
            /* 19 */ "Quick-Load",
            /* 20 */ "Open Menu",
            /* 21 */ "Up-Left",
            /* 22 */ "Up-Right",
            /* 23 */ "Down-Left",
            /* 24 */ "Down-Right",

            /* 25 */ "1/2 Screen Swap",
            /* 26 */ "Microphone Noise",
            /* 27 */ "Toggle Auto-Fire",
    };

    /**
     * Indexed by keyCode 0-15, this gives each slot's buttonState bit. Slots 8-11 have 0, so
     * setButton changes only rawState for them. Entries 0-7 and 12-15 equal the keyMask
     * layoutButtons gives the matching touch slot.
     */
    private static final int[] BUTTON_MASKS = {
            64,
            128,
            32,
            16,
            512,
            256,
            1024,
            2048,
            0, 0, 0, 0,
            1,
            8,
            2,
            4
    };

    /**
     * Dpad textures indexed by hatDirection: 0 means no direction or a mixed one, then 1-8 run
     * clockwise from up (1 up, 3 right, 5 down, 7 left). DPAD_ICONS_LOW has the same order and
     * replaces this table when useLowResTextures is set.
     */
    private static final int[] DPAD_ICONS = {
            R.raw.dpad_0, R.raw.dpad_1, R.raw.dpad_2,
            R.raw.dpad_3, R.raw.dpad_4, R.raw.dpad_5,
            R.raw.dpad_6, R.raw.dpad_7, R.raw.dpad_8 };

    private static final int[] DPAD_ICONS_LOW = {
            R.raw.dpad_0_low, R.raw.dpad_1_low, R.raw.dpad_2_low,
            R.raw.dpad_3_low, R.raw.dpad_4_low, R.raw.dpad_5_low,
            R.raw.dpad_6_low, R.raw.dpad_7_low, R.raw.dpad_8_low };

    /**
     * Zip entry names for a skin, in the same order as DPAD_ICONS, so entry i is loaded into
     * dpadTextures[i]. The _LOW list is used instead under useLowResTextures.
     */
    private static final String[] DPAD_FILES = {
            "dpad_0.png", "dpad_1.png", "dpad_2.png",
            "dpad_3.png", "dpad_4.png", "dpad_5.png",
            "dpad_6.png", "dpad_7.png", "dpad_8.png" };

    private static final String[] DPAD_FILES_LOW = {
            "dpad_0_low.png", "dpad_1_low.png", "dpad_2_low.png",
            "dpad_3_low.png", "dpad_4_low.png", "dpad_5_low.png",
            "dpad_6_low.png", "dpad_7_low.png", "dpad_8_low.png" };

    /**
     * Two pad atlases. Index 0 is drawn for released slots and 1 for slots whose rawState bit is
     * set. Every button quad samples one of these through its UV_RECTS rectangle.
     */
    private static final int[] PAD_ICONS = {
        R.raw.padbuttons_0, R.raw.padbuttons_1
    };

    private static final int[] PAD_ICONS_LOW = {
        R.raw.padbuttons_0_low, R.raw.padbuttons_1_low
    };
	
	/**
	 * Skin zip entry names, matching PAD_ICONS and PAD_ICONS_LOW index for index.
	 */
	private static final String[] PAD_FILES = {
	    "padbuttons_0.png", "padbuttons_1.png"
	};

	private static final String[] PAD_FILES_LOW = {
	    "padbuttons_0_low.png", "padbuttons_1_low.png"
	};

    /**
     * Texture rectangles {u0, v0, u1, v1} inside the pad atlas, indexed by slot 0-11.
     * uploadVertices gives each quad's top-left corner (u0, v0) and its bottom-right corner (u1,
     * v1), except slot 10 when menuButtonPos is 1-3.
     */
    private static final float[][] UV_RECTS = new float[][] {
        new float[] { 0.000f, 0.500f, 0.250f, 1.000f },    //X
        new float[] { 0.250f, 0.500f, 0.500f, 1.000f },    //Y
        new float[] { 0.250f, 0.000f, 0.500f, 0.500f },    //B
        new float[] { 0.000f, 0.000f, 0.250f, 0.500f },    //A
        new float[] { 0.500f, 0.250f, 0.875f, 0.500f },    //R
        new float[] { 0.500f, 0.000f, 0.875f, 0.250f },    //L
        new float[] { 0.500f, 0.500f, 0.750f, 0.750f },    //Start
        new float[] { 0.500f, 0.750f, 0.750f, 1.000f },    //Select
        new float[] { 0.875f, 0.000f, 1.000f, 0.250f },    //Option button 1
        new float[] { 0.875f, 0.250f, 1.000f, 0.500f },    //Option button 2
        new float[] { 0.750f, 0.843750f, 0.92578125f, 1.000f },  //Screen swap
        new float[] { 0.875f, 0.500f, 1.000f, 0.750f }     //Option button 3
    };

    /**
     * Face-button centre shifts in units of half a button box. setupDpadButton reads only indexes
     * 0-3, so rows 4 and 5 are not used by it. Positive y moves down the screen.
     */
    private static final float[][] DPAD_OFFSETS = new float[][]{
            new float[]{0.0f, -0.5f},
            new float[]{-0.5f, 0.0f},
            new float[]{0.0f, 0.5f},
            new float[]{0.5f, 0.0f},
            new float[]{0.0f, 0.0f},
            new float[]{0.0f, 0.0f}
    };

    /**
     * Same use as DPAD_OFFSETS, for the alternate page. Each shift is a quarter turn on: up
     * becomes left, left becomes down, down becomes right and right becomes up. So X, Y, B and A
     * sit left, below, right and above.
     */
    private static final float[][] DPAD_OFFSETS_ALT = new float[][]{
            new float[]{-0.5f, 0.0f},
            new float[]{0.0f, 0.5f},
            new float[]{0.5f, 0.0f},
            new float[]{0.0f, -0.5f},
            new float[]{0.0f, 0.0f},
            new float[]{0.0f, 0.0f}
    };

    /**
     * Allocates sixteen slots per page (indexes 0-15, matching stateBit 1<<index) and thirteen
     * bounds per page: 0-11 for button boxes and 12 for the dpad box. Hit regions stay unset until
     * init's layoutButtons, and the normal page is active until setPage(true).
     */
    public VirtualController(ControllerCallback l) {
        listener = l;

        touchScreen = new TouchSlot(this);
        normalButtons = new TouchSlot[16];
        normalRegions = new Bounds[13];
        altButtons = new TouchSlot[16];
        altRegions = new Bounds[13];

        for(int i = 0; i < 16; i++) {
            normalButtons[i] = new TouchSlot(this);
            altButtons[i] = new TouchSlot(this);
        }
        for(int i = 0; i < 13; i++) {
            normalRegions[i] = new Bounds();
            altRegions[i] = new Bounds();
            normalRegions[i].active = true;
            altRegions[i].active = true;
        }

        // -1 marks a texture name not yet generated. init replaces every entry through
        // glGenTextures.
        padTextures = new int[PAD_ICONS.length];
        dpadTextures = new int[DPAD_ICONS.length];

        for(int i = 0; i < padTextures.length; i++)
            padTextures[i] = -1;
        for(int i = 0; i < dpadTextures.length; i++)
            dpadTextures[i] = -1;

        // Mode 0 is the only mode in which onTouch tests the dpad circle. reset later replaces it
        // with the stored touch mode.
        layoutMode = 0;
        setPage(false);
    }

    /**
     * Builds default on-screen control boxes for a view of mWidth by mHeight pixels. Sizes come
     * from mW and mH, positions from the full mWidth and mHeight. Every box's x, y is a top-left
     * corner except for buttons, whose x, y is the cluster centre that init arranges the four face
     * buttons around. All parts start active and shown, and layoutButtons disables any part whose
     * flag is cleared later.
     */
    public static ControlState createLayout(android.content.Context context, int mWidth, int mHeight, boolean portrait) {
        ControlState state = new ControlState();

        // On large screens the controls shrink to 60%. A 2000-pixel-wide view gives mW 1200 for
        // sizing, while positions still use 2000.
        float mW = mWidth;
        float mH = mHeight;
        if(EmuUtils.isLargeScreen(context)) {
            mW *= 0.6f;
            mH *= 0.6f;
        }

        /*
         * Turn on ALL buttons and we will automatically turn off based on user preferences
         */

        state.buttons.active = true;        //Face buttons
        state.dpad.active = true;           //Dpad
        state.leftShoulder.active = true;   //L
        state.rightShoulder.active = true;  //R

        state.select.active = true;         //Select
        state.start.active = true;          //Start

        state.option1.active = true;        //Option buttons
        state.option2.active = true;
        state.option3.active = true;

        state.showA = true;         //A
        state.showB = true;         //B
        state.showX = true;         //X
        state.showY = true;         //Y


        // Portrait example, 1080x1920 and not large: margin 54, backButtonSize 129 and padding 32.
        // The face cluster is 388 wide, centred at (865, 1705), and the dpad is a 356 square at
        // (54, 1510).
        if (portrait) {
            int margin = (int) (mWidth * 0.05f);
            int backButtonSize = (int) (mW * 0.12f);
            int backButtonPaddingX = backButtonSize / 4;
            int backButtonPaddingY = backButtonSize / 4;

            int selectStartSize = (int) (mW * 0.15f);

            //Face buttons
            state.buttons.height = state.buttons.width = (int) (mW * 0.12f / 80.0f * 240);
            // These two values are the centre of the face cluster, not a corner. init's face boxes
            // reach half a cluster width out from it in each direction.
            state.buttons.x = mWidth - (margin + backButtonSize + backButtonPaddingX);
            state.buttons.y = mHeight - (margin + backButtonSize + backButtonPaddingY);

            //Dpad
            state.dpad.height = state.dpad.width = (int) (mW * 0.33f);
            state.dpad.x = margin;
            state.dpad.y = mHeight - (state.dpad.height + margin);

            //L
            state.leftShoulder.height = (int) (mW * 0.25f * 0.33f);
            state.leftShoulder.width = (int) (mW * 0.25f);
            state.leftShoulder.x = (int) (mWidth * 0.025f);
            // The shoulders sit with their bottom edge at mid-height, one on each side edge, inset
            // by 2.5% of the full width. R is placed using L's width, which equals its own.
            state.leftShoulder.y = mHeight/2 - (state.leftShoulder.height);

            //R
            state.rightShoulder.height = (int) (mW * 0.25f * 0.33f);
            state.rightShoulder.width = (int) (mW * 0.25f);
            state.rightShoulder.x = mWidth - ((int) (mWidth * 0.025f) + state.leftShoulder.width);
            state.rightShoulder.y = state.leftShoulder.y;

            //Select Start
            state.start.width = selectStartSize;
            state.start.height = (int) (selectStartSize * 0.52);

            state.select.height = state.start.height;
            state.select.width = state.start.width;

            // Start goes left of centre and Select right, each 0.1 of a button width from
            // mWidth/2. For width 162 in a 1080 view, they start at 362 and 556. Both top edges
            // sit one and a half button heights above mid-height.
            state.select.x = mWidth/2 + (int)(state.select.width * 0.1f);
            state.start.x = mWidth/2 - (int)(state.start.width * 1.1f);

            state.select.y = state.start.y = (mHeight/2 - state.select.height * 3 / 2);

            //Option buttons
            int optionSize = backButtonSize * 4 / 5;
            // Option buttons are squares four fifths of backButtonSize, with integer division
            // truncating: 129 gives 103.
            state.option1.height = state.option1.width = optionSize;
            state.option2.height = state.option2.width = optionSize;
            state.option3.height = state.option3.width = optionSize;

            state.option1.y = optionSize / 3;
            state.option2.y = optionSize / 3;
            state.option3.y = optionSize / 3;

            // Option 2 is centred horizontally, and options 1 and 3 sit one and a half sizes to
            // either side, leaving half-size gaps. All three top edges are a third of a size below
            // the view top.
            state.option1.x = ((mWidth - optionSize) / 2) - optionSize * 3 / 2;
            state.option2.x = ((mWidth - optionSize) / 2);
            state.option3.x = optionSize * 3 / 2 + ((mWidth - optionSize) / 2);
        }
        else {
            // Landscape sizes use the height. For 1920x1080, not large, margin is 75,
            // backButtonSize 162, the face cluster 486 wide and the dpad a 432 square.
            int margin = (int) (mH * 0.07f);
            int backButtonSize = (int) (mH * 0.15f);
            int backButtonPaddingX = backButtonSize / 4;
            int backButtonPaddingY = backButtonSize / 4;

            int selectStartSize = (int) (mW * 0.10f);

            //Face buttons
            state.buttons.height = state.buttons.width = (int) (mH * 0.15f / 80.0f * 240);
            state.buttons.x = mWidth - (margin + backButtonSize + backButtonPaddingX);
            state.buttons.y = mHeight - (margin + backButtonSize + backButtonPaddingY);

            //Dpad
            state.dpad.height = state.dpad.width = (int) (mH * 0.40f);
            state.dpad.x = margin;
            state.dpad.y = mHeight - (state.dpad.height + margin);

            //L
            state.leftShoulder.height = (int) (mW * 0.15f * 0.33f);
            state.leftShoulder.width = (int) (mW * 0.15f);
            // Landscape shoulders sit in the top corners, with both insets equal to 5% of the
            // height.
            state.leftShoulder.x = (int) (mHeight * 0.05f);
            state.leftShoulder.y = (int) (mHeight * 0.05f);

            //R
            state.rightShoulder.height = (int) (mW * 0.15f * 0.33f);
            state.rightShoulder.width = (int) (mW * 0.15f);
            state.rightShoulder.x = mWidth - ((int) (mHeight * 0.05f) + state.rightShoulder.width);
            state.rightShoulder.y = state.leftShoulder.y;

            //Select Start
            state.start.width = selectStartSize;
            state.start.height = (int) (selectStartSize * 0.52);

            state.select.height = state.start.height;
            state.select.width = state.start.width;

            // Both top edges sit half a button width above the bottom. For width 192 in a
            // 1080-high view, they start at y 984.
            state.select.y = state.start.y = (mHeight - selectStartSize / 2);

            // Start and Select flank an empty centred space one width wide, with 8 pixels on each
            // side. Width 192 in a 1920 view puts Start at 664 and Select at 1064.
            state.start.x = ((mWidth - selectStartSize) / 2) - (selectStartSize + 8);   //Start
            state.select.x = ((mWidth - selectStartSize) / 2) + selectStartSize + 8;


            //Option buttons
            int optionSize = backButtonSize * 4 / 5;
            state.option1.height = state.option1.width = optionSize;
            state.option2.height = state.option2.width = optionSize;
            state.option3.height = state.option3.width = optionSize;

            state.option1.y = optionSize / 3;
            state.option2.y = optionSize / 3;
            state.option3.y = optionSize / 3;

            // For a 1920-wide view and optionSize 129, these give x 702, 895 and 1088, each at y
            // 43.
            state.option1.x = ((mWidth - optionSize) / 2) - optionSize * 3 / 2;
            state.option2.x = ((mWidth - optionSize) / 2);
            state.option3.x = optionSize * 3 / 2 + ((mWidth - optionSize) / 2);
        }

        return state;
    }

    /**
     * Returns the LABELS name for a key code. It returns null for a code outside 0-27 and for
     * 8-11.
     */
    public static String getLabel(int idx) {
        return idx < 0 || idx >= LABELS.length ? null : LABELS[idx];
    }

    /**
     * Uses a vertical scale of 1.0, so the hit area reaches one box height above and below the
     * drawn box.
     */
    private void setupButton(int index, int keyMask) {
        setupButtonScaled(index, keyMask, 1.0f);
    }

    /**
     * Builds the hit rectangle for slot index on both pages from its bounds. The rectangle is
     * widened vertically by scale times the height, at both top and bottom, while the width stays
     * as drawn. Example: y 100, height 40 and scale 1.0 give a hit span of 60 to 180. Slot 10 with
     * scale 0.1 and height 80 reaches 8 pixels past each edge.
     */
    private void setupButtonScaled(int index, int keyMask, float scale) {
        Bounds r = normalRegions[index];
        normalButtons[index].region = new RectRegion(r.x,
                r.y - (int)(r.height * scale), r.x + r.width, (int)(r.height * scale) + r.y + r.height);
        // stateBit is the slot's bit in rawState (1<<index) and keyMask is the mask sent in extraState.
        // onTouch ORs both in on press and clears them on release.
        normalButtons[index].stateBit = 1 << index;
        normalButtons[index].keyMask = keyMask;

        r = altRegions[index];
        altButtons[index].region = new RectRegion(r.x,
                r.y - (int)(r.height * scale), r.x + r.width, (int)(r.height * scale) + r.y + r.height);
        altButtons[index].stateBit = 1 << index;
        altButtons[index].keyMask = keyMask;
    }

    //Builds the touch regions and visibility of all buttons for both pages
    private void layoutButtons(ControlState state) {
        Bounds region;
        int x, y, radius;
        float segSize, straightSegLength, diagSegLength;

        //Dpad buttons
        normalButtons[12].stateBit = 4096;
        normalButtons[13].stateBit = 8192;
        normalButtons[14].stateBit = 16384;
        normalButtons[15].stateBit = 32768;

        altButtons[12].stateBit = 4096;
        altButtons[13].stateBit = 8192;
        altButtons[14].stateBit = 16384;
        altButtons[15].stateBit = 32768;

        // The dpad slots' key masks equal BUTTON_MASKS 12-15. Their stateBit values are 1<<index,
        // the bits updateHatDirection reads.
        normalButtons[12].keyMask = 1;
        normalButtons[13].keyMask = 8;
        normalButtons[14].keyMask = 2;
        normalButtons[15].keyMask = 4;

        altButtons[12].keyMask = 1;
        altButtons[13].keyMask = 8;
        altButtons[14].keyMask = 2;
        altButtons[15].keyMask = 4;

        /*
         * Normal mode
         */

        region = normalRegions[12];
        // Centre of the dpad box on the normal page, in view pixels. Every arm is measured from
        // here.
        x = region.x + region.width / 2;
        y = region.y + region.height / 2;
        segSize = region.width / 3.0f;
        // segSize is a third of the dpad box. The straight arm is (2 + dpadModifier) segments long
        // and the diagonal reach is dpadModifier segments. Example: width 300 and arm scale 1.0
        // give segSize 100, straight 300, diag 100 and radius 150, so Up spans y-150 to y-50.
        straightSegLength = 3.0f * segSize + (EmulatorSettings.dpadModifier - 1.0f) * segSize;
        diagSegLength = segSize * EmulatorSettings.dpadModifier;
        radius = (int) (0.5f * straightSegLength);

        // With noDiagonals, each arm is a plain rectangle 1.1 segments across. In the 300-wide
        // example, Up covers x-55 to x+55 and Right covers y-55 to y+55. A finger at (x+80, y-80)
        // lies in neither, so it presses nothing.
        if (EmulatorSettings.noDiagonals) {
            normalButtons[12].region = new RectRegion(x - (int) (0.55f * segSize), y - (int) (0.5f * segSize + diagSegLength),
                    (int) (0.55f * segSize) + x, y - (int) (0.5f * segSize));    //UP
            normalButtons[13].region = new RectRegion((int) (0.5f * segSize) + x, y - (int) (0.55f * segSize),
                    (int) (0.5f * segSize + diagSegLength) + x, (int) (0.55f * segSize) + y);     //Right
            normalButtons[14].region = new RectRegion(x - (int) (0.55f * segSize), (int) (0.5f * segSize) + y,
                    (int) (0.55f * segSize) + x, (int) (0.5f * segSize + diagSegLength) + y);    //Down
            normalButtons[15].region = new RectRegion(x - (int) (0.5f * segSize + diagSegLength), y - (int) (0.55f * segSize),
                    x - (int) (0.5f * segSize), (int) (0.55f * segSize) + y);           //Left
        }
        else {
            // Here the Up and Down rectangles span the full arm width, and Left and Right span the
            // full arm height. In the 300-wide example, Up (x-150 to x+150, y-150 to y-50) and
            // Right (x+50 to x+150, y-150 to y+150) share a corner box. onTouch does not stop at
            // its first hit, so a finger accepted by both presses both. Each region also receives
            // the centre and radius.
            normalButtons[12].region = new RectCircleRegion(x - (int) (0.5f * straightSegLength), y - (int) (0.5f * segSize + diagSegLength),
                    (int) (0.5f * straightSegLength) + x, y - (int) (0.5f * segSize), x, y, radius);    //UP
            normalButtons[13].region = new RectCircleRegion((int) (0.5f * segSize) + x, y - (int) (0.5f * straightSegLength),
                    (int) (0.5f * segSize + diagSegLength) + x, (int) (0.5f * straightSegLength) + y, x, y, radius);     //Right
            normalButtons[14].region = new RectCircleRegion(x - (int) (0.5f * straightSegLength), (int) (0.5f * segSize) + y,
                    (int) (0.5f * straightSegLength) + x, (int) (0.5f * segSize + diagSegLength) + y, x, y, radius);    //Down
            normalButtons[15].region = new RectCircleRegion(x - (int) (0.5f * segSize + diagSegLength), y - (int) (0.5f * straightSegLength),
                    x - (int) (0.5f * segSize), (int) (0.5f * straightSegLength) + y, x, y, radius);           //Left
        }
        // The circle onTouch tests to mark a move as a dpad touch, which keeps that move from the
        // touch point. It uses the normal page's dpad box and is not rebuilt for the alternate
        // page.
        dpadShape = new CircleRegion(x, y, radius);

        /*
         * Secondary mode
         */

        region = altRegions[12];
        // The alternate page repeats the same geometry from altRegions[12], which init fills with
        // the same dpad box.
        x = region.x + region.width / 2;
        y = region.y + region.height / 2;
        segSize = region.width / 3.0f;
        straightSegLength = 3.0f * segSize + (EmulatorSettings.dpadModifier - 1.0f) * segSize;
        diagSegLength = segSize * EmulatorSettings.dpadModifier;
        radius = (int) (0.5f * straightSegLength);

        if (EmulatorSettings.noDiagonals) {
            altButtons[12].region = new RectRegion(x - (int) (0.55f * segSize), y - (int) (0.5f * segSize + diagSegLength),
                    (int) (0.55f * segSize) + x, y - (int) (0.5f * segSize));    //UP
            altButtons[13].region = new RectRegion((int) (0.5f * segSize) + x, y - (int) (0.55f * segSize),
                    (int) (0.5f * segSize + diagSegLength) + x, (int) (0.55f * segSize) + y);     //Right
            altButtons[14].region = new RectRegion(x - (int) (0.55f * segSize), (int) (0.5f * segSize) + y,
                    (int) (0.55f * segSize) + x, (int) (0.5f * segSize + diagSegLength) + y);    //Down
            altButtons[15].region = new RectRegion(x - (int) (0.5f * segSize + diagSegLength), y - (int) (0.55f * segSize),
                    x - (int) (0.5f * segSize), (int) (0.55f * segSize) + y);           //Left
        }
        else {
            altButtons[12].region = new RectCircleRegion(x - (int) (0.5f * straightSegLength), y - (int) (0.5f * segSize + diagSegLength),
                    (int) (0.5f * straightSegLength) + x, y - (int) (0.5f * segSize), x, y, radius);    //UP
            altButtons[13].region = new RectCircleRegion((int) (0.5f * segSize) + x, y - (int) (0.5f * straightSegLength),
                    (int) (0.5f * segSize + diagSegLength) + x, (int) (0.5f * straightSegLength) + y, x, y, radius);     //Right
            altButtons[14].region = new RectCircleRegion(x - (int) (0.5f * straightSegLength), (int) (0.5f * segSize) + y,
                    (int) (0.5f * straightSegLength) + x, (int) (0.5f * segSize + diagSegLength) + y, x, y, radius);    //Down
            altButtons[15].region = new RectCircleRegion(x - (int) (0.5f * segSize + diagSegLength), y - (int) (0.5f * straightSegLength),
                    x - (int) (0.5f * segSize), (int) (0.5f * straightSegLength) + y, x, y, radius);           //Left
        }

        //Face buttons
        setupDpadButton(0, 64);
        // Face buttons get circular hit areas. Their masks equal BUTTON_MASKS 0-3 (X, Y, B, A).
        setupDpadButton(1, 128);
        setupDpadButton(2, 32);
        setupDpadButton(3, 16);

        //Shoulder buttons, start and select
        setupButton(4, 512);
        // Slots 4-7 are R, L, Start and Select, matching BUTTON_MASKS 4-7.
        setupButton(5, 256);
        setupButton(6, 1024);
        setupButton(7, 2048);

        //Option buttons
        setupButton(8, 0);
        setupButton(9, 0);

        // Option slots 8, 9 and 11 and the screen-swap slot 10 send keyMask 0, so onTouch
        // recognises them by stateBit (256, 512, 2048 and 1024). Slot 10's hit area extends only a
        // tenth of its height beyond its box.
        setupButton(11, 0);
        //Screen swap
        setupButtonScaled(10, 0, 0.1f);

        //Initialize states
        for (int i = 0; i < activeButtons.length; i++) {
            // A slot starts visible unless the controller is mapped and activeKeyMap has a key for
            // it. activeKeyMap must hold at least 21 entries, since indexes 0-15 and 20 are read.
            // The checks below only ever clear a slot, except the dpad block, which sets slots
            // 12-15 either way.
            normalButtons[i].enabled = altButtons[i].enabled = EmulatorSettings.disableMapped && EmulatorSettings.activeKeyMap[i] != -1 ? false : true;
            normalButtons[i].hidden = altButtons[i].hidden = false;
        }

        // Start and select follow showStartSelect alone, overriding the mapping test above. The
        // swap slot is hidden here for menuButtonPos 4, and below when activeKeyMap[20] is
        // mapped.
        normalButtons[6].enabled = altButtons[6].enabled = EmulatorSettings.showStartSelect;
        normalButtons[7].enabled = altButtons[7].enabled = EmulatorSettings.showStartSelect;
        normalButtons[10].enabled = altButtons[10].enabled = EmulatorSettings.menuButtonPos != 4;

        //Option buttons
        normalButtons[8].enabled = altButtons[8].enabled = EmulatorSettings.extraFuncs[0] != 0;
        normalButtons[9].enabled = altButtons[9].enabled = EmulatorSettings.extraFuncs[1] != 0;
        normalButtons[11].enabled = altButtons[11].enabled = EmulatorSettings.extraFuncs[2] != 0;

        //Hide on-screen buttons that are mapped to the controller
        if (EmulatorSettings.disableMapped) {
            if (EmulatorSettings.activeKeyMap[20] != -1) {
                normalButtons[10].enabled = altButtons[10].enabled = false;
            }
            // With analogTriggers on and a trigger axis or mapped trigger present, both shoulder
            // slots are disabled. This overrides the per-key test above.
            if (EmulatorSettings.analogTriggers) {
                if (EmulatorSettings.shoulderAxisIndex >= 0 || EmulatorSettings.shoulderTriggerMapped) {
                    normalButtons[5].enabled = altButtons[5].enabled = false;
                    normalButtons[4].enabled = altButtons[4].enabled = false;
                }
            }
        }

        //Dpad buttons?
        if (EmulatorSettings.disableMapped && EmulatorSettings.activeKeyMap[12] != -1 && EmulatorSettings.activeKeyMap[14] != -1
                && EmulatorSettings.activeKeyMap[15] != -1 && EmulatorSettings.activeKeyMap[13] != -1 || !state.dpad.active) {
            // Reached when disableMapped is on and all four directions (12-15) are mapped, or when
            // the dpad box is inactive. && binds tighter than ||, so an inactive dpad is hidden
            // even with disableMapped off. showDpad also stops draw and onTouch from using the
            // dpad image and circle.
            showDpad = false;
            normalButtons[12].enabled = false;
            normalButtons[14].enabled = false;
            normalButtons[15].enabled = false;
            normalButtons[13].enabled = false;

            altButtons[12].enabled = false;
            altButtons[14].enabled = false;
            altButtons[15].enabled = false;
            altButtons[13].enabled = false;
        }
        else {
            // This branch enables all four direction slots, overriding the earlier per-key test
            // that might have disabled one of them.
            showDpad = true;
            normalButtons[12].enabled = true;
            normalButtons[14].enabled = true;
            normalButtons[15].enabled = true;
            normalButtons[13].enabled = true;

            altButtons[12].enabled = true;
            altButtons[14].enabled = true;
            altButtons[15].enabled = true;
            altButtons[13].enabled = true;
        }
        //Face buttons hidden
        if (!state.buttons.active) {
            normalButtons[0].enabled = normalButtons[1].enabled = normalButtons[2].enabled = normalButtons[3].enabled = false;
            altButtons[0].enabled = altButtons[1].enabled = altButtons[2].enabled = altButtons[3].enabled = false;
        }
        // leftShoulder controls slot 5 (L) and rightShoulder controls slot 4 (R). Like the other
        // flags in this block, they can only disable.
        if (!state.leftShoulder.active) { normalButtons[5].enabled = altButtons[5].enabled = false; }
        if (!state.rightShoulder.active) { normalButtons[4].enabled = altButtons[4].enabled = false; }

        if (!state.select.active) { normalButtons[7].enabled = altButtons[7].enabled = false; }
        if (!state.start.active) { normalButtons[6].enabled = altButtons[6].enabled = false; }

        if (!state.option1.active) { normalButtons[8].enabled = altButtons[8].enabled = false; }
        if (!state.option2.active) { normalButtons[9].enabled = altButtons[9].enabled = false; }
        if (!state.option3.active) { normalButtons[11].enabled = altButtons[11].enabled = false; }

        // showA, showB, showX and showY control slots 3, 2, 0 and 1, matching the BUTTON_MASKS
        // order.
        if (!state.showA) { normalButtons[3].enabled = altButtons[3].enabled = false; }
        if (!state.showB) { normalButtons[2].enabled = altButtons[2].enabled = false; }
        if (!state.showX) { normalButtons[0].enabled = altButtons[0].enabled = false; }
        if (!state.showY) { normalButtons[1].enabled = altButtons[1].enabled = false; }
    }

    /**
     * Shared with other classes through the static isTouchConsumed and setTouchConsumed. setStick
     * clears it whenever analogStickMode is not 0.
     */
    private boolean touchConsumed = false;

    /**
     * Slot for the emulated touch screen, kept apart from the button arrays. setBounds gives it
     * its rectangle, stateBit 0 and keyMask bit 31. applyTouch tracks its first finger in
     * pointerId.
     */
    private TouchSlot touchScreen;
    /**
     * Two pages of sixteen slots, with index i carrying stateBit 1<<i. Each slot records the
     * pointer pressing it in pointerId, which is -1 when the slot is free.
     */
    private TouchSlot[] normalButtons, altButtons;
    /**
     * Points at normalButtons or altButtons, as chosen by setPage. onTouch and draw read it.
     */
    private TouchSlot[] activeButtons;

    /**
     * Pixel boxes per page for slots 0-11, plus the dpad box at 12. init fills them, and they are
     * used both for quads and for hit regions.
     */
    private Bounds[] normalRegions;
    private Bounds[] altRegions;

    /**
     * touchBounds is the circle of radius 64 around (128, 96) that bounds the stick-driven touch
     * point. dpadShape is the dpad circle from layoutButtons.
     */
    private CircleRegion touchBounds, dpadShape;
    
    /**
     * Vertex offset of the active page: 0 for normal and 78 (13 quads of 6 vertices) for
     * alternate.
     */
    private int pageOffset;

    /**
     * Cleared by layoutButtons when the dpad slots are disabled. draw then skips the dpad quad,
     * and onTouch never marks a dpad touch.
     */
    private boolean showDpad;

    /*
     * Game state
     */

    private int rawState;
    /**
     * extraState holds the key masks of pressed touch slots, plus bit 31 for an active touch
     * point. rawState above holds bit 1<<index for each pressed slot or key code 0-15, plus dpad
     * bits from diagonal keys. rawState drives only images, the hat and onTouch's change test.
     */
    private int extraState;
    /**
     * Buttons from setButton, updateDpad and updateShoulder, as BUTTON_MASKS bits. Each report is
     * buttonState OR extraState.
     */
    private int buttonState;
    /**
     * Auto-fire set, as button masks. When changed by a toggle press, only bits within 1008 (A, B,
     * X, Y, L and R) flip. draw blinks the pressed image of any slot whose keyMask it shares.
     */
    private int toggleState;
    /**
     * Touch point packed as x << 16 | y in a 256 by 192 space. It is 0 when no point is held.
     */
    private int touchPoint;
    /**
     * Dpad image index 0-8, chosen by updateHatDirection from the rawState direction bits.
     */
    private int hatDirection;

    /**
     * Touch mode. Modes 1 and 3 hide the pad and dpad, 2 and 3 turn off the touch point, and only
     * 0 tests the dpad circle.
     */
    private int layoutMode;

    /**
     * Receives every input report and the actions the pad triggers. It is set once in the
     * constructor.
     */
    private ControllerCallback listener;

    /*
     * Touch state
     */

    private int originX, originY;
    /**
     * These fields map view pixels inside the touch-screen rectangle to the 256 by 192 touch space
     * as (event - origin) * scale.
     */
    private float scaleX, scaleY;

    /**
     * Second finger on the touch screen, -1 when there is none. It becomes touchScreen.pointerId
     * when the first finger lifts or leaves.
     */
    private int touchPointerId;

    /**
     * GL texture names from init: two pad atlases and nine dpad images.
     */
    private int[] padTextures;
    private int[] dpadTextures;

    /**
     * Package-level helpers let other classes read and change private state. andExtraState keeps
     * only the bits set in mask and returns the result; for example, mask 0x7FFFFFFF drops the
     * touch bit.
     */
    static int andExtraState(VirtualController c, int mask) {
        c.extraState &= mask;
        return c.extraState;
    }

    static boolean isTouchConsumed(VirtualController c) {
        return c.touchConsumed;
    }

    /**
     * Returns the value it stores, so callers can use it inline.
     */
    static boolean setTouchConsumed(VirtualController c, boolean value) {
        c.touchConsumed = value;
        return value;
    }

    //Converts a pixel rectangle into two triangles in normalized device coordinates
    private float[] buildQuadVertices(Bounds b, int width, int height) {
        // Maps pixels to -1..1 with y flipped. In a 1920 by 1080 view, x 960 gives 0 and y 0 gives
        // a top of 1.
        float left = (float) b.x / width * 2.0f - 1.0f;
        float right = (float) (b.x + b.width) / width * 2.0f - 1.0f;
        float bottom = ((float) (b.y + b.height) / height * 2.0f - 1.0f) * -1.0f;
        float top = ((float) b.y / height * 2.0f - 1.0f) * -1.0f;
        // Two triangles share the top-left to bottom-right diagonal: (left, top), (left, bottom),
        // (right, bottom), then (left, top), (right, bottom), (right, top). That makes twelve
        // floats per quad.
        return new float[]{left, top, left, bottom, right, bottom, left, top, right, bottom, right, top};
    }

    /**
     * Lists skin names as the base names of .zip files in <systemPath>/virtual_controller,
     * matching the extension in any case: "pad.ZIP" gives "pad". Returns null when the folder is
     * missing, holds no zip, or anything throws, such as when listFiles returns null.
     */
    public static String[] listSkins() {
        try {
            File skinsFolder = new File(EmulatorSettings.systemPath + "/" + "virtual_controller");
            if (skinsFolder.exists()) {
                List<String> skins = new ArrayList<String>();
                for (File f : skinsFolder.listFiles()) {
                    if (f.exists() && f.isFile() && f.getName().toLowerCase().endsWith(".zip")) {
                        skins.add(f.getName().substring(0, f.getName().lastIndexOf(".")));
                    }
                }
                if (skins.size() > 0) {
                    String[] retval = new String[skins.size()];
                    skins.toArray(retval);
                    return retval;
                }
            }
        }
        catch (Exception e) {
            //Ignore and return null
        }
        return null;
    }

    static int getButtonState(VirtualController c) {
        return c.buttonState;
    }

    /**
     * Stores a packed x << 16 | y point as is and returns it. No report is sent.
     */
    static int setTouchPoint(VirtualController c, int touchPoint) {
        c.touchPoint = touchPoint;
        return touchPoint;
    }

    /**
     * Places face button index on both pages as a circle. The bits are set as in setupButton; only
     * the hit shape and the per-page offset table differ.
     */
    private void setupDpadButton(int index, int keyMask) {
        Bounds r = normalRegions[index];
        float[] offsets = DPAD_OFFSETS[index];
        int pad = r.width / 2;
        // size is the hit radius, scaled by buttonModifier: width 60 and modifier 1.2 give 36.
        int size = (int) (r.width * 0.5f * EmulatorSettings.buttonModifier);
        normalButtons[index].stateBit = 1 << index;
        normalButtons[index].keyMask = keyMask;
        // Face buttons are circles of radius width/2*buttonModifier, centred in their square and
        // then moved by a quarter of the square along DPAD_OFFSETS. The normal table pushes X up,
        // Y left, B down and A right, away from the cluster centre. Example: width 60 and scale
        // 1.0 give radius 30, with X centred at (x+30, y+15).
        normalButtons[index].region = new CircleRegion(r.x + pad + (int) (pad * offsets[0]),
                r.y + pad + (int) (offsets[1] * pad), size);

        r = altRegions[index];
        offsets = DPAD_OFFSETS_ALT[index];
        pad = r.width / 2;
        size = (int) (r.width * 0.5f * EmulatorSettings.buttonModifier);
        altButtons[index].stateBit = 1 << index;
        altButtons[index].keyMask = keyMask;
        altButtons[index].region = new CircleRegion(r.x + pad + (int) (pad * offsets[0]),
                r.y + pad + (int) (offsets[1] * pad), size);
    }

    /**
     * Fills 26 quads into the bound GL_ARRAY_BUFFER, with positions at byte vertexOffset and UVs
     * at uvsOffset. The order is normal slots 0-11 and the normal dpad, then the same for the
     * alternate page. This is the order draw walks, six vertices per quad, and setPage's 78-vertex
     * offset assumes 13 quads per page.
     */
    private void uploadVertices(int vertexOffset, int uvsOffset, int screenWidth, int screenHeight) {
        // 1248 bytes is 26 quads of 12 floats at 4 bytes each. The direct buffers use native byte
        // order.
        ByteBuffer verticesArray = ByteBuffer.allocateDirect(1248).order(ByteOrder.nativeOrder());
        FloatBuffer verticesArrayFloat = verticesArray.asFloatBuffer();

        ByteBuffer textureCoordArray = ByteBuffer.allocateDirect(1248).order(ByteOrder.nativeOrder());
        FloatBuffer textureCoordArrayFloat = textureCoordArray.asFloatBuffer();

        //Setup normal buttons
        float[] uvCoords;

        // Slot order matches UV_RECTS and normalRegions. Every slot gets a quad, enabled or not,
        // so the offsets in draw stay fixed.
        for(int i = 0; i < 12; i++) {
            // For menuButtonPos 1-3 the swap image's corners are reordered to flip or turn
            // it. The default keeps the plain mapping used for every other slot.
            if(i == 10) {
                switch (EmulatorSettings.menuButtonPos) {
                    // Case 1 swaps v0 and v1, drawing the image upside down. For this value, init
                    // puts the box on the top edge.
                    case 1: {
                        uvCoords = new float[] {
                                UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][2], UV_RECTS[i][1],
                                UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][1], UV_RECTS[i][2], UV_RECTS[i][3]
                        };
                        break;
                    }
                    // Case 2 puts the image's top edge along the quad's right side, a quarter
                    // turn, for the tall box init places on the left edge.
                    case 2: {
                        uvCoords = new float[] {
                                UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][1],
                                UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][1]
                        };
                        break;
                    }
                    // Case 3 puts the image's top edge along the quad's left side, the opposite
                    // quarter turn, for the tall box on the right edge.
                    case 3: {
                        uvCoords = new float[] {
                                UV_RECTS[i][2], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][3],
                                UV_RECTS[i][2], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][3]
                        };
                        break;
                    }
                    default:
                        uvCoords = new float[] {
                                UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][3],
                                UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][2], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][1]
                        };
                        break;
                }
            }
            else {
                uvCoords = new float[] {
                        UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][3],
                        UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][2], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][1]
                };
            }

            // Positions come from the bounds init filled, so init must set the regions before
            // calling this.
            verticesArrayFloat.put(buildQuadVertices(normalRegions[i], screenWidth, screenHeight));
            textureCoordArrayFloat.put(uvCoords);
        }

        //Setup large dpad
        uvCoords = new float[] {
                0, 0, 0, 1, 1, 1,
                0, 0, 1, 1, 1, 0
        };
        // The dpad quad samples its whole texture. draw binds one of the nine dpad images to it.
        verticesArrayFloat.put(buildQuadVertices(normalRegions[12], screenWidth, screenHeight));
        textureCoordArrayFloat.put(uvCoords);

        //Setup alternate buttons
        for(int i = 0; i < 12; i++) {
            // The alternate page repeats the same UV choices, with positions from altRegions.
            if(i == 10) {
                switch (EmulatorSettings.menuButtonPos) {
                    case 1: {
                        uvCoords = new float[] {
                                UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][2], UV_RECTS[i][1],
                                UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][1], UV_RECTS[i][2], UV_RECTS[i][3]
                        };
                        break;
                    }
                    case 2: {
                        uvCoords = new float[] {
                                UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][1],
                                UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][1]
                        };
                        break;
                    }
                    case 3: {
                        uvCoords = new float[] {
                                UV_RECTS[i][2], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][3],
                                UV_RECTS[i][2], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][3]
                        };
                        break;
                    }
                    default:
                        uvCoords = new float[] {
                                UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][3],
                                UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][2], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][1]
                        };
                        break;
                }
            }
            else {
                uvCoords = new float[] {
                        UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][0], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][3],
                        UV_RECTS[i][0], UV_RECTS[i][1], UV_RECTS[i][2], UV_RECTS[i][3], UV_RECTS[i][2], UV_RECTS[i][1]
                };
            }

            verticesArrayFloat.put(buildQuadVertices(altRegions[i], screenWidth, screenHeight));
            textureCoordArrayFloat.put(uvCoords);
        }

        //Setup large dpad
        uvCoords = new float[] {
                0, 0, 0, 1, 1, 1,
                0, 0, 1, 1, 1, 0
        };
        // The thirteenth alternate quad, 26th overall, fills the buffer to 1248 bytes.
        verticesArrayFloat.put(buildQuadVertices(altRegions[12], screenWidth, screenHeight));
        textureCoordArrayFloat.put(uvCoords);

        /*
         * Send everything to opengl
         */

        ((Buffer) verticesArrayFloat).flip();
        ((Buffer) textureCoordArrayFloat).flip();
        // flip above moves the limit to the written end, so GL reads from position 0. Both calls
        // write into the currently bound array buffer, which must have room at these offsets.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, vertexOffset, 1248, verticesArrayFloat);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, uvsOffset, 1248, textureCoordArrayFloat);
    }

    /**
     * Runs the extraFuncs action chosen for option slot optionID 0-2. Ids outside that range and
     * type 0 do nothing. Most types act on release; type 7 passes true on press and false on
     * release to the same native call.
     */
    private void triggerOption(int optionID, boolean pressed) {
        if (optionID >= 0 && optionID < 3) {
            int type = EmulatorSettings.extraFuncs[optionID];
            if (type != 0) {
                if (!pressed) {
                    switch (type) {
                        // Flips the fast-forward setting and passes the packed settings flags to
                        // native code.
                        case 1:
                            EmulatorSettings.fastForward = !EmulatorSettings.fastForward;
                            NLoadJNI.qadvctsmmwh(EmulatorSettings.packFlags());
                            break;
                        case 2:
                            this.listener.onQuickSave();
                            break;
                        case 3:
                            this.listener.onQuickLoad();
                            break;
                        case 4:
                            this.listener.swapScreens();
                            break;
                        case 5:
                            this.listener.halfSwapScreens();
                            break;
                        case 6:
                            this.listener.rotateLayout();
                            break;
                        case 7:
                            NLoadJNI.qaapmmtthsduqihwl(false);
                            break;
                        case 8:
                            this.listener.toggleController();
                            break;
                        case 9:
                            // Arms auto-fire toggling: the next press that changes button state in
                            // setButton or onTouch flips that button in toggleState.
                            this.pendingToggle = true;
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (type) {
                        case 7:
                            NLoadJNI.qaapmmtthsduqihwl(true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /*
     * Returns true if state changed
     */

    private boolean applyTouch(TouchEvent event) {
        // Applies one event to the emulated touch screen and reports whether extraState or
        // touchPoint changed. Only events inside touchScreen.region can start or move the point.
        // Up and cancel need no position.
        boolean emitTouch = false;
        int tempState = extraState;
        int tempTouch = touchPoint;
        switch (event.action) {
            case 0: //Down
                // On Down inside the screen, the first finger becomes touchScreen.pointerId and sets bit 31.
                // A later finger is averaged in and kept as touchPointerId.
                if (touchScreen.region.contains(event.x, event.y)) {
                    if (touchScreen.pointerId != -1) {
                        //Second pointer, use the midpoint of both
                        touchPointerId = event.pointerId;
                        extraState |= 0x80000000;
                        // Averages the new position with the stored one, field by field. Example:
                        // stored (50, 25) and a second finger at (150, 125) give (100, 75).
                        int tx = (int) ((event.x - originX) * scaleX);
                        int ty = (int) ((event.y - originY) * scaleY);
                        touchPoint = ((touchPoint >>> 16) + tx) / 2 << 16
                                | ((touchPoint & 0xFFFF) + ty) / 2;
                    } else {
                        touchScreen.pointerId = event.pointerId;
                        extraState |= 0x80000000;
                        // Example: origin (0, 0) and a 512 by 384 touch screen give scale 0.5. A
                        // finger at (100, 50) becomes (50, 25), packed as 50 << 16 | 25.
                        touchPoint = (int) ((event.x - originX) * scaleX) << 16
                                | (int) ((event.y - originY) * scaleY);
                    }
                }
                break;
            case 1: //Move
                // A move inside the screen from a finger other than the held one is averaged in as
                // a second finger. Otherwise, the moving finger becomes or stays the primary and
                // sets the point directly.
                if (touchScreen.region.contains(event.x, event.y)) {
                    if (touchScreen.pointerId != event.pointerId && touchScreen.pointerId != -1) {
                        touchPointerId = event.pointerId;
                        extraState |= 0x80000000;
                        int tx = (int) ((event.x - originX) * scaleX);
                        int ty = (int) ((event.y - originY) * scaleY);
                        touchPoint = ((touchPoint >>> 16) + tx) / 2 << 16
                                | ((touchPoint & 0xFFFF) + ty) / 2;
                    } else {
                        touchScreen.pointerId = event.pointerId;
                        extraState |= 0x80000000;
                        touchPoint = (int) ((event.x - originX) * scaleX) << 16
                                | (int) ((event.y - originY) * scaleY);
                    }
                } else if (touchScreen.pointerId == event.pointerId) {
                    // The primary finger left the screen. The second finger is promoted, keeping
                    // the current point; if there is none, the touch is released and bit 31
                    // cleared.
                    if (touchPointerId != -1) {
                        touchScreen.pointerId = touchPointerId;
                        touchPointerId = -1;
                    } else {
                        touchScreen.pointerId = -1;
                        touchPoint = 0;
                        extraState &= 0x7FFFFFFF;
                    }
                } else if(touchPointerId == event.pointerId) {
                    touchPointerId = -1;
                }
                break;
            case 2: //Up
                // Lifting works like leaving the screen in Move: the second finger is promoted if
                // there is one, otherwise the point is dropped.
                if (touchScreen.pointerId == event.pointerId) {
                    if(touchPointerId != -1) {
                        touchScreen.pointerId = touchPointerId;
                        touchPointerId = -1;
                    }
                    else {
                        touchScreen.pointerId = -1;
                        touchPoint = 0;
                        extraState &= 0x7FFFFFFF;
                    }
                } else if(touchPointerId == event.pointerId) {
                    touchPointerId = -1;
                }
                break;
            case 3: //Cancel
                // Cancel clears both fingers and the point, but only when a primary finger was
                // held.
                if (touchScreen.pointerId != -1) {
                    touchScreen.pointerId = -1;
                    extraState &= 0x7FFFFFFF;
                    touchPoint = 0;
                    touchPointerId = -1;
                }
                break;
            default:
                break;
        }
        // Comparing the saved copies catches every path above, including second-finger averaging,
        // where bit 31 is already set.
        if (!(tempState == extraState && tempTouch == touchPoint))
            emitTouch = true;


        return emitTouch;
    }

    static int getExtraState(VirtualController c) {
        return c.extraState;
    }

    static int getTouchPoint(VirtualController c) {
        return c.touchPoint;
    }

    /**
     * Turns the four dpad bits into an image index. 4096 (up) gives 1, 4096|8192 (up-right) gives
     * 2, and so on clockwise to 36864 (up-left), which gives 8. No direction, an opposite pair, or
     * three or four directions all give 0.
     */
    private void updateHatDirection() {
        this.hatDirection = 0;
        // 61440 keeps bits 12-15, the rawState bits of slots 12 (up), 13 (right), 14 (down) and 15
        // (left).
        switch (this.rawState & 61440) {
            case 4096:
                this.hatDirection = 1;
                return;
            case 8192:
                this.hatDirection = 3;
                return;
            case 12288:
                this.hatDirection = 2;
                return;
            case 16384:
                this.hatDirection = 5;
                return;
            case 24576:
                this.hatDirection = 4;
                return;
            case 32768:
                this.hatDirection = 7;
                return;
            case 36864:
                this.hatDirection = 8;
                return;
            case 49152:
                this.hatDirection = 6;
                return;
            default:
                return;
        }
    }

    static ControllerCallback getListener(VirtualController c) {
        return c.listener;
    }

    /**
     * Stick-driven touch point for analogStickMode 0: the position in touch space and the
     * per-frame velocity, both advanced by updateStick.
     */
    private float stickX, stickY;
    private float stickDx, stickDy;
    private boolean stickActive;
    /**
     * recenterFrames counts down the updateStick calls after release until the point drops.
     * stickCooldown pauses movement after the point leaves touchBounds.
     */
    private int recenterFrames;
    private int stickCooldown;

    /**
     * Takes a stick reading per axis and drives the touch point from it. Mode 0 sets a velocity
     * for updateStick to apply; any other mode places the point directly. This method sends no
     * report; updateDpad, which calls it, does.
     */
    public void setStick(float dx, float dy) {
        float nx = dx;
        float ny = dy;
        final float DEAD_ZONE = EmulatorSettings.analogDeadzone;
        // Each axis is zeroed separately inside ±analogDeadzone, so a mostly horizontal push keeps
        // its full x value.
        if (nx >= -DEAD_ZONE && nx <= DEAD_ZONE) {
            nx = 0.0f;
        }

        if (ny >= -DEAD_ZONE && ny <= DEAD_ZONE) {
            ny = 0.0f;
        }

        // The first non-zero reading starts the point at the centre (128, 96) and sets bit 31.
        // Later readings only change its velocity.
        if (EmulatorSettings.analogStickMode == 0) {
            if (nx != 0.0f || ny != 0.0f) {
                if (!stickActive) {
                    stickX = 128.0f;
                    stickY = 96.0f;
                    stickActive = true;
                    extraState |= 0x80000000;
                    touchPoint = (128 << 16) | 96;
                }
                // Example: nx 0.75 moves the point by 0.8 units per updateStick call.
                stickDx = 1.0666667f * nx;
                stickDy = 1.0666667f * ny;
            }
            else {
                // A release schedules a drop after 10 updateStick calls and returns the position
                // to centre at once. A repeated zero reading while the count runs does not restart
                // it.
                if (stickActive && recenterFrames == 0) {
                    recenterFrames = 10;
                    stickDx = 0.0f;
                    stickDy = 0.0f;
                    stickX = 128.0f;
                    stickY = 96.0f;
                }
            }
        }
        else {
            // Direct mode. A zero reading while a point is held starts a KeyRepeatTask on a new
            // thread. A non-zero reading sets the point to centre plus 64 units per full axis.
            touchConsumed = false;
            if (nx == 0.0f && ny == 0.0f) {
                if (touchPoint != 0)
                    (new Thread(new KeyRepeatTask(this))).start();
            }
            else {
                // Example: nx 0.5 and ny -1 give (160, 32).
                extraState |= 0x80000000;
                touchPoint = (((int) (128.0f + (nx * 64.0f))) << 16)
                        | (int) (96.0f + (ny * 64.0f));

            }
        }
    }

    /**
     * Passes the stick to setStick, then turns the dpad axes into buttonState direction bits with
     * a 0.5 threshold each way, and always reports afterwards, changed or not. Example: x -0.8 and
     * y 0.6 set Left (4) and Down (2). rawState is left alone, so the dpad image does not follow
     * these axes.
     */
    public void updateDpad(float x, float y, float stickX, float stickY) {
        setStick(stickX, stickY);
        // Each direction is cleared once its axis is back inside the threshold and set once it
        // passes it. Opposite directions can never both be set, since one axis cannot be beyond
        // both thresholds.
        if ((this.buttonState & BUTTON_MASKS[15]) != 0) {
            if (x >= -0.5f) {
                this.buttonState &= BUTTON_MASKS[15] ^ -1;
            }
        } else if (x < -0.5f) {
            this.buttonState |= BUTTON_MASKS[15];
        }
        if ((this.buttonState & BUTTON_MASKS[13]) != 0) {
            if (x <= 0.5f) {
                this.buttonState &= BUTTON_MASKS[13] ^ -1;
            }
        } else if (x > 0.5f) {
            this.buttonState |= BUTTON_MASKS[13];
        }
        if ((this.buttonState & BUTTON_MASKS[12]) != 0) {
            if (y >= -0.5f) {
                this.buttonState &= BUTTON_MASKS[12] ^ -1;
            }
        } else if (y < -0.5f) {
            this.buttonState |= BUTTON_MASKS[12];
        }
        if ((this.buttonState & BUTTON_MASKS[14]) != 0) {
            if (y <= 0.5f) {
                this.buttonState &= BUTTON_MASKS[14] ^ -1;
            }
        } else if (y > 0.5f) {
            this.buttonState |= BUTTON_MASKS[14];
        }
        this.listener.onInputChanged(this.buttonState | this.extraState, this.touchPoint);
    }

    /**
     * Sets the touch-screen rectangle in view pixels and the scale to the 256 by 192 touch space,
     * and frees its finger. keyMask Integer.MIN_VALUE is bit 31, the same bit applyTouch uses for
     * an active point.
     */
    public void setBounds(int originX, int originY, int width, int height) {
        this.originX = originX;
        this.originY = originY;
        // pointerId -1 marks a slot with no pointer; onTouch and applyTouch use -1 this way for every
        // slot.
        this.touchScreen.pointerId = -1;
        this.touchScreen.stateBit = 0;
        this.touchScreen.keyMask = Integer.MIN_VALUE;
        this.touchScreen.region = new RectRegion(originX, originY, originX + width, originY + height);
        // Example: a 1024 by 768 rectangle gives scale 0.25 on both axes.
        this.scaleX = 256.0f / width;
        this.scaleY = 192.0f / height;
    }

    /**
     * Draws the active page's twelve button quads and the dpad quad with blending. firstVertex is
     * where this object's vertices start in the buffer uploadVertices filled, and flags supplies
     * the blink bit for auto-fire. The caller's current GL state, such as the program and vertex
     * attributes, is used as is.
     */
    public void draw(int firstVertex, long flags) {
        TouchSlot buttons[] = activeButtons;
        // pageOffset skips the 78 normal-page vertices when the alternate page is active.
        int vertexOffset = pageOffset + firstVertex;

        GLES20.glEnable(GLES20.GL_BLEND);

        int textureIndex;
        int idx;
        for (idx = 0; idx < 12; idx++) {
            if(buttons[idx].enabled && !buttons[idx].hidden) {
                // padTextures[1] is used while the slot's rawState bit is set, [0] otherwise. An
                // auto-fire button's pressed image is dropped whenever flags lacks bit (2 <<
                // autoFireSpeed), which makes it blink.
                textureIndex = (rawState & (1 << idx)) != 0 ? 1 : 0;
                //Auto-fire buttons blink
                if (toggleState != 0 && (toggleState & buttons[idx].keyMask) != 0 && (flags & (2 << EmulatorSettings.autoFireSpeed)) == 0)
                    textureIndex = 0;

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, padTextures[textureIndex]);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, vertexOffset, 6);
            }
            // The offset advances even for skipped slots, keeping each quad at 6 * index.
            vertexOffset += 6;
        }

        // After the loop, vertexOffset points at the page's dpad quad. Modes 1 and 3 leave it
        // undrawn.
        if (showDpad && layoutMode != 1 && layoutMode != 3) {
            int dpadTexture = dpadTextures[hatDirection];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dpadTexture);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, vertexOffset, 6);
        }

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Handles a key by code and ignores codes outside 0-27. Codes 0-15 set or clear the slot's
     * rawState bit and its BUTTON_MASKS bit, and always report. Codes 16, 18-20 and 25 act on
     * press only, 17 and 26 on press and release, and 27 on release. The diagonal codes 21-24
     * report on both press and release.
     */
    public void setButton(int keyCode, boolean pressed) {
        // Negative codes enter this branch and are rejected by the test below, along with codes 28
        // and above.
        if (keyCode < 0 || keyCode >= 16) {
            if (keyCode < 16 || keyCode >= 28) {
                return;
            }

            if (pressed) {
                switch (keyCode) {
                    case 16:
                        this.listener.swapScreens();
                        break;
                    case 17:
                        this.listener.setFastForward(true);
                        break;
                    case 18:
                        this.listener.onQuickSave();
                        break;
                    case 19:
                        this.listener.onQuickLoad();
                        break;
                    case 20:
                        this.listener.enterMenu();
                        break;
                    case 21:
                        // Diagonal keys set two dpad bits in both fields. 36864 is 4096 | 32768,
                        // up and left, so the hat shows image 8.
                        this.rawState |= 36864;
                        this.buttonState |= BUTTON_MASKS[12] | BUTTON_MASKS[15];
                        this.listener.onInputChanged(this.buttonState | this.extraState, this.touchPoint);
                        break;
                    case 22:
                        this.rawState |= 12288;
                        this.buttonState |= BUTTON_MASKS[12] | BUTTON_MASKS[13];
                        this.listener.onInputChanged(this.buttonState | this.extraState, this.touchPoint);
                        break;
                    case 23:
                        this.rawState |= 49152;
                        this.buttonState |= BUTTON_MASKS[14] | BUTTON_MASKS[15];
                        this.listener.onInputChanged(this.buttonState | this.extraState, this.touchPoint);
                        break;
                    case 24:
                        this.rawState |= 24576;
                        this.buttonState |= BUTTON_MASKS[14] | BUTTON_MASKS[13];
                        this.listener.onInputChanged(this.buttonState | this.extraState, this.touchPoint);
                        break;
                    case 25:
                        this.listener.halfSwapScreens();
                        break;
                    case 26:
                        NLoadJNI.qaapmmtthsduqihwl(true);
                        break;
                    default:
                        break;
                }
            } else {
                switch (keyCode) {
                    case 17:
                        this.listener.setFastForward(false);
                        break;
                    case 21:
                        // -36865 equals ~36864, so only the two bits the press set are cleared.
                        this.rawState &= -36865;
                        this.buttonState &= (BUTTON_MASKS[12] | BUTTON_MASKS[15]) ^ -1;
                        this.listener.onInputChanged(this.buttonState | this.extraState, this.touchPoint);
                        break;
                    case 22:
                        this.rawState &= -12289;
                        this.buttonState &= (BUTTON_MASKS[12] | BUTTON_MASKS[13]) ^ -1;
                        this.listener.onInputChanged(this.buttonState | this.extraState, this.touchPoint);
                        break;
                    case 23:
                        this.rawState &= -49153;
                        this.buttonState &= (BUTTON_MASKS[14] | BUTTON_MASKS[15]) ^ -1;
                        this.listener.onInputChanged(this.buttonState | this.extraState, this.touchPoint);
                        break;
                    case 24:
                        this.rawState &= -24577;
                        this.buttonState &= (BUTTON_MASKS[14] | BUTTON_MASKS[13]) ^ -1;
                        this.listener.onInputChanged(this.buttonState | this.extraState, this.touchPoint);
                        break;
                    case 26:
                        NLoadJNI.qaapmmtthsduqihwl(false);
                        break;
                    case 27:
                        // Releasing this key arms the auto-fire toggle for the next pad button
                        // press.
                        this.pendingToggle = true;
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (pressed) {
               int origButtonState;
                origButtonState = buttonState;
                // For codes 8-11 BUTTON_MASKS is 0, so only rawState changes, yet a report is
                // still sent.
                this.rawState |= (1 << keyCode);
                this.buttonState |= BUTTON_MASKS[keyCode];
                if (this.pendingToggle) {
                    // Flips in toggleState each bit of 1008 that this press newly set. Example:
                    // pressing A (mask 16) while it is not held flips bit 16, turning its
                    // auto-fire on, or off if it was on. A press of a key already held, or outside
                    // 1008, flips nothing but still clears pendingToggle.
                    this.toggleState ^= (origButtonState ^ -1) & this.buttonState & 1008;
                    this.listener.onAutoFireChanged(this.toggleState);
                    this.pendingToggle = false;
                }
            } else {
                this.rawState &= ((1 << keyCode) ^ -1);
                this.buttonState &= BUTTON_MASKS[keyCode] ^ -1;
            }
            // Records digital L and R, so updateShoulder leaves those bits alone while the key is
            // held.
            if (keyCode == 5) {
                this.lPressed = pressed;
            }
            if (keyCode == 4) {
                this.rPressed = pressed;
            }
            this.listener.onInputChanged(this.extraState | this.buttonState, this.touchPoint);
        }
    }

    /**
     * Lays out both pages from state and the view size, loads textures, uploads quads, builds hit
     * slots and resets. It needs a current GL context with the target array buffer bound. When
     * context or state is null, it returns without doing anything.
     */
    public void init(Context context, int vertexOffset, int uvsOffset, int width, int height, ControlState state) {
        if (context == null || state == null)
            return;

        this.context = context;

        Bounds r;
        int pad, size, centerX, centerY;

        // fwidth is used only for the swap button size, which shrinks to 60% on large screens, as
        // in createLayout.
        float fwidth = width;
        if(EmuUtils.isLargeScreen(context))
            fwidth *= 0.6f;

        /*
         * Bounds layout
         *
         * Normal Mode
         */

        //Face buttons around the cluster position
        pad = state.buttons.width / 3;
        // Face boxes are a third of the cluster wide, arranged as a plus around a centre box: X
        // above, Y left, A right and B below. Example: a 388 cluster gives pad 129 and size 64, so
        // X's box starts 193 above the centre.
        size = (int) (pad * 0.5f);
        // The swap button is 10% of the scaled width long and 0.42 of that thick: 192 by 80 for a
        // 1920 view.
        int swapSize = (int) (0.10f * fwidth);
        centerX = state.buttons.x;
        centerY = state.buttons.y;


        // The dpad box is copied unchanged. layoutButtons derives the arms from its centre and
        // width.
        normalRegions[12].height = state.dpad.height;
        normalRegions[12].width = state.dpad.width;
        normalRegions[12].x = state.dpad.x;
        normalRegions[12].y = state.dpad.y;

        normalRegions[3].width = normalRegions[2].width = normalRegions[0].width = normalRegions[1].width = pad;
        normalRegions[3].height = normalRegions[2].height = normalRegions[0].height = normalRegions[1].height = pad;

        normalRegions[3].x = centerX + size;
        normalRegions[3].y = centerY - size;
        normalRegions[2].x = centerX - size;
        normalRegions[2].y = centerY + size;
        normalRegions[0].x = centerX - size;
        normalRegions[0].y = centerY - (size + pad);
        normalRegions[1].x = centerX - (pad + size);
        normalRegions[1].y = centerY - size;

        //L, R
        r = normalRegions[5];
        r.width = state.leftShoulder.width;
        normalRegions[5].height = state.leftShoulder.height;

        r = normalRegions[4];
        r.width = state.rightShoulder.width;
        normalRegions[4].height = state.rightShoulder.height;

        r = normalRegions[5];
        r.x = state.leftShoulder.x;
        normalRegions[5].y = state.leftShoulder.y;

        r = normalRegions[4];
        r.x = state.rightShoulder.x;
        normalRegions[4].y = state.rightShoulder.y;

        //Start, select
        r = normalRegions[6];
        r.width = state.start.width;
        normalRegions[6].height = state.start.height;

        r = normalRegions[6];
        r.x = state.start.x;
        normalRegions[6].y = state.start.y;

        r = normalRegions[7];
        r.width = state.select.width;
        normalRegions[7].height = state.select.height;

        r = normalRegions[7];
        r.x = state.select.x;
        normalRegions[7].y = state.select.y;

        //Screen swap
        switch(EmulatorSettings.menuButtonPos) {
            case 1: {
                normalRegions[10].width = swapSize;
                normalRegions[10].height = (int)(0.42 * swapSize);
                normalRegions[10].y = 1;
                normalRegions[10].x = (width - swapSize) / 2;
                break;
            }
            case 2: {
                normalRegions[10].width = (int)(0.42 * swapSize);
                normalRegions[10].height = swapSize;
                // Left edge, vertically centred, with the box stood on end.
                normalRegions[10].y = (height - swapSize) / 2;
                normalRegions[10].x = 1;
                break;
            }
            case 3: {
                normalRegions[10].width = (int)(0.42 * swapSize);
                normalRegions[10].height = swapSize;
                normalRegions[10].y = (height - swapSize) / 2;
                normalRegions[10].x = width - normalRegions[10].width - 1;
                break;
            }
            default: {
                normalRegions[10].width = swapSize;
                normalRegions[10].height = (int)(0.42 * swapSize);
                // Default: centred at the bottom, with its top at height minus thickness plus 1. A
                // 1080-high view with thickness 80 gives y 1001.
                normalRegions[10].y = height - normalRegions[10].height + 1;
                normalRegions[10].x = (width - swapSize) / 2;
                break;
            }
        }

        // Option boxes copy state directly, on both pages.
        r = normalRegions[8];
        r.width = state.option1.width;
        normalRegions[8].height = state.option1.height;
        r = normalRegions[8];
        r.x = state.option1.x;
        normalRegions[8].y = state.option1.y;
        r = normalRegions[9];
        r.width = state.option2.width;
        normalRegions[9].height = state.option2.height;
        r = normalRegions[9];
        r.x = state.option2.x;
        normalRegions[9].y = state.option2.y;
        r = normalRegions[11];
        r.width = state.option3.width;
        normalRegions[11].height = state.option3.height;
        r = normalRegions[11];
        r.x = state.option3.x;
        normalRegions[11].y = state.option3.y;

        /*
         * Alternate Mode
         */

        //Face buttons around the cluster position
        pad = state.buttons.width / 3;
        size = (int) (pad * 0.5f);
        // The alternate page uses a larger swap button, 15% of the width: 288 by 120 for a 1920
        // view.
        int altSwapSize = (int) (0.15f * fwidth);
        centerX = state.buttons.x;
        centerY = state.buttons.y;


        altRegions[12].height = state.dpad.height;
        altRegions[12].width = state.dpad.width;
        altRegions[12].x = state.dpad.x;
        altRegions[12].y = state.dpad.y;

        altRegions[3].width = altRegions[2].width = altRegions[0].width = altRegions[1].width = pad;
        altRegions[3].height = altRegions[2].height = altRegions[0].height = altRegions[1].height = pad;

        altRegions[3].x = centerX + size;
        altRegions[3].y = centerY - size;
        altRegions[2].x = centerX - size;
        altRegions[2].y = centerY + size;
        altRegions[0].x = centerX - size;
        altRegions[0].y = centerY - (size + pad);
        altRegions[1].x = centerX - (pad + size);
        altRegions[1].y = centerY - size;

        //L, R
        r = altRegions[5];
        r.height = state.leftShoulder.height;
        altRegions[5].width = state.leftShoulder.width;

        r = altRegions[4];
        r.height = state.rightShoulder.height;
        altRegions[4].width = state.rightShoulder.width;

        r = altRegions[5];
        r.x = state.leftShoulder.x;
        altRegions[5].y = state.leftShoulder.y;

        r = altRegions[4];
        r.x = state.rightShoulder.x;
        altRegions[4].y = state.rightShoulder.y;

        //Start, select
        r = altRegions[6];
        r.width = state.start.width;
        altRegions[6].height = state.start.height;

        r = altRegions[6];
        r.x = state.start.x;
        altRegions[6].y = state.start.y;

        r = altRegions[7];
        r.width = state.select.width;
        altRegions[7].height = state.select.height;

        r = altRegions[7];
        r.x = state.select.x;
        altRegions[7].y = state.select.y;

        //Screen swap
        switch(EmulatorSettings.menuButtonPos) {
            case 1: {
                altRegions[10].width = altSwapSize;
                altRegions[10].height = (int)(0.42 * altSwapSize);
                altRegions[10].x = (width - altSwapSize) / 2;
                altRegions[10].y = 1;
                break;
            }
            case 2: {
                altRegions[10].width = (int)(0.42 * altSwapSize);
                altRegions[10].height = altSwapSize;
                altRegions[10].x = 1;
                // On the side edges, the alternate box ends at 40% of the height instead of being
                // centred. A 1080-high view with length 288 puts its top at 144.
                altRegions[10].y = (int)(height * 0.4) - altSwapSize;
                break;
            }
            case 3: {
                altRegions[10].width = (int)(0.42 * altSwapSize);
                altRegions[10].height = altSwapSize;
                altRegions[10].x = width - altRegions[10].width - 1;
                altRegions[10].y = (int)(height * 0.4) - altSwapSize;
                break;
            }
            default: {
                altRegions[10].width = altSwapSize;
                altRegions[10].height = (int)(0.42 * altSwapSize);
                altRegions[10].x = (width - altSwapSize) / 2;
                altRegions[10].y = height - altRegions[10].height + 1;
                break;
            }
        }

        r = altRegions[8];
        r.width = state.option1.width;
        altRegions[8].height = state.option1.height;
        r = altRegions[8];
        r.x = state.option1.x;
        altRegions[8].y = state.option1.y;
        r = altRegions[9];
        r.width = state.option2.width;
        altRegions[9].height = state.option2.height;
        r = altRegions[9];
        r.x = state.option2.x;
        altRegions[9].y = state.option2.y;
        r = altRegions[11];
        r.width = state.option3.width;
        altRegions[11].height = state.option3.height;
        r = altRegions[11];
        r.x = state.option3.x;
        altRegions[11].y = state.option3.y;

        // Generates new texture names into the arrays. The loads below fill these names by index.
        GLES20.glGenTextures(PAD_ICONS.length, padTextures, 0);
        GLES20.glGenTextures(DPAD_ICONS.length, dpadTextures, 0);
        boolean loadedSkin = false;
        // The skin is read from <systemPath>/virtual_controller/<skin>.zip. Any exception, such as a
        // missing entry, leaves loadedSkin false. The fallback below then reloads every texture
        // from resources, replacing any already loaded from the zip.
        if (EmulatorSettings.virtualPadSkinFolder != null) {
            ZipFile zip = null;
            try {
                File skinFile = new File(EmulatorSettings.systemPath + "/" + "virtual_controller"
                        + "/" + EmulatorSettings.virtualPadSkinFolder + ".zip");
                if (skinFile.exists()) {
                    zip = new ZipFile(skinFile);
                    // Low- or full-resolution entries come from the same zip. The dpad images load
                    // before the two pad atlases.
                    if (EmulatorSettings.useLowResTextures) {
                        for (int i = 0; i < DPAD_FILES_LOW.length; i++) {
                            EmuUtils.loadTextureFromStream(zip.getInputStream(zip.getEntry(DPAD_FILES_LOW[i])), dpadTextures[i]);
                        }
                        for (int i = 0; i < PAD_FILES_LOW.length; i++) {
                            EmuUtils.loadTextureFromStream(zip.getInputStream(zip.getEntry(PAD_FILES_LOW[i])), padTextures[i]);
                        }
                    } else {
                        for (int i = 0; i < DPAD_FILES.length; i++) {
                            EmuUtils.loadTextureFromStream(zip.getInputStream(zip.getEntry(DPAD_FILES[i])), dpadTextures[i]);
                        }
                        for (int i = 0; i < PAD_FILES.length; i++) {
                            EmuUtils.loadTextureFromStream(zip.getInputStream(zip.getEntry(PAD_FILES[i])), padTextures[i]);
                        }
                    }
                    // Set only after all eleven textures have loaded from the zip.
                    loadedSkin = true;
                    EmuUtils.logDebug("VirtualController:: loaded skin " + EmulatorSettings.virtualPadSkinFolder);
                    zip.close();
                }
            }
            catch (Exception e) {
                loadedSkin = false;
                try { if (zip != null) zip.close(); } catch (Exception ignored) { }
            }
        }

        // The resource fallback also runs when no skin is chosen or its file is absent.
        if (!loadedSkin) {
            if (EmulatorSettings.useLowResTextures) {
                for (int i = 0; i < DPAD_ICONS.length; i++) {
                    EmuUtils.loadTextureFromResource(context, DPAD_ICONS_LOW[i], dpadTextures[i]);
                }
                for (int i = 0; i < PAD_ICONS.length; i++) {
                    EmuUtils.loadTextureFromResource(context, PAD_ICONS_LOW[i], padTextures[i]);
                }
            } else {
                for (int i = 0; i < DPAD_ICONS.length; i++) {
                    EmuUtils.loadTextureFromResource(context, DPAD_ICONS[i], dpadTextures[i]);
                }
                for (int i = 0; i < PAD_ICONS.length; i++) {
                    EmuUtils.loadTextureFromResource(context, PAD_ICONS[i], padTextures[i]);
                }
            }
        }
        // Vertices and hit regions are built from the regions filled above. reset must come after
        // layoutButtons, which clears hidden, so that setLayoutMode's hiding survives. reset also
        // reads context, which is set at the top.
        uploadVertices(vertexOffset, uvsOffset, width, height);
        layoutButtons(state);
        // Stick area: a circle of radius 64 around the touch-space centre (128, 96).
        touchBounds = new CircleRegion(128, 96, 64);
        reset();
    }

    /**
     * Chooses the page that onTouch and draw use, synchronized like setLayoutMode. true selects
     * the alternate page, whose quads start at vertex 78.
     */
    public synchronized void setPage(boolean vertical) {
        if(vertical) {
            pageOffset = 6 * 13;
            activeButtons = altButtons;
        }
        else {
            pageOffset = 0;
            activeButtons = normalButtons;
        }
    }

    /**
     * Applies one pointer event to the active page's slots, then possibly to the touch screen, and
     * reports if anything changed. Returns true only when a Down or Move pressed a slot. Option
     * and menu releases return false early, skipping the change test and the report.
     */
    public boolean onTouch(TouchEvent event) {
        int tempState = rawState;
        int tempExtState = extraState;
        boolean sendInput = false;
        boolean buttonTouched = false;
        boolean dpadTouched = false;
        boolean stickSectionTouched = false;
        switch (event.action) {
            case 0: //Down
                // Every enabled, visible slot under the point is pressed, not only the first. This
                // is how overlapping dpad arms give diagonals.
                for (TouchSlot b : activeButtons) {
                    if (b.enabled && !b.hidden && b.region.contains(event.x, event.y)) {
                        b.pointerId = event.pointerId;
                        rawState |= b.stateBit;
                        extraState |= b.keyMask;

                        // Slots with keyMask 0 (8-11) send no button bit. stateBit 256, 512 and 2048
                        // are slots 8, 9 and 11, which map to option actions 0-2. Slot 10 (1024)
                        // has no press action.
                        if (b.keyMask == 0) {
                            if (b.stateBit == 256) {
                                triggerOption(0, true);
                            } else if (b.stateBit == 512) {
                                triggerOption(1, true);
                            } else if (b.stateBit == 2048) {
                                triggerOption(2, true);
                            }
                        }
                        buttonTouched = true;
                    }
                }
                break;
            case 1: //Move
                for (TouchSlot b : activeButtons) {
                    if (b.enabled && !b.hidden) {
                        if(b.region.contains(event.x, event.y)) {
                            // A sliding finger presses a slot only if it does not already hold it
                            // and is not the touch-screen finger. So dragging on the touch screen
                            // across a button does not press it.
                            if(b.pointerId != event.pointerId && touchScreen.pointerId != event.pointerId) {
                                b.pointerId = event.pointerId;
                                rawState |= b.stateBit;
                                extraState |= b.keyMask;
                                if (b.keyMask == 0) {
                                    if (b.stateBit == 256) {
                                        triggerOption(0, true);
                                    } else if (b.stateBit == 512) {
                                        triggerOption(1, true);
                                    } else if (b.stateBit == 2048) {
                                        triggerOption(2, true);
                                    }
                                }
                                buttonTouched = true;
                            }
                            else if (!EmulatorSettings.touchThrough) {
                                //passthru
                                stickSectionTouched = true;
                            }
                            else {
                                stickSectionTouched = false;
                            }
                        }
                        else if(b.pointerId == event.pointerId) {
                            // The finger slid off the slot it held. Its bits are released, with no
                            // option action.
                            b.pointerId = -1;
                            rawState &= (b.stateBit ^ -1);
                            extraState &= (b.keyMask ^ -1);
                        }
                    }
                }

                // Outside layout mode 0, or with touchThrough set, the dpad circle never claims a
                // move.
                if (!EmulatorSettings.touchThrough && layoutMode == 0 && showDpad && dpadShape.contains(event.x, event.y)) {
                    dpadTouched = true;
                }
                break;
            case 2: //Up
                for (TouchSlot b : activeButtons) {
                    // A slot is released when its own finger lifts or when the lift happens inside
                    // its region.
                    if (b.enabled && !b.hidden && (b.pointerId == event.pointerId || b.region.contains(event.x, event.y))) {
                        b.pointerId = -1;
                        rawState &= (b.stateBit ^ -1);
                        extraState &= (b.keyMask ^ -1);
                        if (b.keyMask == 0) {
                            //Menu key
                            if (b.stateBit == 1024) {
                                handleMenuKey(true);
                                // Returning here skips the report and the remaining slots.
                                // handleMenuKey has already opened the menu and cleared the menu
                                // slot's rawState bit.
                                return false;
                            }

                            if (b.stateBit == 256) {
                                triggerOption(0, false);
                                return false;
                            }
                            if (b.stateBit == 512) {
                                triggerOption(1, false);
                                return false;
                            }
                            if (b.stateBit == 2048) {
                                triggerOption(2, false);
                                return false;
                            }
                        }
                    }
                }
                break;
            case 3: //Cancel
                //Quick reset
                for (TouchSlot b : activeButtons) {
                    // Option slots get their release action. The menu slot opens the menu and
                    // returns before the state below is cleared.
                    if (b.enabled && !b.hidden && b.pointerId != -1) {
                        b.pointerId = -1;

                        if (b.keyMask == 0) {
                            //Menu key
                            if (b.stateBit == 1024) {
                                handleMenuKey(true);
                                return false;
                            }

                            if (b.stateBit == 256)
                                triggerOption(0, false);
                            else if (b.stateBit == 512)
                                triggerOption(1, false);
                            else if (b.stateBit == 2048)
                                triggerOption(2, false);
                        }
                    }
                }

                // Everything from touch is cleared at once, while buttonState from keys and axes
                // is kept.
                rawState = 0;
                extraState = 0;
                touchPoint = 0;
                touchScreen.pointerId = -1;
                touchPointerId = -1;
                sendInput = true;
                break;
            default:
                break;
        }
        // 61695 is 0xF0FF, covering slots 0-7 and 12-15, so changes to option and swap slots 8-11
        // do not count here. 61440 limits the hat update to the dpad bits.
        if ((tempState & 61695) != (rawState & 61695)) {
            if((tempState & 61440) != (rawState & 61440)) {
                updateHatDirection();
            }

            sendInput = true;
            if (this.pendingToggle) {
                // This applies the auto-fire rule from setButton, compared on extraState, where
                // touch slots put their keyMask (the button mask). It only runs when a 61695 bit
                // changed, so a touch on an option slot leaves pendingToggle armed.
                this.toggleState ^= ((tempExtState ^ -1) & this.extraState) & 1008;
                this.listener.onAutoFireChanged(this.toggleState);
                this.pendingToggle = false;
            }
        }

        //Process moving mouse cursor
        boolean handleMouseTouch = layoutMode != 2 && layoutMode != 3 && ((!sendInput || EmulatorSettings.touchThrough) && !dpadTouched && !stickSectionTouched);
        // Touch-point handling runs only outside layout modes 2 and 3. It also needs no button
        // state change (unless touchThrough is on), and the event must not have been
        // claimed by the dpad or by a button under a passthrough finger.
        if(handleMouseTouch)
            sendInput |= applyTouch(event);

        // Reports buttonState from keys together with extraState from touch.
        if (sendInput)
            listener.onInputChanged(buttonState | extraState, touchPoint);

        return buttonTouched;
    }

    /**
     * Clears all input state, frees every finger, reapplies the stored touch mode and reports the
     * cleared state through handleMenuKey(false). It passes the context stored by init, which is
     * null before init has run; init calls reset last.
     */
    public void reset() {
        this.rawState = 0;
        this.extraState = 0;
        this.buttonState = 0;
        this.toggleState = 0;
        this.touchPoint = 0;

        this.hatDirection = 0;

        touchPointerId = -1;
        for(int i = 0; i < 16; i++) {
            normalButtons[i].pointerId = -1;
            altButtons[i].pointerId = -1;
        }

        touchScreen.pointerId = -1;

        setLayoutMode(EmulatorSettings.getTouchMode(context));

        handleMenuKey(false);

        stickActive = false;
        stickDx = 0.0f;
        stickDy = 0.0f;
        recenterFrames = 0;
        stickCooldown = 0;
        stickX = 128.0f;
        stickY = 96.0f;
        lPressed = false;
        rPressed = false;
        pendingToggle = false;
    }

    /**
     * Digital L and R held through setButton. updateShoulder skips a trigger while its key is
     * held.
     */
    private boolean lPressed;
    private boolean rPressed;
    /**
     * Armed by option type 9 or by releasing key 27. The next press that changes button state
     * consumes it.
     */
    private boolean pendingToggle;

    /**
     * Turns analog trigger values into the L (256) and R (512) bits with a 0.5 threshold, and
     * reports only when a bit changed. Example: lValue 0.7 sets L, and a later 0.5 clears it.
     */
    public void updateShoulder(float lValue, float rValue) {
        int origButtonState = buttonState;

        if (!lPressed) {
            if ((buttonState & BUTTON_MASKS[5]) != 0) {
                if (lValue <= 0.5f)
                    buttonState &= BUTTON_MASKS[5] ^ -1;
            } else if (lValue > 0.5f) {
                buttonState |= BUTTON_MASKS[5];
            }
        }

        if (!rPressed) {
            if ((buttonState & BUTTON_MASKS[4]) != 0) {
                if (rValue <= 0.5f)
                    buttonState &= BUTTON_MASKS[4] ^ -1;
            } else if (rValue > 0.5f) {
                buttonState |= BUTTON_MASKS[4];
            }
        }

        if(origButtonState != buttonState)
            listener.onInputChanged(buttonState | extraState, touchPoint);
    }

    /**
     * Replaces the auto-fire mask without a report. draw uses the new value on its next call.
     */
    public void setToggleState(int toggleState) {
        this.toggleState = toggleState;
    }

    /**
     * keyDown opens the menu and clears the swap slot's rawState bit 1024. Otherwise, the touch
     * point is dropped and the current state reported.
     */
    public void handleMenuKey(boolean keyDown) {
        if(keyDown) {
            listener.enterMenu();
            rawState &= (1024) ^ -1;
        }
        else {
            touchScreen.pointerId = -1;
            extraState &= 0x7FFFFFFF;
            touchPoint = 0;
            touchPointerId = -1;
            listener.onInputChanged(extraState | buttonState, touchPoint);
        }
    }

    /**
     * Advances the stick-driven point once per call when analogTouch is on, the mode is 0 and the
     * stick is active. The recenter countdown and the cooldown each take priority over movement.
     * Example: nx 1 moves about 1.07 units per call, so the point reaches touchBounds' edge, 64
     * units out, after about 60 calls.
     */
    public void updateStick() {
        if(!EmulatorSettings.analogTouch || EmulatorSettings.analogStickMode != 0 || !stickActive)
            return;

        // The final countdown step drops the point and bit 31 and ends stick activity. Earlier
        // steps send nothing.
        if (recenterFrames > 0) {
            recenterFrames--;
            if (recenterFrames <= 0) {
                extraState &= 0x7FFFFFFF;
                touchPoint = 0;
                stickActive = false;
                listener.onInputChanged(buttonState | extraState, touchPoint);
            }
        }
        else if (stickCooldown > 0) {
            stickCooldown--;
        }
        else {
            stickX += stickDx;
            stickY += stickDy;

            int tx = (int) stickX;
            int ty = (int) stickY;

            if (touchBounds.contains(tx, ty)) {
                touchPoint = (tx << 16) | ty;
                extraState |= 0x80000000;
            } else {
                //Out of bounds: recenter and pause for a few frames
                stickCooldown = 6;
                // Leaving the circle pauses for 6 calls and restarts from the centre with bit 31
                // cleared. The velocity is kept, so movement resumes along the same line.
                stickX = 128.0f;
                stickY = 96.0f;
                extraState &= 0x7FFFFFFF;
            }
            listener.onInputChanged(buttonState | extraState, touchPoint);
        }
    }

    /**
     * Stores the touch mode and applies it at once, locking on this like setPage. It sends no
     * report.
     */
    public void setLayoutMode(int mode) {
        synchronized (this) {
            int i;
            this.layoutMode = mode;
            boolean layoutGone = mode == 1 || mode == 3;
            for(i = 0; i < 16; i++) {
                // Modes 1 and 3 hide every slot except the option and screen-swap slots (8-11)
                // through hidden, which both onTouch and draw honour.
                if(i != 10 && i != 8 && i != 9 && i != 11) {
                    normalButtons[i].hidden = layoutGone;
                    altButtons[i].hidden = layoutGone;
                }
            }

            // Modes 2 and 3 drop the touch-screen finger and bit 31, while touchPoint keeps its
            // last value.
            if (mode == 2 || mode == 3) {
                touchScreen.pointerId = -1;
                extraState &= 0x7FFFFFFF;
            }
        }
    }
}
