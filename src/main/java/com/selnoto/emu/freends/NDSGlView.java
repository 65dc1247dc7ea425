/*
 * Hosts the emulator's OpenGL ES 2.0 surface and turns screen touches, on-screen controls and a
 * polled gamepad into button codes and commands for the native core in NLoadJNI. Touches enter
 * through handleMotionEvent and gamepad state through pollController. Both go to the radial menu
 * while menuOpen is set, to the virtual controller otherwise, and to the NLoadJNI lock call while
 * nativeLocked is set. The menu callbacks change the shared EmulatorSettings, push packed flags to
 * the core, switch screen layouts on the renderer and close the menu. Other classes read and write
 * the view's counters and flags through static accessors that take the view. setActivity must run
 * before any callback that uses the activity, such as quick save, quick load or exit.
 */
package com.selnoto.emu.freends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.widget.Toast;

import com.bda.controller.Controller;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.ui.EmuUtils;
import com.selnoto.emu.freends.ui.StateMenu;
import com.selnoto.emu.freends.ui.keymap.ControllerCallback;
import com.selnoto.emu.freends.ui.keymap.TouchEvent;
import com.selnoto.emu.freends.ui.keymap.VirtualController;
import com.selnoto.emu.freends.ui.radialmenu.CombinationButtonListener;
import com.selnoto.emu.freends.ui.radialmenu.RadialMenu;
import com.selnoto.free.dsemulator.R;
import com.selnoto.main.MainActivity;

/**
 * Routes input three ways: to the native core when locked, to the radial menu when open, and to
 * the virtual controller otherwise. It also receives the controller and menu callbacks.
 */
public class NDSGlView extends GLSurfaceView implements ControllerCallback, CombinationButtonListener {
   private VirtualController touchInput;
   private RadialMenu buttonInput;
   /**
    * Copied from EmulatorSettings.disableMapped on each poll while the gamepad reports state 1 as
    * 1; it is read only through isUseAltInput.
    */
   private boolean useAltInput;
   private NDSEmuActivity activity;
   private NdsRenderer renderer;
   /**
    * True only when the gamepad library returned an instance and its init() succeeded. release()
    * clears it.
    */
   private boolean controllerReady;
   private boolean nativeLocked;
   /**
    * Set by enterMenu and cleared by dismissMenu, onPause and onResume. It decides whether
    * touches, sticks and buttons go to the radial menu or to the virtual controller.
    */
   private boolean menuOpen;
   /**
    * Set whenever the menu opens or closes, so that the overlay gets repainted. It is cleared from
    * outside through setNeedsRedraw.
    */
   private boolean needsRedraw;
   private boolean orientationEnabled;
   private boolean paused;
   /**
    * Key bitmask last pushed by the virtual controller through onInputChanged, read through
    * keysOf.
    */
   private int keys;
   private int touchPoint;
   private int touchCount;
   private long pendingTime;
   private float fps;
   private long frameCount;
   private long lastTime;
   private int displayRotation;
   private int rotationDegrees;
   private int rotationState;
   private int screenLayoutValue;
   private float texUpdateTime;
   private OrientationEventListener orientationListener;
   private PadState padState;
   /**
    * A single TouchEvent that is reused for every pointer. Callees must read it during the onTouch
    * call and not keep it, because the next pointer overwrites it.
    */
   private TouchEvent touchEvent = new TouchEvent();
   Resources resources = this.getResources();
   /**
    * 57dp in pixels (114px at density 2.0).
    * Every touch Y is shifted up by it before dispatch.
    */
   float touchYOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57.0F, this.resources.getDisplayMetrics());
   private Controller gamepadController;
   
   private Context context;
   /**
    * Static, so every view instance shares one auto-fire mask. onAutoFireChanged sets it and
    * resetInput clears it to 0.
    */
   private static int autoFireMask = 0;

   /**
    * Both constructors record the context, publish it to MainActivity and run the same two init
    * steps. The controller is set up first, then the view.
    */
   public NDSGlView(Context context) {
      super(context);
      this.context = context;
	  MainActivity.glViewContext = context;
      this.initController(context);
      this.initView();
   }

   public NDSGlView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
	  MainActivity.glViewContext = context;
      this.initController(context);
      this.initView();
   }

   // Package-level accessors for the view's state.
   static float setFps(NDSGlView view, float value) {
      // Each of these setters returns the value it stored, so a call can be used inside an
      // expression.
      view.fps = value;
      return value;
   }

   static int setRotationDegrees(NDSGlView view, int value) {
      view.rotationDegrees = value;
      return value;
   }

   static long setLastTime(NDSGlView view, long value) {
      view.lastTime = value;
      return value;
   }

   static Context contextOf(NDSGlView view) {
      return view.context;
   }

   static Context setContext(NDSGlView view, Context value) {
      view.context = value;
      return value;
   }

   static boolean setNativeLocked(NDSGlView view, boolean value) {
      view.nativeLocked = value;
      return value;
   }

   static float setTexUpdateTime(NDSGlView view, float value) {
      view.texUpdateTime = value;
      return value;
   }

   static int setRotationState(NDSGlView view, int value) {
      view.rotationState = value;
      return value;
   }

   static long setFrameCount(NDSGlView view, long value) {
      view.frameCount = value;
      return value;
   }

   static NDSEmuActivity activityOf(NDSGlView view) {
      return view.activity;
   }

   static boolean setOrientationEnabled(NDSGlView view, boolean value) {
      view.orientationEnabled = value;
      return value;
   }

   static int setScreenLayoutValue(NDSGlView view, int value) {
      view.screenLayoutValue = value;
      return value;
   }

   /**
    * Post-increment: returns the count before adding one. For example, a frameCount of 5 returns 5
    * and leaves 6.
    */
   static long incrementFrameCount(NDSGlView view) {
      long previous = view.frameCount;
      view.frameCount = 1L + previous;
      return previous;
   }

   static long setPendingTime(NDSGlView view, long value) {
      view.pendingTime = value;
      return value;
   }

   static boolean setNeedsRedraw(NDSGlView view, boolean value) {
      view.needsRedraw = value;
      return value;
   }

   static boolean isMenuOpen(NDSGlView view) {
      return view.menuOpen;
   }

   static VirtualController touchInputOf(NDSGlView view) {
      return view.touchInput;
   }

   static boolean isControllerReady(NDSGlView view) {
      return view.controllerReady;
   }

   static Controller gamepadControllerOf(NDSGlView view) {
      return view.gamepadController;
   }

   static int keysOf(NDSGlView view) {
      return view.keys;
   }

   static int touchPointOf(NDSGlView view) {
      return view.touchPoint;
   }

   static boolean isOrientationEnabled(NDSGlView view) {
      return view.orientationEnabled;
   }

   static OrientationEventListener orientationListenerOf(NDSGlView view) {
      return view.orientationListener;
   }

   static int displayRotationOf(NDSGlView view) {
      return view.displayRotation;
   }

   static int rotationDegreesOf(NDSGlView view) {
      return view.rotationDegrees;
   }

   static boolean isNativeLocked(NDSGlView view) {
      return view.nativeLocked;
   }

   static boolean isUseAltInput(NDSGlView view) {
      return view.useAltInput;
   }

   static long frameCountOf(NDSGlView view) {
      return view.frameCount;
   }

   static RadialMenu buttonInputOf(NDSGlView view) {
      return view.buttonInput;
   }

   static boolean needsRedrawOf(NDSGlView view) {
      return view.needsRedraw;
   }

   /**
    * Static because autoFireMask is shared by all views and is not tied to an instance.
    */
   static int getAutoFireMask() {
      return autoFireMask;
   }

   static int rotationStateOf(NDSGlView view) {
      return view.rotationState;
   }

   static int screenLayoutValueOf(NDSGlView view) {
      return view.screenLayoutValue;
   }

   /**
    * padState starts with every button false and both stick values 0, whether or not a gamepad is
    * found. When getInstance returns null, controllerReady stays false and pollController does
    * nothing.
    */
   private void initController(Context context) {
      this.padState = new PadState(this, null);
      this.controllerReady = false;
      this.touchCount = 0;
      this.gamepadController = null;
      this.gamepadController = Controller.getInstance(context);
      this.useAltInput = false;
      if (this.gamepadController != null) {
         // controllerReady takes whatever init() reports, so a controller object can exist while
         // controllerReady is false.
         this.controllerReady = this.gamepadController.init();
         this.padState.stickX = 0.0F;
         this.padState.stickY = 0.0F;
         this.padState.buttonB = false;
         this.padState.buttonA = false;
         this.padState.down = false;
         this.padState.left = false;
         this.padState.right = false;
         this.padState.up = false;
         this.padState.rightShoulder = false;
         this.padState.leftTrigger = false;
         this.padState.leftThumb = false;
         this.padState.altLeftShoulder = false;
         this.padState.altRightShoulder = false;
         this.padState.rightTrigger = false;
         this.padState.select = false;
         this.padState.start = false;
         this.padState.leftShoulder = false;
         this.padState.buttonY = false;
         this.padState.buttonX = false;
         this.padState.comboUsed = false;
      }

      EmuUtils.logDebug("Moga installed: " + this.controllerReady);
   }

   /**
    * GLSurfaceView requires the context version and the config chooser to be set before
    * setRenderer. Swapping their order with setRenderer would throw.
    */
   private void initView() {
      this.setEGLContextClientVersion(2);
      // Requests an RGB 5-6-5 surface with no alpha, depth or stencil bits.
      this.setEGLConfigChooser(5, 6, 5, 0, 0, 0);
      this.touchInput = new VirtualController(this);
      this.buttonInput = new RadialMenu(this);
      this.renderer = new NdsRenderer(this);
      this.setRenderer(this.renderer);
      // Frames are drawn continuously, without requestRender calls.
      this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
      // The screen stays on while the view is shown, and touch-mode focus lets the view take key
      // input without a prior trackball or key press.
      this.setKeepScreenOn(true);
      this.setFocusableInTouchMode(true);
      this.keys = 0;
      this.touchPoint = 0;
      this.nativeLocked = false;
      this.menuOpen = false;
      this.needsRedraw = false;
      this.paused = false;
      // The listener is only created here. onResume enables it and sets orientationEnabled.
      this.orientationListener = new OrientationListener(this, this.context, SensorManager.SENSOR_DELAY_GAME);
   }

   /**
    * Closes the menu state without switching the renderer program and without calling NLoadJNI,
    * unlike dismissMenu, and it runs even when the menu is already closed.
    */
   private void resetMenuState() {
      this.buttonInput.hide();
      this.touchInput.handleMenuKey(false);
      this.menuOpen = false;
      this.needsRedraw = true;
   }

   public void requestRenderRefresh() {
      // Delegates entirely to the renderer's onPause. Nothing on the view itself changes.
      this.renderer.onPause();
   }

   /**
    * One gamepad axis pair, handled with the same menu-or-controller routing as touches. The menu
    * treats it as its secondary axis, and the controller treats it as the shoulder input.
    */
   public void onStickMove(float x, float y) {
      if (this.menuOpen) {
         this.buttonInput.onSecondaryAxisMotion(x, y);
      } else {
         this.touchInput.updateShoulder(x, y);
      }

   }

   /**
    * With the menu open, only the first stick pair drives menu selection and x2 and y2 are
    * dropped. Otherwise all four values go to the virtual d-pad.
    */
   public void onAnalogMove(float x1, float y1, float x2, float y2) {
      if (this.menuOpen) {
         this.buttonInput.onAxisMotion(x1, y1);
      } else {
         this.touchInput.updateDpad(x1, y1, x2, y2);
      }

   }

   @Override
   public void onAutoFireChanged(int mask) {
      autoFireMask = mask;
   }

   @Override
   public void onInputChanged(int keys, int touchPoint) {
      // Stores the virtual controller's latest key bitmask and touch point for other classes to
      // read. Nothing here forwards them.
      this.keys = keys;
      this.touchPoint = touchPoint;
   }

   /**
    * Receives every code that pollController emits. While locked, only the release of code 2 (the
    * A button in pollController) reaches the native call, and every other code and every press is
    * dropped.
    */
   public void onButtonChanged(int keyCode, boolean pressed) {
      if (this.nativeLocked) {
         if (!pressed && keyCode == 2) {
            NLoadJNI.zsaeyymnxwjzqu(false);
         }
      } else if (this.menuOpen) {
         this.buttonInput.setSlotPressed(keyCode, pressed);
      } else {
         this.touchInput.setButton(keyCode, pressed);
      }

   }

   @Override
   public void setFastForward(boolean isEnabled) {
      // In toggle mode only the press flips fast-forward and the release is ignored, so press,
      // release, press turns it on then off. In hold mode the state follows the button directly.
      if (EmulatorSettings.fastForwardToggle) {
         if (isEnabled) {
            EmulatorSettings.fastForward = !EmulatorSettings.fastForward;
         }
      } else {
         EmulatorSettings.fastForward = isEnabled;
      }

      // The full packed settings are sent after each change, even when toggle mode ignored a
      // release.
      NLoadJNI.qadvctsmmwh(EmulatorSettings.packFlags());
   }

   /**
    * touchEvent is one reused TouchEvent: action holds the phase (0 down, 1 move, 2
    * pointer up, 3 up), then the pointer id, the X and the shifted Y.
    */
   public boolean handleMotionEvent(MotionEvent motionEvent) {
      // While locked, any touch phase makes the same native call as releasing the A button, and
      // the event's coordinates are ignored.
      if (this.nativeLocked) {
         NLoadJNI.zsaeyymnxwjzqu(false);
      } else {
         try {
            switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
               this.touchEvent.action = 0;
               this.touchEvent.pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
               this.touchEvent.x = (int)motionEvent.getX(motionEvent.getActionIndex());
               // The offset is truncated to an int before subtracting. For example, 114.0 px turns
               // a touch at y=300 into y=186, and a touch near the top edge can give a negative Y.
               this.touchEvent.y = (int)motionEvent.getY(motionEvent.getActionIndex()) - (int)this.touchYOffset;
               if (!this.menuOpen) {
                  // Haptic feedback runs only when the virtual controller reports that the touch
                  // hit something and the setting is on. The flag overrides the system-wide haptic
                  // preference.
                  if (this.touchInput.onTouch(this.touchEvent) && EmulatorSettings.hapticFeedback) {
                     this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                  }
               } else {
                  this.buttonInput.onTouch(this.touchEvent);
               }
               break;
            // A release gives no haptic feedback, whether it is the last finger (ACTION_UP) or one
            // finger of several (ACTION_POINTER_UP).
            case MotionEvent.ACTION_UP:
               this.touchEvent.action = 3;
               this.touchEvent.pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
               this.touchEvent.x = (int)motionEvent.getX(motionEvent.getActionIndex());
               this.touchEvent.y = (int)motionEvent.getY(motionEvent.getActionIndex()) - (int)this.touchYOffset;
               if (!this.menuOpen) {
                  this.touchInput.onTouch(this.touchEvent);
               } else {
                  this.buttonInput.onTouch(this.touchEvent);
               }
               break;
            case MotionEvent.ACTION_MOVE:
               this.touchEvent.action = 1;

               // A move event carries every active pointer, so each one is sent as its own
               // action-1 event, again with its Y shifted by the offset.
               for(int i = 0; i < motionEvent.getPointerCount(); ++i) {
                  this.touchEvent.pointerId = motionEvent.getPointerId(i);
                  this.touchEvent.x = (int)motionEvent.getX(i);
                  this.touchEvent.y = (int)motionEvent.getY(i) - (int)this.touchYOffset;
                  if (this.menuOpen) {
                     this.buttonInput.onTouch(this.touchEvent);
                  } else if (this.touchInput.onTouch(this.touchEvent) && EmulatorSettings.hapticFeedback) {
                     this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                  }
               }
               break;
            // ACTION_POINTER_UP is the last case, so the missing break changes nothing.
            case MotionEvent.ACTION_POINTER_UP:
               this.touchEvent.action = 2;
               this.touchEvent.pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
               this.touchEvent.x = (int)motionEvent.getX(motionEvent.getActionIndex());
               this.touchEvent.y = (int)motionEvent.getY(motionEvent.getActionIndex()) - (int)this.touchYOffset;
               if (!this.menuOpen) {
                  this.touchInput.onTouch(this.touchEvent);
               } else {
                  this.buttonInput.onTouch(this.touchEvent);
               }
            }
         } catch (Exception ignored) {
         }
      }

      // Always returns false, whatever the outcome, so the event is never reported as consumed.
      return false;
   }

   public void resetInput() {
      // Clears the shared auto-fire mask and the controller's toggled buttons together. Any toggle
      // still held is released.
      autoFireMask = 0;
      this.touchInput.setToggleState(0);
   }

   @Override
   public void onTouchModeSelected(int touchMode) {
      // The new touch layout takes effect before the menu closes, which also restores normal
      // rendering.
      this.touchInput.setLayoutMode(touchMode);
      this.dismissMenu();
   }

   @Override
   public void onFastForwardToggled(boolean isEnabled) {
      this.dismissMenu();
      // Unlike setFastForward, this sets the value directly and does not honour the toggle
      // setting.
      EmulatorSettings.fastForward = isEnabled;
      NLoadJNI.qadvctsmmwh(EmulatorSettings.packFlags());
   }

   public void release() {
      // Calls exit() on the gamepad library and marks it not ready. gamepadController keeps its
      // reference, so pollController keeps trying to poll it.
      if (this.gamepadController != null) {
         this.gamepadController.exit();
         this.controllerReady = false;
      }

   }

   @Override
   public void onSoundToggled(boolean isEnabled) {
      // The sound flag is packed together with the other settings and sent to the core in one
      // call.
      EmulatorSettings.soundEnabled = isEnabled;
      NLoadJNI.qadvctsmmwh(EmulatorSettings.packFlags());
      this.dismissMenu();
   }

   /**
    * Runs only while the controller reports state 1 as 1. A key counts as pressed when getKeyCode
    * returns ACTION_DOWN. Each button is compared with its value from the previous poll in padState.
    * onButtonChanged fires only on a change, and padState is overwritten only after all
    * comparisons.
    */
   public void pollController() {
      // Polling depends on the library's state query, not on controllerReady, so an instance that
      // failed init is still polled.
      if (this.gamepadController != null && this.gamepadController.getState(1) == 1) {
         this.useAltInput = EmulatorSettings.disableMapped;
         boolean bButton = this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_B) == KeyEvent.ACTION_DOWN;
         boolean aButton = this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_A) == KeyEvent.ACTION_DOWN;
         boolean yButton = this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_Y) == KeyEvent.ACTION_DOWN;
         boolean xButton = this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_X) == KeyEvent.ACTION_DOWN;
         boolean startPressed = this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_START) == KeyEvent.ACTION_DOWN;
         boolean selectPressed = this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT) == KeyEvent.ACTION_DOWN;
         // The left stick (X and Y) becomes d-pad directions, and the right stick (Z and RZ)
         // drives the touch stick when analog touch is on.
         float x1 = this.gamepadController.getAxisValue(MotionEvent.AXIS_X);
         float y1 = this.gamepadController.getAxisValue(MotionEvent.AXIS_Y);
         float x2 = this.gamepadController.getAxisValue(MotionEvent.AXIS_Z);
         float y2 = this.gamepadController.getAxisValue(MotionEvent.AXIS_RZ);
         boolean yPressed;
         boolean xPressed;
         boolean bPressed;
         boolean aPressed;
         // State 4 selects the extended layout. Here the right thumb key works as a modifier that
         // moves L1/R1 from codes 16/17 to codes 19/18.
         if (this.gamepadController.getState(4) == 1) {
            // In the extended layout the triggers and the left thumb click send their own codes
            // (5, 4 and 20). Select is sent as-is, and A never comes from this branch.
            yPressed = this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_L2) == KeyEvent.ACTION_DOWN;
            xPressed = this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_R2) == KeyEvent.ACTION_DOWN;
            bPressed = this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_THUMBL) == KeyEvent.ACTION_DOWN;
            aPressed = false;
            boolean begKey = false;
            boolean selKey = false;
            boolean leftShoulder = false;
            boolean rightShoulder = false;
            if (this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_THUMBR) == KeyEvent.ACTION_DOWN) {
               if (this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_L1) == KeyEvent.ACTION_DOWN) {
                  selKey = true;
               }

               if (this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_R1) == KeyEvent.ACTION_DOWN) {
                  begKey = true;
               }
            } else {
               if (this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_L1) == KeyEvent.ACTION_DOWN) {
                  leftShoulder = true;
               }

               if (this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_R1) == KeyEvent.ACTION_DOWN) {
                  rightShoulder = true;
               }
            }

            boolean lFlag = false;
            boolean rFlag = false;
            // Stick beyond ±0.5 decides the direction (x1 = -0.6 gives left). Inside the dead
            // zone, for example -0.4, the d-pad left/right keys decide instead.
            if (x1 <= -0.5F) {
               lFlag = true;
            } else if (x1 >= 0.5F) {
               rFlag = true;
            } else {
               if (this.gamepadController.getKeyCode(KeyEvent.KEYCODE_DPAD_LEFT) == KeyEvent.ACTION_DOWN) {
                  lFlag = true;
               }

               if (this.gamepadController.getKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT) == KeyEvent.ACTION_DOWN) {
                  rFlag = true;
               }
            }

            boolean upFlag = false;
            boolean downFlag = false;
            if (y1 <= -0.5F) {
               upFlag = true;
            } else if (y1 >= 0.5F) {
               downFlag = true;
            } else {
               if (this.gamepadController.getKeyCode(KeyEvent.KEYCODE_DPAD_UP) == KeyEvent.ACTION_DOWN) {
                  upFlag = true;
               }

               if (this.gamepadController.getKeyCode(KeyEvent.KEYCODE_DPAD_DOWN) == KeyEvent.ACTION_DOWN) {
                  downFlag = true;
               }
            }

            // Each code is sent only when the value differs from the previous poll. A held button
            // therefore gives one press, and releasing it gives one release.
            if (this.padState.select != selectPressed) {
               this.onButtonChanged(7, selectPressed);
            }

            if (this.padState.leftTrigger != yPressed) {
               this.onButtonChanged(5, yPressed);
            }

            if (this.padState.rightTrigger != xPressed) {
               this.onButtonChanged(4, xPressed);
            }

            if (this.padState.leftThumb != bPressed) {
               this.onButtonChanged(20, bPressed);
            }

            if (this.padState.leftShoulder != leftShoulder) {
               this.onButtonChanged(16, leftShoulder);
            }

            if (this.padState.rightShoulder != rightShoulder) {
               this.onButtonChanged(17, rightShoulder);
            }

            // Releasing the right thumb while L1 is held sends a release of 19 and a press of 16
            // in the same poll, because each code is tracked separately.
            if (this.padState.altLeftShoulder != selKey) {
               this.onButtonChanged(19, selKey);
            }

            if (this.padState.altRightShoulder != begKey) {
               this.onButtonChanged(18, begKey);
            }

            if (this.padState.buttonY != yButton) {
               this.onButtonChanged(0, yButton);
            }

            if (this.padState.buttonX != xButton) {
               this.onButtonChanged(1, xButton);
            }

            // padState is updated only after all comparisons. Updating it earlier would hide the
            // change from the checks that follow.
            this.padState.leftTrigger = yPressed;
            this.padState.rightTrigger = xPressed;
            this.padState.rightShoulder = rightShoulder;
            this.padState.leftThumb = bPressed;
            this.padState.altLeftShoulder = selKey;
            this.padState.altRightShoulder = begKey;
            this.padState.leftShoulder = leftShoulder;
            // The button locals are reused as direction flags from here on: aPressed is left,
            // bPressed is right, xPressed is up and yPressed is down, and the shared checks below
            // read them with that meaning.
            aPressed = lFlag;
            bPressed = rFlag;
            xPressed = upFlag;
            yPressed = downFlag;
         } else {
            // The standard layout uses L1/R1 as the shoulder codes 5/4 and takes directions from
            // the stick only. The d-pad keys are not read in this branch.
            yPressed = this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_L1) == KeyEvent.ACTION_DOWN;
            xPressed = this.gamepadController.getKeyCode(KeyEvent.KEYCODE_BUTTON_R1) == KeyEvent.ACTION_DOWN;
            boolean lFlag = false;
            boolean rFlag = false;
            if (x1 <= -0.5F) {
               lFlag = true;
            } else if (x1 >= 0.5F) {
               rFlag = true;
            }

            boolean upFlag = false;
            boolean downFlag = false;
            if (y1 <= -0.5F) {
               upFlag = true;
            } else if (y1 >= 0.5F) {
               downFlag = true;
            }

            // While Select is held, the four face and shoulder keys send alternate codes 19, 18,
            // 16 and 17. comboUsed records that it served as a modifier.
            if (selectPressed) {
               // The comparisons still use the same padState fields as unmodified presses. A
               // button held before Select was pressed therefore sends no alternate press until it
               // changes again.
               if (this.padState.leftTrigger != yPressed) {
                  this.onButtonChanged(19, yPressed);
               }

               if (this.padState.rightTrigger != xPressed) {
                  this.onButtonChanged(18, xPressed);
               }

               if (this.padState.buttonY != yButton) {
                  this.onButtonChanged(16, yButton);
               }

               if (this.padState.buttonX != xButton) {
                  this.onButtonChanged(17, xButton);
               }

               if (yPressed || xPressed || yButton || xButton) {
                  this.padState.comboUsed = true;
               }
            } else {
               // On the poll where Select is released, padState.select still holds the previous
               // press. A tap of 109 with no combo therefore opens the menu, while a release after
               // a combo does not.
               if (!this.padState.comboUsed) {
                  if (this.padState.leftTrigger != yPressed) {
                     this.onButtonChanged(5, yPressed);
                  }

                  if (this.padState.rightTrigger != xPressed) {
                     this.onButtonChanged(4, xPressed);
                  }

                  if (this.padState.buttonY != yButton) {
                     this.onButtonChanged(0, yButton);
                  }

                  if (this.padState.buttonX != xButton) {
                     this.onButtonChanged(1, xButton);
                  }

                  if (this.padState.select) {
                     this.enterMenu();
                  }
               }

               // Cleared on every poll where Select is up, so the combo suppression lasts one release
               // only.
               this.padState.comboUsed = false;
            }

            // Stored whether or not Select was held, so switching between the combo and plain
            // paths never repeats an edge.
            this.padState.leftTrigger = yPressed;
            this.padState.rightTrigger = xPressed;
            aPressed = lFlag;
            bPressed = rFlag;
            xPressed = upFlag;
            yPressed = downFlag;
         }

         // These codes are common to both layouts. A is code 2, the same code that onButtonChanged
         // watches while the core is locked.
         if (this.padState.buttonB != bButton) {
            this.onButtonChanged(3, bButton);
         }

         if (this.padState.buttonA != aButton) {
            this.onButtonChanged(2, aButton);
         }

         if (this.padState.start != startPressed) {
            this.onButtonChanged(6, startPressed);
         }

         if (this.padState.left != aPressed) {
            this.onButtonChanged(15, aPressed);
         }

         if (this.padState.right != bPressed) {
            this.onButtonChanged(13, bPressed);
         }

         if (this.padState.up != xPressed) {
            this.onButtonChanged(12, xPressed);
         }

         if (this.padState.down != yPressed) {
            this.onButtonChanged(14, yPressed);
         }

         // The touch stick is updated only when analog touch is on and the right stick has moved
         // since the last poll. It is exact float equality, so any change counts.
         if (EmulatorSettings.analogTouch && (this.padState.stickX != x2 || this.padState.stickY != y2)) {
            this.touchInput.setStick(x2, y2);
         }

         // The stick values are saved even when analog touch is off. Turning the setting on later
         // does not send a stale jump.
         this.padState.stickX = x2;
         this.padState.stickY = y2;
         this.padState.buttonB = bButton;
         this.padState.buttonA = aButton;
         this.padState.buttonY = yButton;
         this.padState.buttonX = xButton;
         this.padState.select = selectPressed;
         this.padState.start = startPressed;
         this.padState.down = yPressed;
         this.padState.left = aPressed;
         this.padState.right = bPressed;
         this.padState.up = xPressed;
      }

   }

   @Override
   public void onMicrophoneChanged(boolean on) {
      // Switching the microphone on passes 0 to bvqxhmdtijn and leaves the menu as it is.
      // Switching it off closes the menu.
      NLoadJNI.qaapmmtthsduqihwl(on);
      if (on) {
         NLoadJNI.bvqxhmdtijn(0);
      } else {
         this.dismissMenu();
      }

   }

   @Override
   public void enterMenu() {
      // Passes 1 to bvqxhmdtijn, and dismissMenu passes 0 back. The renderer switches to its gray
      // program until dismissMenu restores the copy program.
      NLoadJNI.bvqxhmdtijn(1);
      this.buttonInput.show();
      this.menuOpen = true;
      this.needsRedraw = true;
      this.renderer.useGrayProgram();
   }

   @Override
   public void onStartToggled(boolean isEnabled) {
      // Presses or releases Start (code 6) on the virtual controller. Pressing it passes 0 to
      // bvqxhmdtijn, and releasing it closes the menu.
      this.touchInput.setButton(6, isEnabled);
      if (isEnabled) {
         NLoadJNI.bvqxhmdtijn(0);
      } else {
         this.dismissMenu();
      }

   }

   @Override
   public void swapScreens() {
      // The renderer's swapped state is flipped only when ScreenLayoutManager allows a swap for
      // the current layout value. Otherwise the call does nothing.
      if (ScreenLayoutManager.supportsSwap(this.screenLayoutValue)) {
         this.renderer.setScreenSwapped(!this.renderer.isFlipped());
      }

   }

   @Override
   public void onSelectToggled(boolean isEnabled) {
      this.touchInput.setButton(7, isEnabled);
      if (isEnabled) {
         NLoadJNI.bvqxhmdtijn(0);
      } else {
         this.dismissMenu();
      }

   }

   @Override
   public void halfSwapScreens() {
      // When the current layout differs from the saved one, the saved one comes back. When they
      // match, layouts 0 and 1 go to 3, layouts 3 and 4 go to 0, and 2 stays. For example, with 1
      // saved and current, this picks 3. Once screenLayoutValue reports 3, the next call restores
      // 1.
      int currentMode = EmulatorSettings.getScreenLayout(this.context);
      if (this.screenLayoutValue != currentMode) {
         this.setScreenLayout(currentMode);
      } else {
         switch (this.screenLayoutValue) {
         case 0:
         case 1:
            this.setScreenLayout(3);
            break;
         case 2:
         default:
            break;
         case 3:
         case 4:
            this.setScreenLayout(0);
         }
      }

   }

   public float getFps() {
      return this.fps;
   }

   /**
    * Frames drawn since the renderer last reset the count (on resume), as a percentage of the
    * DS's 60 frames a second.
    */
   void measureSpeed() {
      // For example, 120 frames in 2000 ms gives 120*100000/(60*2000) = 100, which is full speed.
      // An elapsed time of 0 ms leaves fps at its old value and avoids dividing by zero.
      long elapsed = SystemClock.uptimeMillis() - this.lastTime;
      if (elapsed > 0) {
         this.fps = this.frameCount * 100000.0F / (60.0F * elapsed);
      }
   }

   public float getTexUpdateTime() {
      return this.texUpdateTime;
   }

   @Override
   public void rotateLayout() {
      // Does nothing while the current layout value is 2. Otherwise it steps the saved layout
      // through 0, 1, 3, 4 and back to 0. Any other saved value is saved and applied unchanged.
      if (this.screenLayoutValue != 2) {
         int currentMode = EmulatorSettings.getScreenLayout(this.context);
         int nextMode = currentMode;
         switch (currentMode) {
         case 0:
            nextMode = 1;
            break;
         case 1:
            nextMode = 3;
            break;
         case 2:
         default:
            break;
         case 3:
            nextMode = 4;
            break;
         case 4:
            nextMode = 0;
         }

         // The new layout is saved before it is applied, so the next call starts from it.
         EmulatorSettings.saveScreenLayout(this.context, nextMode);
         this.setScreenLayout(nextMode);
      }

   }

   @Override
   public void onQuickSave() {
      // Slot 8 is the quick slot. Without the confirm setting, or when its file does not exist
      // yet, the save runs straight away.
      if (EmulatorSettings.overwriteNeedsConfirm && StateMenu.slotFileExists(8)) {
         NLoadJNI.bvqxhmdtijn(1);
         // The yes/no dialog has to be shown on the UI thread, so it is posted through the
         // activity. This also lets the method run on any thread.
         this.activity.runOnUiThread(new OverwriteConfirmRunnable(this));
      } else {
         NLoadJNI.mjyyfodtn(8);
      }

   }

   @Override
   public void onQuickLoad() {
      if (StateMenu.isSlotValid(8)) {
         if (EmulatorSettings.loadNeedsConfirm) {
            NLoadJNI.bvqxhmdtijn(1);
            this.activity.runOnUiThread(new LoadConfirmRunnable(this));
         } else {
            // Without confirmation, the quick load is only flagged on MainActivity with
            // isQuickLoad 1. MainActivity performs it.
            MainActivity.isQuickLoad = 1;
            MainActivity.isInterRequest = true;
         }
      } else {
         // An invalid slot shows the string resource as a long toast, posted to the UI thread the
         // same way.
         String msg = this.getResources().getString(R.string.str_sm_bioserror);
         this.activity.runOnUiThread(new ShowToastRunnable(this, msg));
      }

   }

   @Override
   public void toggleController() {
	   byte nextLayout;
	   // Swaps touch modes in pairs, 0 with 1 and 2 with 3. Any other saved value becomes 1. The
	   // result is saved, then applied to both the virtual controller and the radial menu.
	   switch (EmulatorSettings.getTouchMode(context)) {
	   case 0:
		   nextLayout = 1;
		   break;
	   case 1:
		   nextLayout = 0;
		   break;
	   case 2:
		   nextLayout = 3;
		   break;
	   case 3:
		   nextLayout = 2;
		   break;
	   default:
		   nextLayout = 1;
		   break;
	   }
	   EmulatorSettings.saveTouchMode(context, nextLayout);
	   this.touchInput.setLayoutMode(nextLayout);
	   this.buttonInput.setRotation(nextLayout);
   }

   @Override
   public void onExitMenu() {
      this.dismissMenu();
      // The menu is closed first, then the activity pauses and shows its own menu.
      this.activity.pauseAndShowMenu();
   }

   @Override
   public void onSwitchRenderMode() {
      // Renderer mode switching here means swapping the screens, and it follows the same swap
      // rule.
      this.dismissMenu();
      this.swapScreens();
   }

   @Override
   public void onSaveAndContinue() {
      this.dismissMenu();
      // Each "and continue" action closes the menu before it runs. A confirmation it needs then
      // passes 1 to bvqxhmdtijn again after the menu passed 0.
      this.onQuickSave();
   }

   @Override
   public void onLoadAndContinue() {
      this.dismissMenu();
      this.onQuickLoad();
   }

   @Override
   public void onResetPressed() {
      // Passes true, while the lock paths in onButtonChanged and handleMotionEvent pass false.
      NLoadJNI.zsaeyymnxwjzqu(true);
      this.dismissMenu();
   }

   /**
    * Same layout rule as halfSwapScreens, followed by closing the menu.
    */
   @Override
   public void onLayoutChanged() {
      int currentMode = EmulatorSettings.getScreenLayout(this.context);
      if (this.screenLayoutValue != currentMode) {
         this.setScreenLayout(currentMode);
      } else {
         switch (this.screenLayoutValue) {
         case 0:
         case 1:
            this.setScreenLayout(3);
            break;
         case 2:
         default:
            break;
         case 3:
         case 4:
            this.setScreenLayout(0);
         }
      }

      this.dismissMenu();
   }

   @Override
   public void dismissMenu() {
      // Does nothing when the menu is already closed, so every callback can call it
      // unconditionally.
      if (this.menuOpen) {
         this.buttonInput.hide();
         this.touchInput.handleMenuKey(false);
         this.menuOpen = false;
         this.needsRedraw = true;
         this.renderer.useCopyProgram();
         NLoadJNI.bvqxhmdtijn(0);
      }

   }

   public void setActivity(NDSEmuActivity activity) {
      this.activity = activity;
      DisplayMetrics metrics = new DisplayMetrics();
      this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // The display rotation turns into degrees in the opposite direction: ROTATION_90 gives 270
      // and ROTATION_270 gives 90. Any other value leaves displayRotation unchanged.
      switch(this.activity.getWindowManager().getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_0:
         this.displayRotation = 0;
         break;
      case Surface.ROTATION_90:
         this.displayRotation = 270;
         break;
      case Surface.ROTATION_180:
         this.displayRotation = 180;
         break;
      case Surface.ROTATION_270:
         this.displayRotation = 90;
      }

      this.rotationDegrees = this.displayRotation;
      this.rotationDegrees = 0;
      // Cleared so that the next onResume enables the orientation listener again.
      this.orientationEnabled = false;
   }

   public void setScreenLayout(int layoutMode) {
      // Only the renderer is told. screenLayoutValue changes only when something calls
      // setScreenLayoutValue.
      this.renderer.setLayoutMode(layoutMode);
   }

   @Override
   public void onPause() {
      // The paused guard makes the renderer's onIdle and the menu reset run once, even if onPause
      // is called twice. The base class's onPause runs last, after the gamepad.
      if (!this.paused) {
         this.renderer.onIdle();
         this.menuOpen = false;
      }

      if (this.gamepadController != null) {
         this.gamepadController.onPause();
      }

      this.paused = true;
      super.onPause();
   }

   @Override
   public void onResume() {
      // The base class resumes first. The renderer's animation reset and the menu reset happen
      // only after a pause, so the first resume skips them.
      super.onResume();
      if (this.paused) {
         this.renderer.resetAnimation();
         this.menuOpen = false;
      }

      if (this.gamepadController != null) {
         this.gamepadController.onResume();
      }

      // The listener is enabled only while orientationEnabled is false, so repeated resumes do not
      // enable it again.
      if (!this.orientationEnabled) {
         this.orientationListener.enable();
         this.orientationEnabled = true;
      }

      this.paused = false;
   }

   /**
    * The MOGA buttons and axes as seen by the previous pollController call.
    */
   private static class PadState {
      float stickX;
      float stickY;
      boolean buttonA;
      boolean buttonB;
      boolean buttonX;
      boolean buttonY;
      boolean up;
      boolean down;
      boolean left;
      boolean right;
      boolean start;
      boolean select;
      boolean leftShoulder;
      boolean rightShoulder;
      boolean leftTrigger;
      boolean rightTrigger;
      boolean leftThumb;
      boolean altLeftShoulder;
      boolean altRightShoulder;
      boolean comboUsed;

      /**
       * Both arguments are ignored. The fields start at Java defaults, false and 0, until
       * initController sets them.
       */
      PadState(NDSGlView view, Object unused) {
      }
   }

   /**
    * Keeps the device angle, snapped to 0, 90, 180 or 270, for the loading dial.
    */
   static class OrientationListener extends OrientationEventListener {
      final NDSGlView view;

      OrientationListener(NDSGlView view, Context context, int rate) {
         super(context, rate);
         this.view = view;
      }

      @Override
      public void onOrientationChanged(int orientation) {
         if (orientation != ORIENTATION_UNKNOWN) {
            // Adding 45 rounds to the nearest quarter turn, and taking the result modulo 4 wraps
            // 360 back to 0. For example, 100 gives 145/90 = 1, which is 90, 314 gives 3, which is
            // 270, and 350 gives 4 % 4 = 0. Unknown readings keep the last value.
            NDSGlView.setRotationDegrees(this.view, (orientation + 45) / 90 % 4 * 90);
         }
      }
   }

   /**
    * Asks before quick-saving over slot 8. The core was paused by the caller; either answer
    * resumes it.
    */
   static class OverwriteConfirmRunnable implements Runnable {
      final NDSGlView view;

      OverwriteConfirmRunnable(NDSGlView view) {
         this.view = view;
      }

      @Override
      public void run() {
         confirm(this.view, R.string.str_ui_overwrite, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // Yes saves to slot 8 and then passes 0 to bvqxhmdtijn. No only passes 0, through
               // confirm.
               NLoadJNI.mjyyfodtn(8);
               NLoadJNI.bvqxhmdtijn(0);
            }
         });
      }
   }

   /**
    * Asks before quick-loading slot 8. Yes hands the load to MainActivity, which loads and
    * resumes after its ad (isQuickLoad 2); No resumes the paused core.
    */
   static class LoadConfirmRunnable implements Runnable {
      final NDSGlView view;

      LoadConfirmRunnable(NDSGlView view) {
         this.view = view;
      }

      @Override
      public void run() {
         confirm(this.view, R.string.str_ui_loadconfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // Only flags the load on MainActivity. The core is not resumed here.
               MainActivity.isQuickLoad = 2;
               MainActivity.isInterRequest = true;
            }
         });
      }
   }

   /**
    * The quick slot's yes/no question, shown while the core is paused; No resumes it.
    */
   private static void confirm(NDSGlView view, int messageId, DialogInterface.OnClickListener yes) {
      Resources res = view.getResources();
      // setCancelable(false) means back or an outside tap cannot dismiss the dialog, so one of the
      // two buttons must run.
      new AlertDialog.Builder(activityOf(view))
         .setMessage(res.getString(messageId)).setCancelable(false)
         .setPositiveButton(res.getString(R.string.str_menu_yes), yes)
         .setNegativeButton(res.getString(R.string.str_menu_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               NLoadJNI.bvqxhmdtijn(0);
            }
         }).create().show();
   }

   /**
    * Carries a message to the UI thread and shows it there as a long toast.
    */
   static class ShowToastRunnable implements Runnable {
      final NDSGlView view;
      final String message;

      ShowToastRunnable(NDSGlView view, String message) {
         this.view = view;
         this.message = message;
      }

      @Override
      public void run() {
         // The application context is used so that the toast does not hold the view's context.
         Toast.makeText(this.view.getContext().getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
      }
   }
}
