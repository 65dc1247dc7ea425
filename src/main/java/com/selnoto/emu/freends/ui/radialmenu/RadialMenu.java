package com.selnoto.emu.freends.ui.radialmenu;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.ui.EmuUtils;
import com.selnoto.emu.freends.ui.StateMenu;
import com.selnoto.emu.freends.ui.keymap.CircleRegion;
import com.selnoto.emu.freends.ui.keymap.TouchEvent;
import com.selnoto.free.dsemulator.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Radial menu drawn over the emulator screen, driven by touch and button input. */
public class RadialMenu {
	private Context context;

	// View coordinates
	private int viewWidth, viewHeight;

	// OpenGL stuff
	private int radialTexture, iconTexture;
	private int iconRadius;
	private float scale;

	// Bitmask keeping track of what buttons are pressed
	private int pressedMask;

	// The various menu slots
	private int slot0 = 0;
	private int slot1 = 1;
	private int slot2 = 2;
	private int slot3 = 3;
	private int slot4 = 4;
	private int slot5 = 5;
	private int slot6 = 6;
	private int slot7 = 7;
	private int slot8 = 8;
	private int slot9 = 9;

	private final int slotMask = 0xF000;
	/**
	 * Index i is the slice from sectorAt, with bits set by onAxisMotion: 0x8000 left, 0x1000 up,
	 * 0x2000 right, 0x4000 down. Example: 0x9000 is left plus up, which is slice 1. This order
	 * must stay in step with sectorAt.
	 */
	private final int[] slotMasks = {0x8000, 0x9000, 0x1000, 0x3000, 0x2000, 0x6000, 0x4000, 0xC000};

	// Lookup table for slot texture map coordinates
	private static final float[][] uvTable = {
		// U1    V1    U2    V2
		{0.0f, 0.0f, 1.0f, 1.0f},
		{0.5f, 0.0f, 0.75f, 0.25f},
		{0.5f, 0.0f, 0.75f, 0.25f},
		{0.0f, 0.0f, 0.5f, 0.5f},
		{0.0f, 0.5f, 0.5f, 1.0f},
		{0.5f, 0.25f, 0.75f, 0.5f},
		{0.5f, 0.5f, 1.0f, 0.75f},
		{0.5f, 0.75f, 1.0f, 1.0f},
		{0.75f, 0.0f, 1.0f, 0.25f},
		{0.75f, 0.25f, 1.0f, 0.5f}
	};

	// Current menu item under the finger
	private int activeSlice;

	// Whether slot 8 exists; the left slice is only usable when set
	private boolean quickSaveExists;

	// Handle closing and other button actions
	private CombinationButtonListener listener;

	/** The various regions of the menu */
	private CircleRegion outerArea;   // The outer ring of the circle
	private CircleRegion middleArea;  // The middle ring of the circle
	private CircleRegion innerArea;   // The inner part of the circle (center button)

	private CircleRegion bottomLeftArea;  // The left "button" at the bottom of the circle
	private CircleRegion bottomRightArea; // The right "button"

	private CircleRegion topRightArea;    // The top right "button"
	private CircleRegion topLeftArea;     // The top left "button"

	// Center of the circle
	private int centerX, centerY;

	// Are we currently visible?
	private boolean visible;

	// The screen rotation of the circle
	private int rotation;

	public RadialMenu(CombinationButtonListener listener) {
		this.listener = listener;
		scale = 1.0f;
	}

	/** Calculate which slice the given point lies in. */
	private int sectorAt(int x, int y) {
		// Slot 0 is centred on the left of the centre and indices run clockwise on screen (y grows
		// downward): 2 is top, 4 right, 6 bottom. Example: a point straight to the right gives 0 +
		// 180 + 22.5 = 202.5 degrees, which is slice 4. The atan2 result is in -180..180, and the
		// shift keeps slice 0 from being split across the wrap.
		double theta = Math.atan2(y - centerY, x - centerX);
		theta = theta * 180.0 / Math.PI;
		theta = theta + 180.0 + 22.5; // shift result
		if (theta > 360) theta -= 360;

		// As each slice is 45 degrees, we can just divide
		return (int) (theta / 45);
	}

	/** Perform action associated with the given slot.
	 *
	 * Slot is a sector index in range 0-7, or -1 for the center.
	 * */
	private boolean dispatchSlot(int slot, boolean down) {
		// The press phase only checks availability. A false result keeps onTouch from highlighting
		// the left slice when slot 8 has no file. setSlotPressed ignores this result.
		if(down) {
			switch (slot) {
				case 0:
					return quickSaveExists;
				default:
					return true;
			}
		} else {
			switch (slot) {
				case 0:
					if (quickSaveExists) listener.onLoadAndContinue();
					break;
				case 1:
					// Slot 1 flips bit 0 of the layout (0<->1, 2<->3), and draw() shows quad 1
					// only while that bit is clear. If the stored layout is not 0..3, rotation is
					// left as it was but is still saved.
					switch (EmulatorSettings.getTouchMode(context)) {
						case 0:
							rotation = 1;
							break;
						case 1:
							rotation = 0;
							break;
						case 2:
							rotation = 3;
							break;
						case 3:
							rotation = 2;
							break;
					}
					EmulatorSettings.saveTouchMode(context, rotation);
					listener.onTouchModeSelected(rotation);
					break;
				case 2:
					listener.onExitMenu();
					break;
				case 3:
					// Slot 3 flips bit 1 of the layout (0<->2, 1<->3), which pairs with the
					// indicator at quad 2.
					switch (EmulatorSettings.getTouchMode(context)) {
						case 0:
							rotation = 2;
							break;
						case 1:
							rotation = 3;
							break;
						case 2:
							rotation = 0;
							break;
						case 3:
							rotation = 1;
							break;
					}
					EmulatorSettings.saveTouchMode(context, rotation);
					listener.onTouchModeSelected(rotation);
					break;
				case 4:
					listener.onSwitchRenderMode();
					break;
				case 5:
					listener.onSaveAndContinue();
					break;
				case 6:
					listener.onResetPressed();
					break;
				case 7:
					listener.onLayoutChanged();
					break;
				case -1:
					listener.onFastForwardToggled(!EmulatorSettings.fastForward);
					break;
			}
		}
		return true;
	}

	/** Generate the six UV coordinates for a slot of the radial menu.
	 *
	 * Takes an index into the UV table.
	 */
	private static float[] slotUvs(int index) {
		float[] uvs = uvTable[index];
		// Two triangles in the same vertex order as every quad in initialize: top-left,
		// bottom-left, bottom-right, then top-left, bottom-right, top-right. index must be 0..9.
		return new float[]{
				uvs[0], uvs[1],
				uvs[0], uvs[3],
				uvs[2], uvs[3],
				uvs[0], uvs[1],
				uvs[2], uvs[3],
				uvs[2], uvs[1]};
	}

	public void show() {
		// quickSaveExists is rechecked on each opening because the slot file can change while the menu is
		// hidden. Clearing pressedMask keeps buttons held from before from firing release actions.
		quickSaveExists = StateMenu.slotFileExists(8);
		pressedMask = 0;
		activeSlice = -1;
		visible = true;
	}

	public void onAxisMotion(float x, float y) {
		// setSlotPressed is called only when a threshold is crossed, so each crossing gives
		// exactly one press or release edge.
		if ((pressedMask & 0x8000) != 0) {
			if (x >= -0.5f) setSlotPressed(15, false);
		} else {
			if (x < -0.5f) setSlotPressed(15, true);
		}
		if ((pressedMask & 0x2000) != 0) {
			if (x <= 0.5f) setSlotPressed(13, false);
		} else {
			if (x > 0.5f) setSlotPressed(13, true);
		}
		if ((pressedMask & 0x1000) != 0) {
			if (y >= -0.5f) setSlotPressed(12, false);
		} else {
			if (y < -0.5f) setSlotPressed(12, true);
		}
		if ((pressedMask & 0x4000) != 0) {
			if (y <= 0.5f) setSlotPressed(14, false);
		} else {
			if (y > 0.5f) setSlotPressed(14, true);
		}
	}

	/** Overrides the layout used when drawing the indicators. */
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/** Sets or clears a button bit and updates the selection accordingly. */
	public void setSlotPressed(int keyCode, boolean down) {
		int oldPressedMask = pressedMask;

		// Press this button bit
		int shiftNecessary = keyCode & 0x1F;
		// Example: keyCode 15 sets 0x8000. The & 0x1F keeps the shift inside an int's 32 bits.
		if (down) pressedMask |= (1 << shiftNecessary);
		else pressedMask &= ~(1 << shiftNecessary);

		// A combination with no table entry, such as left plus right, or slice 0 without quickSaveExists,
		// leaves activeSlice unchanged.
		if ((pressedMask & slotMask) != 0) {
			for (int i = 0; i < slotMasks.length; i++) {
				if ((pressedMask & slotMask) == slotMasks[i]) {
					// Slice 0 can only be selected when quickSaveExists is set
					if (i == 0 && !quickSaveExists) break;

					activeSlice = i;
					break;
				}
			}
		} else {
			activeSlice = -1;
		}

		// Releasing bit 2 performs the current activeSlice, where -1 means the centre toggle. Only
		// one of these edges is handled per call.
		if ((oldPressedMask & 0x00000004) == 0 && (pressedMask & 0x00000004) != 0) {
			// Check the selected slot
			dispatchSlot(activeSlice, true);
		} else if ((oldPressedMask & 0x00000004) != 0 && (pressedMask & 0x00000004) == 0) {
			// Perform the selected slot
			dispatchSlot(activeSlice, false);
		} else if ((oldPressedMask & 0x00000008) != 0 && (pressedMask & 0x00000008) == 0) {
			// Close on release of bit 3
			listener.dismissMenu();
		}
		else if ((oldPressedMask & 0x00100000) != 0 && (pressedMask & 0x00100000) == 0) {
			// Close on release of bit 20
			listener.dismissMenu();
		}

		// Buttons mirroring the corner regions
		if ((oldPressedMask & 0x00000002) == 0 && (pressedMask & 0x00000002) != 0) {
			// Bottom left
			activeSlice = 8;
			listener.onSelectToggled(true);
		} else if ((oldPressedMask & 0x00000002) != 0 && (pressedMask & 0x00000002) == 0) {
			// Bottom left
			activeSlice = -1;
			listener.onSelectToggled(false);
		}
		if ((oldPressedMask & 0x00000001) == 0 && (pressedMask & 0x00000001) != 0) {
			// Bottom right
			activeSlice = 9;
			listener.onStartToggled(true);
		} else if ((oldPressedMask & 0x00000001) != 0 && (pressedMask & 0x00000001) == 0) {
			// Bottom right
			activeSlice = -1;
			listener.onStartToggled(false);
		}
		if ((oldPressedMask & 0x00000020) == 0 && (pressedMask & 0x00000020) != 0) {
			// Top left
			activeSlice = 10;
		} else if ((oldPressedMask & 0x00000020) != 0 && (pressedMask & 0x00000020) == 0) {
			// Top left
			activeSlice = -1;
			// Top left acts only on release, the same as the touch path.
			listener.onSoundToggled(!EmulatorSettings.soundEnabled);
		}
		if ((oldPressedMask & 0x00000010) == 0 && (pressedMask & 0x00000010) != 0) {
			// Top right
			activeSlice = 11;
			listener.onMicrophoneChanged(true);
		} else if ((oldPressedMask & 0x00000010) != 0 && (pressedMask & 0x00000010) == 0) {
			// Top right
			activeSlice = -1;
			listener.onMicrophoneChanged(false);
		}
	}

	/** Initialize the circle for display.
	 * viewWidth, viewHeight - Dimensions of the viewport
	 */
	public void initialize(Context context, int vertexOffset, int uvOffset, int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		activeSlice = -1;
		visible = false;
		this.context = context;
		pressedMask = 0;

		rotation = EmulatorSettings.getTouchMode(context);

		quickSaveExists = StateMenu.slotFileExists(8);

		// Get metrics of the device
		// We use this to scale the menu based on physical size
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		// Use the shorter side to decide size of menu
		float menuSize;
		// Physical length of the shorter side in millimetres: pixels / dpi * 25.4.
		if (dm.widthPixels > dm.heightPixels)
			menuSize = (dm.heightPixels / dm.ydpi) * 25.4f;
		else
			menuSize = (dm.widthPixels / dm.xdpi) * 25.4f;

		// menuSize becomes the outer radius as a fraction of the view's shorter side. Example: 80
		// mm gives 64 > 60, so 60/80*0.5 = 0.375. 70 mm gives 0.4.
		if (menuSize * 0.8f > 60.0f)
			menuSize = (60.0f / menuSize) * 0.5f;
		else
			menuSize = 0.4f;

		// Place the center with a 10% margin from the bottom
		centerX = viewWidth / 2;
		// Both branches leave a gap of 10% of the shorter side below the circle. Example:
		// 1080x1920 with 0.4 gives scale 0.5625 and realRadius 0.28125, so centerY = 1920 - 540 =
		// 1380. The radius is 432, so the bottom edge is at 1812 and the gap is 108 px.
		if (this.viewWidth < this.viewHeight) {
			scale = (float) this.viewWidth / this.viewHeight;
			float realRadius = scale * menuSize + scale * 0.1f;
			centerY = viewHeight - (int) (realRadius * viewHeight);
		} else {
			scale = (float) this.viewHeight / this.viewWidth;
			float realRadius = 0.1f + menuSize;
			centerY = viewHeight - (int) (realRadius * viewHeight);
		}

		float shortSide = viewWidth > viewHeight ? viewHeight : viewWidth;

		outerArea = new CircleRegion(centerX, centerY, (int) (menuSize * shortSide));
		// These are ring radii as fractions of the outer radius. A release inside the inner circle
		// toggles the centre option, and a release between inner and middle closes the menu.
		middleArea = new CircleRegion(centerX, centerY, (int) (menuSize * shortSide * 0.41015625f));
		innerArea = new CircleRegion(centerX, centerY, (int) (menuSize * shortSide * 0.3046875f));

		// Each corner button sits 0.8359375 radii out along both axes, which is beyond the outer
		// circle, with a radius of 0.1640625.
		bottomLeftArea = new CircleRegion(centerX - (int) (menuSize * shortSide * 0.8359375f),
				centerY + (int) (menuSize * shortSide * 0.8359375f),
				(int) (menuSize * shortSide * 0.1640625f));
		bottomRightArea = new CircleRegion(centerX + (int) (menuSize * shortSide * 0.8359375f),
				centerY + (int) (menuSize * shortSide * 0.8359375f),
				(int) (menuSize * shortSide * 0.1640625f));

		topRightArea = new CircleRegion(centerX + (int) (menuSize * shortSide * 0.8359375f),
				centerY - (int) (menuSize * shortSide * 0.8359375f),
				(int) (menuSize * shortSide * 0.1640625f));
		topLeftArea = new CircleRegion(centerX - (int) (menuSize * shortSide * 0.8359375f),
				centerY - (int) (menuSize * shortSide * 0.8359375f),
				(int) (menuSize * shortSide * 0.1640625f));

		// draw() also uses this as half the viewport side, so the -1..1 quad exactly covers the
		// outer circle.
		iconRadius = (int) (menuSize * shortSide);

		// 14 quads x 6 vertices x 2 floats x 4 bytes = 672. The order of the puts below fixes each
		// quad's index k, and draw() starts quad k at vertex k*6.
		FloatBuffer verts = ByteBuffer.allocateDirect(672).order(ByteOrder.nativeOrder()).asFloatBuffer();
		FloatBuffer uvs = ByteBuffer.allocateDirect(672).order(ByteOrder.nativeOrder()).asFloatBuffer();

		// Add static background first
		verts.put(new float[] {
				-1.0f,  1.0f,
				-1.0f, -1.0f,
				1.0f, -1.0f,
				-1.0f,  1.0f,
				1.0f, -1.0f,
				1.0f,  1.0f});
		uvs.put(slotUvs(slot0));

		// Now the icon "slots"
		verts.put(new float[] {
				-0.6328125f, 0.6328125f,
				-0.6328125f, 0.3828125f,
				-0.3828125f, 0.3828125f,
				-0.6328125f, 0.6328125f,
				-0.3828125f, 0.3828125f,
				-0.3828125f, 0.6328125f});
		uvs.put(slotUvs(slot1));

		verts.put(new float[] {
				0.3828125f, 0.6328125f,
				0.3828125f, 0.3828125f,
				0.6328125f, 0.3828125f,
				0.3828125f, 0.6328125f,
				0.6328125f, 0.3828125f,
				0.6328125f, 0.6328125f});
		uvs.put(slotUvs(slot2));

		verts.put(new float[] {
				-0.96875f, 0.25f,
				-0.96875f, -0.25f,
				-0.46875f, -0.25f,
				-0.96875f, 0.25f,
				-0.46875f, -0.25f,
				-0.46875f, 0.25f});
		uvs.put(slotUvs(slot3));

		verts.put(new float[] {
				-0.96875f, 0.25f,
				-0.96875f, -0.25f,
				-0.46875f, -0.25f,
				-0.96875f, 0.25f,
				-0.46875f, -0.25f,
				-0.46875f, 0.25f});
		uvs.put(slotUvs(slot4));

		verts.put(new float[] {
				-0.96875f, 0.96875f,
				-0.96875f, 0.6953125f,
				-0.6953125f, 0.6953125f,
				-0.96875f, 0.96875f,
				-0.6953125f, 0.6953125f,
				-0.6953125f, 0.96875f});
		uvs.put(slotUvs(slot5));

		verts.put(new float[] {
				-0.25f, 0.125f,
				-0.25f, -0.125f,
				0.25f,  -0.125f,
				-0.25f, 0.125f,
				0.25f,  -0.125f,
				0.25f,  0.125f});
		uvs.put(slotUvs(slot6));

		verts.put(new float[] {
				-0.25f, 0.125f,
				-0.25f, -0.125f,
				0.25f,  -0.125f,
				-0.25f, 0.125f,
				0.25f,  -0.125f,
				0.25f,  0.125f});
		uvs.put(slotUvs(slot7));

		verts.put(new float[] {
				-0.28346458f, 0.28346458f,
				-0.28346458f, -0.28346458f,
				0.28346458f, -0.28346458f,
				-0.28346458f, 0.28346458f,
				0.28346458f, -0.28346458f,
				0.28346458f, 0.28346458f});
		uvs.put(slotUvs(slot8));

		// Quad 9 is the full-size slice highlight that draw() rotates by 45 degrees per slice.
		// Quad 8 is drawn when nothing is selected.
		verts.put(new float[] {
				-1.0f,  1.0f,
				-1.0f, -1.0f,
				1.0f, -1.0f,
				-1.0f,  1.0f,
				1.0f, -1.0f,
				1.0f,  1.0f});
		uvs.put(slotUvs(slot9));

		// Corner indicators
		verts.put(new float[] {
				-0.96875f, -0.6953125f,
				-0.96875f, -0.96875f,
				-0.6953125f, -0.96875f,
				-0.96875f, -0.6953125f,
				-0.6953125f, -0.96875f,
				-0.6953125f, -0.6953125f});
		// Quads 10 to 13 are drawn for activeSlice 8 to 11.
		uvs.put(slotUvs(slot8));

		verts.put(new float[] {
				0.6953125f, -0.6953125f,
				0.6953125f, -0.96875f,
				0.96875f, -0.96875f,
				0.6953125f, -0.6953125f,
				0.96875f, -0.96875f,
				0.96875f, -0.6953125f});
		uvs.put(slotUvs(slot8));

		verts.put(new float[] {
				-0.96875f, 0.96875f,
				-0.96875f, 0.6953125f,
				-0.6953125f, 0.6953125f,
				-0.96875f, 0.96875f,
				-0.6953125f, 0.6953125f,
				-0.6953125f, 0.96875f});
		uvs.put(slotUvs(slot8));

		verts.put(new float[] {
				0.6953125f, 0.96875f,
				0.6953125f, 0.6953125f,
				0.96875f, 0.6953125f,
				0.6953125f, 0.96875f,
				0.96875f, 0.6953125f,
				0.96875f, 0.96875f});
		uvs.put(slotUvs(slot8));

		((Buffer) verts).flip();
		((Buffer) uvs).flip();

		// Upload it all
		GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, vertexOffset, 672, verts);
		GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, uvOffset, 672, uvs);

		int[] tex = new int[2];
		GLES20.glGenTextures(2, tex, 0);

		radialTexture = tex[0];
		iconTexture = tex[1];

		if(EmulatorSettings.useLowResTextures) {
			EmuUtils.loadTextureFromResource(context, R.raw.radial_menu_low, radialTexture);
			EmuUtils.loadTextureFromResource(context, R.raw.radial_menu_icons_low, iconTexture);
		} else {
			EmuUtils.loadTextureFromResource(context, R.raw.radial_menu, radialTexture);
			EmuUtils.loadTextureFromResource(context, R.raw.radial_menu_icons, iconTexture);
		}
	}

	/**
	 * Draw the menu.
	 *
	 * Does nothing while the menu is hidden.
	 */
	public void draw(float[] mvpMat, int mvpLoc, int alphaLoc, int vertexOffset) {
		if (!visible) return;

		// The GL viewport origin is bottom-left, so centerY is flipped. viewWidth / 2 equals
		// centerX.
		GLES20.glEnable(GLES20.GL_BLEND);

		// Viewport the circle directly where we want it and scale it
		GLES20.glViewport(viewWidth / 2 - iconRadius, viewHeight - centerY - iconRadius, iconRadius * 2, iconRadius * 2);

		// Render the highlight
		GLES20.glUniform1f(alphaLoc, 1.0f);
		Matrix.setIdentityM(mvpMat, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iconTexture);
		// The highlight is drawn before the background, with blending on.
		if (activeSlice < 0) {
			// Nothing selected
			GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpMat, 0);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 8 * 6 + vertexOffset, 6);
		} else if (activeSlice < 8) {
			// Rotate the slice highlight
			Matrix.rotateM(mvpMat, 0, activeSlice * 45f, 0.0f, 0.0f, 1.0f);
			GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpMat, 0);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 9 * 6 + vertexOffset, 6);
		} else {
			GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpMat, 0);
			switch (activeSlice) {
				case 8:
					GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 10 * 6 + vertexOffset, 6);
					break;
				case 9:
					GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 11 * 6 + vertexOffset, 6);
					break;
				case 10:
					GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 12 * 6 + vertexOffset, 6);
					break;
				case 11:
					GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 13 * 6 + vertexOffset, 6);
					break;
				default:
					break;
			}
		}

		Matrix.setIdentityM(mvpMat, 0);
		GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpMat, 0);

		// Background
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, radialTexture);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0 * 6 + vertexOffset, 6);

		// Render each sub-icon
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iconTexture);

		// Center icon depends on the center option
		if (EmulatorSettings.fastForward) GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 7 * 6 + vertexOffset, 6);
		else GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 6 * 6 + vertexOffset, 6);

		// Layout indicators
		if (rotation == 0 || rotation == 2)
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 1 * 6 + vertexOffset, 6);

		// Quad 1 shows while bit 0 of rotation is clear, and quad 2 while bit 1 is clear.
		if (rotation == 0 || rotation == 1)
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 2 * 6 + vertexOffset, 6);

		if (EmulatorSettings.soundEnabled)
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 5 * 6 + vertexOffset, 6);

		// Icon for the left slice depends on quickSaveExists
		if (quickSaveExists) {
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 3 * 6 + vertexOffset, 6);
		} else {
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 4 * 6 + vertexOffset, 6);
		}

		// The view could change after drawing, just reset it
		GLES20.glUniform1f(alphaLoc, 1.0f);
		GLES20.glDisable(GLES20.GL_BLEND);
		// Restores the full viewport for the rest of the frame.
		GLES20.glViewport(0, 0, viewWidth, viewHeight);
	}

	/** Lets the menu react to touches. Always returns false. */
	public boolean onTouch(TouchEvent event) {
		if (!visible) return false;

		// event.action selects the phase, 0 for press and 2 or 3 for release. Any other value does
		// nothing.
		switch (event.action) {
			// Press, highlight
			case 0:
				if (outerArea.contains(event.x, event.y)) {
					// A press in the outer ring highlights a slice. A press in the middle ring
					// outside the inner circle changes nothing.
					if (!middleArea.contains(event.x, event.y)) {
						int slice = sectorAt(event.x, event.y);
						if(dispatchSlot(slice, true)) activeSlice = slice;
					} else {
						if (innerArea.contains(event.x, event.y)) { // Deselect
							activeSlice = -1;
						}
					}
				} else {
					// Corner highlights
					if(bottomLeftArea.contains(event.x, event.y)) {
						activeSlice = 8;
						listener.onSelectToggled(true);
					} else if(bottomRightArea.contains(event.x, event.y)) {
						activeSlice = 9;
						listener.onStartToggled(true);
					} else if(topLeftArea.contains(event.x, event.y)) {
						activeSlice = 10;
					} else if(topRightArea.contains(event.x, event.y)) {
						activeSlice = 11;
						listener.onMicrophoneChanged(true);
					}
				}
				break;
			// Release, perform the action
			case 2:
			case 3:
				// A corner held since the press is let go wherever the finger lifts.
				if (activeSlice == 8 && !bottomLeftArea.contains(event.x, event.y)) listener.onSelectToggled(false);
				if (activeSlice == 9 && !bottomRightArea.contains(event.x, event.y)) listener.onStartToggled(false);
				if (activeSlice == 11 && !topRightArea.contains(event.x, event.y)) listener.onMicrophoneChanged(false);
				if (outerArea.contains(event.x, event.y)) {
					if (middleArea.contains(event.x, event.y)) {
						if (innerArea.contains(event.x, event.y)) {
							dispatchSlot(-1, false);
						} else {
							listener.dismissMenu();
						}
					} else {
						int slice = sectorAt(event.x, event.y);

						// A release acts only on the slice that was pressed. Releasing over a
						// different slice cancels.
						if (slice == activeSlice) {
							dispatchSlot(slice, false);
						} // Otherwise, cancelled
					}
				} else {
					// Corner buttons
					if(bottomLeftArea.contains(event.x, event.y)) {
						listener.onSelectToggled(false);
					} else if(bottomRightArea.contains(event.x, event.y)) {
						listener.onStartToggled(false);
					} else if(topLeftArea.contains(event.x, event.y)) {
						listener.onSoundToggled(!EmulatorSettings.soundEnabled);
					} else if(topRightArea.contains(event.x, event.y)) {
						listener.onMicrophoneChanged(false);
					}

					// Any release outside the outer circle closes the menu, after its corner
					// action if there is one.
					listener.dismissMenu();
				}

				activeSlice = -1;
				break;
		}

		return false;
	}

	/** Immediately hides the menu, discarding pending actions. */
	public void hide() {
		// Clearing the mask stops later release edges from firing actions.
		pressedMask = 0;
		visible = false;
	}

	/* Special hardcode inputs */

	public void onSecondaryAxisMotion(float x, float y) {
		// x >= 0.5 holds bit 5 (top-left) and y >= 0.5 holds bit 4 (top-right). The actions run on
		// the edges in setSlotPressed.
		if ((pressedMask & 0x20) != 0) {
			if (x < 0.5f) setSlotPressed(5, false);
		} else {
			if (x >= 0.5f) setSlotPressed(5, true);
		}
		if ((pressedMask & 0x10) != 0) {
			if (y < 0.5f) setSlotPressed(4, false);
		} else {
			if (y >= 0.5f) setSlotPressed(4, true);
		}
	}
}
