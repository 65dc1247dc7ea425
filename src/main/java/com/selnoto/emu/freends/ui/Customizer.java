/*
 * Runs a full-screen editor where the user drags, resizes and aligns the emulator's screen
 * previews and on-screen controls, then saves them as a global or per-game layout through
 * ScreenLayoutManager. onCreate works out the display limits, builds the view tree with
 * buildLayout, and routes buttons, the size bar and touches back to this activity. While editing,
 * the views' layout params are the working copy. captureScreenLayout and saveCtrlLayout copy them
 * back into screenState and controlState only at confirm or save time. The ctrlEditMode flag sends
 * both onTouch and onProgressChanged to either control editing or screen editing, and
 * selectedScreen and selectedCtrl name the view the tools act on.
 */
package com.selnoto.emu.freends.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.ScreenLayoutManager;
import com.selnoto.emu.freends.data.ControlState;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.data.StateHolder;
import com.selnoto.emu.freends.ui.keymap.VirtualController;
import com.selnoto.free.dsemulator.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Customizer extends Activity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener{
	
	// Layout mode passed in the "LAYOUT" extra; mode 2 is the portrait layout
	private int layoutMode;
	/**
	 * Screen rectangles as last loaded from layoutManager; edits live in the views until
	 * captureScreenLayout writes them back here before a save.
	 */
	private StateHolder screenState;
	/**
	 * Control rectangles and flags, replaced on each load or reset and updated from the views only
	 * by saveCtrlLayout, so cancelling control edits can restore the views from it.
	 */
	private ControlState controlState;
	private ScreenLayoutManager layoutManager;
	/**
	 * Usable editor area in pixels, with adBandHeight already taken off the height in onCreate;
	 * every clamp compares against these values, and the millimetre sizes drive the original-size
	 * tool.
	 */
	private DisplayInfo display;
	
	/**
	 * Control picked by the last ACTION_DOWN in control edit mode, or null when that touch landed
	 * on a view that is not a control; resize and enable actions use it.
	 */
	private ImageView selectedCtrl = null;
	/**
	 * Shown only while ctrlEditMode is on.
	 */
	private GridOverlayView gridOverlay = null;
	
	private LinearLayout topScreen = null;
	private LinearLayout bottomScreen = null;
	/**
	 * Target of the screen tools and the size bar; set by ACTION_DOWN on a screen, or preset to
	 * topScreen by buildLayout when only one screen exists.
	 */
	private LinearLayout selectedScreen = null;
	
	/**
	 * True while the zoom bar is open; a screen touch then moves the bar to that screen's height.
	 */
	private boolean resizing;
	private boolean toolsOpen;
	private boolean ctrlEditMode;
	/**
	 * Title text saved on entering control editing and put back on leaving it.
	 */
	private String savedTitle;
	
	
	/**
	 * Height that bar progress 1000 stands for; also the upper bound in setScreenScale,
	 * setCtrlScale and setPixelScale.
	 */
	private float maxScreenHeight;
	/**
	 * Width divided by height, used when the size bar rescales a screen.
	 */
	private float aspectRatio;
	private float maxCtrlWidth;
	/**
	 * Bar progress that maps to the 96 px floor of setScreenScale; toggleFitScreen shrinks to it.
	 */
	private int minScaleProgress;
	/**
	 * Whether saved global and per-game layouts exist for layoutMode; together they gate the swap
	 * and delete buttons.
	 */
	private boolean hasGlobalLayout;
	private boolean hasGameLayout;
	/**
	 * Index i holds the button for factor i + 1; onCreate hides each one whose height would pass
	 * maxScreenHeight.
	 */
	private static final int[] SCALE_BUTTON_IDS = new int[]{R.id.btn_tool_1x, R.id.btn_tool_2x, R.id.btn_tool_3x, R.id.btn_tool_4x, R.id.btn_tool_5x, R.id.btn_tool_6x, R.id.btn_tool_7x, R.id.btn_tool_8x};
	/**
	 * Which layout is being edited: ForGame, Global or New; btn_swaplayout flips only between the
	 * first two.
	 */
	private LayoutScope layoutScope;

	private ImageView dpadView = null;
	private ImageView buttonsView = null;
	private ImageView lView = null;
	private ImageView rView = null;
	private ImageView selectView = null;
	private ImageView startView = null;
	private ImageView extra1View = null;
	private ImageView extra2View = null;
	private ImageView extra3View = null;

	private RelativeLayout rootLayout;
	private LinearLayout bottomBar;
	private LinearLayout zoomBar;
	private LinearLayout toolsPanel;
	private LinearLayout saveMenu;
	private LinearLayout ctrlMenu;
	private LinearLayout ctrlMenuRight;
	private LinearLayout abxyPanel;
	private LinearLayout enablePanel;
	
	/**
	 * Height in pixels of the 7 dp spacer that onCreate puts between the ad and the editor.
	 */
	public int gapHeight = 0;
	

	/**
	 * Sets transparency only on API 11 and up, where View.setAlpha exists, and does nothing on
	 * older systems. Any exception is swallowed, so a null view such as an absent bottomScreen
	 * just has no effect, which setCtrlEditMode relies on.
	 */
	@SuppressLint("NewApi")
	private void setAlphaCompat(View v, float a)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			try
			{
				v.setAlpha(a);
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Inflates the editor and adds, in z order: the grid overlay, one or two screen previews, then
	 * nine controls. It loads the per-game layout for layoutMode and fills controlState and
	 * screenState, which the rest of onCreate needs. Any exception is rethrown with its cause.
	 */
	private RelativeLayout buildLayout()
	{
		RelativeLayout root;
		LayoutInflater inflater;
		Bitmap top, bottom;
		Drawable topDraw, bottomDraw;
		ImageView img;
		RelativeLayout.LayoutParams params1;
		// The native call fills these two 256 by 192 arrays, one per screen, which become
		// ARGB_8888 preview images.
		int topBuffer[] = new int[256 * 192];
		int bottomBuffer[] = new int[256 * 192];
		
		root = null;
		
		try
		{
			inflater = getLayoutInflater();
			root = (RelativeLayout)inflater.inflate(R.layout.customizer, null, false);
			
			// true asks for the per-game layout; the viewport and layout state read next come from
			// whatever the manager loaded.
			layoutManager.setModeWithRefresh(layoutMode, true);
			
			controlState = layoutManager.getViewport();
			screenState = layoutManager.getLayoutState();
			
			gridOverlay = new GridOverlayView(this, this);
			
			// The grid spans the whole usable area and is added first, so every later view draws
			// above it.
			params1 = new RelativeLayout.LayoutParams(display.width, display.height);
			params1.topMargin = 0;
			params1.leftMargin = 0;
			root.addView(gridOverlay, params1);
			gridOverlay.setVisibility(View.INVISIBLE);
			
			// With screens swapped, topScreen shows the bottom buffer and bottomScreen the top
			// buffer.
			boolean swap = EmulatorSettings.isScreenSwapped(getApplicationContext());
			// NLoadJNI.ghazaxrdnemilgve is handed both buffers; whatever it writes into them is
			// what the previews show.
			NLoadJNI.ghazaxrdnemilgve(topBuffer, bottomBuffer);
			
			top = Bitmap.createBitmap(topBuffer, 256, 192, Bitmap.Config.ARGB_8888);
			bottom = Bitmap.createBitmap(bottomBuffer, 256, 192, Bitmap.Config.ARGB_8888);
			
			topDraw = new BitmapDrawable(getResources(), top);
			bottomDraw = new BitmapDrawable(getResources(), bottom);
			
			topScreen = (LinearLayout)inflater.inflate(R.layout.layout_screen, null, false);
			img = (ImageView)topScreen.findViewById(R.id.layoutscreenimg);
			img.setBackgroundDrawable(swap ? bottomDraw : topDraw);
					
			params1 = new RelativeLayout.LayoutParams(screenState.first.width, screenState.first.height);
			params1.leftMargin = screenState.first.x;
			params1.topMargin = screenState.first.y;
			
			root.addView(topScreen, params1);
			topScreen.setOnTouchListener(this);
			// Unselected screens sit at 0.4 alpha; onTouch raises the touched one to 0.7.
			setAlphaCompat(topScreen, 0.4f);
			
			// showSubScreen means a separate second screen exists. Otherwise only topScreen exists and is
			// preselected, as no touch is needed to choose.
			if(screenState.showSubScreen)
			{
				bottomScreen = (LinearLayout)inflater.inflate(R.layout.layout_screen, null, false);
				img = (ImageView)bottomScreen.findViewById(R.id.layoutscreenimg);
				img.setBackgroundDrawable(swap ? topDraw : bottomDraw);
				
				params1 = new RelativeLayout.LayoutParams(screenState.second.width, screenState.second.height);
				params1.leftMargin = screenState.second.x;
				params1.topMargin = screenState.second.y;
				
				root.addView(bottomScreen, params1);
				bottomScreen.setOnTouchListener(this);
				setAlphaCompat(bottomScreen, 0.4f);
				
			}
			else
			{
				selectedScreen = topScreen;
				bottomScreen = null;
			}
			
			dpadView = (ImageView)inflater.inflate(R.layout.layout_ctrl, null, false);
			buttonsView = (ImageView)inflater.inflate(R.layout.layout_ctrl, null, false);
			lView = (ImageView)inflater.inflate(R.layout.layout_ctrl, null, false);
			rView = (ImageView)inflater.inflate(R.layout.layout_ctrl, null, false);
			selectView = (ImageView)inflater.inflate(R.layout.layout_ctrl, null, false);
			startView = (ImageView)inflater.inflate(R.layout.layout_ctrl, null, false);
			extra1View = (ImageView)inflater.inflate(R.layout.layout_ctrl, null, false);
			extra2View = (ImageView)inflater.inflate(R.layout.layout_ctrl, null, false);
			extra3View = (ImageView)inflater.inflate(R.layout.layout_ctrl, null, false);
			
			// Each control's enabled flag rides in its TouchPoint tag's enabled field. This
			// pairing of view to ControlState field must match applyControlLayout and
			// saveCtrlLayout: dpadView-dpad, buttonsView-buttons, lView-leftShoulder,
			// rView-rightShoulder, selectView-select, startView-start, extra1View-option1,
			// extra2View-option2, extra3View-option3.
			dpadView.setTag(new TouchPoint(this, controlState.dpad.active));
			buttonsView.setTag(new TouchPoint(this, controlState.buttons.active));
			lView.setTag(new TouchPoint(this, controlState.leftShoulder.active));
			rView.setTag(new TouchPoint(this, controlState.rightShoulder.active));
			selectView.setTag(new TouchPoint(this, controlState.select.active));
			startView.setTag(new TouchPoint(this, controlState.start.active));
			extra1View.setTag(new TouchPoint(this, controlState.option1.active));
			extra2View.setTag(new TouchPoint(this, controlState.option2.active));
			extra3View.setTag(new TouchPoint(this, controlState.option3.active));
			
			img = (ImageView)dpadView.findViewById(R.id.layoutctrlimg);
			img.setBackgroundResource(R.drawable.ctrl_dpad);
			
			img = (ImageView)buttonsView.findViewById(R.id.layoutctrlimg);
			img.setBackgroundResource(R.drawable.ctrl_buttons);
			
			img = (ImageView)lView.findViewById(R.id.layoutctrlimg);
			img.setBackgroundResource(R.drawable.ctrl_l);
			
			img = (ImageView)rView.findViewById(R.id.layoutctrlimg);
			img.setBackgroundResource(R.drawable.ctrl_r);
			
			img = (ImageView)startView.findViewById(R.id.layoutctrlimg);
			img.setBackgroundResource(R.drawable.ctrl_start);
			
			img = (ImageView)selectView.findViewById(R.id.layoutctrlimg);
			img.setBackgroundResource(R.drawable.ctrl_select);
			
			img = (ImageView)extra1View.findViewById(R.id.layoutctrlimg);
			img.setBackgroundResource(R.drawable.ctrl_extra1);
			
			img = (ImageView)extra2View.findViewById(R.id.layoutctrlimg);
			img.setBackgroundResource(R.drawable.ctrl_extra2);
			
			img = (ImageView)extra3View.findViewById(R.id.layoutctrlimg);
			img.setBackgroundResource(R.drawable.ctrl_extra3);
		
			// dpad and buttons views are laid out square from their width; the other controls use
			// width and height separately.
			int buttonsSize = controlState.buttons.width;
			int dpadSize = controlState.dpad.width;
			int lr_w = controlState.leftShoulder.width;
			int lr_h = controlState.leftShoulder.height;
			int start_w = controlState.start.width;
			int start_h = controlState.start.height;
			int select_w = controlState.select.width;
			int select_h = controlState.select.height;
			
			RelativeLayout.LayoutParams dpadParams = new RelativeLayout.LayoutParams(dpadSize, dpadSize);
			RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(buttonsSize, buttonsSize);
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(lr_w, lr_h);
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(controlState.rightShoulder.width, controlState.rightShoulder.height);
			RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(start_w, start_h);
			RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams(select_w, select_h);
			RelativeLayout.LayoutParams extra1Params = new RelativeLayout.LayoutParams(controlState.option1.width, controlState.option1.height);
			RelativeLayout.LayoutParams extra2Params = new RelativeLayout.LayoutParams(controlState.option2.width, controlState.option2.height);
			RelativeLayout.LayoutParams extra3Params = new RelativeLayout.LayoutParams(controlState.option3.width, controlState.option3.height);
					
			dpadParams.leftMargin = controlState.dpad.x; //dpad
			dpadParams.topMargin = controlState.dpad.y;
			
			// Example: a buttons block centred at (600, 300) with width and height 200 gets
			// margins 500 and 200.
			buttonsParams.leftMargin = controlState.buttons.x - controlState.buttons.width / 2; //buttons, stored by center
			buttonsParams.topMargin = controlState.buttons.y - controlState.buttons.height / 2;
				
			lParams.leftMargin = controlState.leftShoulder.x; //L
			lParams.topMargin = controlState.leftShoulder.y;
			
			rParams.leftMargin = controlState.rightShoulder.x; //R
			rParams.topMargin = controlState.rightShoulder.y;
				
			startParams.leftMargin = controlState.start.x; //start
			startParams.topMargin = controlState.start.y;
				
			selectParams.leftMargin = controlState.select.x; //select
			selectParams.topMargin = controlState.select.y;
			
			extra1Params.leftMargin = controlState.option1.x; //extra1
			extra1Params.topMargin = controlState.option1.y;
			
			extra2Params.leftMargin = controlState.option2.x; //extra2
			extra2Params.topMargin = controlState.option2.y;
			
			extra3Params.leftMargin = controlState.option3.x; //extra3
			extra3Params.topMargin = controlState.option3.y;
			
			// Controls are added after the screens, so they draw above them and get touches first
			// where they overlap.
			root.addView(dpadView, dpadParams);
			root.addView(buttonsView, buttonsParams);
			root.addView(lView, lParams);
			root.addView(rView, rParams);
			root.addView(selectView, selectParams);
			root.addView(startView, startParams);
			root.addView(extra1View, extra1Params);
			root.addView(extra2View, extra2Params);
			root.addView(extra3View, extra3Params);
			
			dpadView.setOnTouchListener(this);
			buttonsView.setOnTouchListener(this);
			lView.setOnTouchListener(this);
			rView.setOnTouchListener(this);
			selectView.setOnTouchListener(this);
			startView.setOnTouchListener(this);
			extra1View.setOnTouchListener(this);
			extra2View.setOnTouchListener(this);
			extra3View.setOnTouchListener(this);
			
			// Controls stay hidden until setCtrlEditMode(true) shows them.
			dpadView.setVisibility(View.INVISIBLE);
			buttonsView.setVisibility(View.INVISIBLE);
			lView.setVisibility(View.INVISIBLE);
			rView.setVisibility(View.INVISIBLE);
			selectView.setVisibility(View.INVISIBLE);
			startView.setVisibility(View.INVISIBLE);
			extra1View.setVisibility(View.INVISIBLE);
			extra2View.setVisibility(View.INVISIBLE);
			extra3View.setVisibility(View.INVISIBLE);
			
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		
		return root;
		
	}

	//Snaps the control's center to a 20 pixel grid
	private void snapToGrid(ImageView v)
	{
		if(v != null)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
			int width = lp.width / 2;
			int height = lp.height / 2;
			int x = lp.leftMargin + width;
			int y = lp.topMargin + height;
			// Example: centre x 347 gives 340 with remainder 7, not over 10, so it stays 340;
			// centre 352 rounds up to 360. A remainder of exactly 10 rounds down.
			int tx = (x / 20)*20;
			int ty = (y / 20)*20;
			
			if(x - tx > 10)
				tx += 20;
			
			if(y - ty > 10)
				ty += 20;
			
			// Margins are rebuilt from the snapped centre, so the size is unchanged.
			lp.leftMargin = tx - width;
			lp.topMargin = ty - height;
			
			v.setLayoutParams(lp);
		}
		
	}
	
	/**
	 * Stores the enabled flag in the tag's enabled field, where saveCtrlLayout reads it back. The
	 * view must already carry a TouchPoint tag, as buildLayout sets.
	 */
	private void setCtrlEnabled(ImageView v, boolean enabled)
	{
		TouchPoint t = (TouchPoint)v.getTag();
		t.enabled = enabled;
		v.setTag(t);
		
	}
	
	//Aligns v2's center or edges with v1 when they are closer than 5% of v1's size
	private void snapToNeighbor(LinearLayout v1, LinearLayout v2)
	{
		int center;
		int far;
		int max_h;
		int max_w;
		int snapThreshold = 0;
		
		float snap_dtc = 0;
		float snap_dtl = 0;
		float snap_dtr = 0;
		
		if((v1 != null) && (v2 != null))
		{
			RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams)v1.getLayoutParams();
			RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams)v2.getLayoutParams();
			
			// Mode 2 snaps only leftMargin, with the threshold from v1's width; other modes snap
			// only topMargin, using v1's height.
			if(layoutMode == 2)
			{
				snapThreshold = (int)(p1.width * 0.05f);
				center = p1.leftMargin + p1.width / 2;
				far = p1.leftMargin + p1.width;
				
				max_w = display.width;
				
				snap_dtc = (float)Math.abs(center - (p2.leftMargin + p2.width / 2));
				snap_dtl = (float)Math.abs(p1.leftMargin - p2.leftMargin);
				snap_dtr = (float)Math.abs(far - (p2.leftMargin + p2.width)); 
				
				// Ties fall through because each test needs a strictly smaller distance. Example:
				// v1 left 100 and width 400 give threshold 20, centre 300 and far edge 500. v2 has
				// width 380 and left 115, so its centre is 5 off, its left 15 off and its right 5
				// off. The centre test fails on 5 < 5 and the left test fails on 15 < 5, so the
				// right edge snaps and left becomes 120.
				if((snap_dtc < snapThreshold) && (snap_dtc < snap_dtl) && (snap_dtc < snap_dtr))
				{
					p2.leftMargin = center - p2.width / 2;
				}
				else if((snap_dtl < snapThreshold) && (snap_dtl < snap_dtr))
				{
					p2.leftMargin = p1.leftMargin;
				}
				else if(snap_dtr < snapThreshold)
				{
					p2.leftMargin = far - p2.width;
				}
				
				// The right clamp runs before the left clamp, so a view wider than the display
				// ends up at margin 0.
				if(p2.leftMargin + p2.width >= max_w)
					p2.leftMargin = max_w - p2.width;
				
				if(p2.leftMargin < 0)
					p2.leftMargin = 0;
				
			}
			else
			{
				snapThreshold = (int)(p1.height * 0.05f);
				center = p1.topMargin + p1.height / 2;
				far = p1.topMargin + p1.height;
				
				max_h = display.height;
				
				snap_dtc = (float)Math.abs(center - (p2.topMargin + p2.height / 2));
				snap_dtl = (float)Math.abs(p1.topMargin - p2.topMargin);
				snap_dtr = (float)Math.abs(far - (p2.topMargin + p2.height)); 
				
				if((snap_dtc < snapThreshold) && (snap_dtc < snap_dtl) && (snap_dtc < snap_dtr))
				{
					p2.topMargin = center - p2.height / 2;
				}
				else if((snap_dtl < snapThreshold) && (snap_dtl < snap_dtr))
				{
					p2.topMargin = p1.topMargin;
				}
				else if(snap_dtr < snapThreshold)
				{
					p2.topMargin = far - p2.height;
				}
				
				if(p2.topMargin + p2.height >= max_h)
					p2.topMargin = max_h - p2.height;
				
				if(p2.topMargin < 0)
					p2.topMargin = 0;
				
			}
			
			// Only v2 moves; v1 is the fixed reference.
			v2.setLayoutParams(p2);
		}
		
	}
	
	/**
	 * Pushes a ControlState into the nine control views and the four ABXY checkboxes, the inverse
	 * of saveCtrlLayout. It changes views only and leaves controlState alone, which is what lets
	 * the cancel and default-control buttons preview or restore. It needs the TouchPoint tags from
	 * buildLayout, and it finds the checkboxes with findViewById, so it can run only after
	 * setContentView.
	 */
	private void applyControlLayout(ControlState layout)
	{
		RelativeLayout.LayoutParams dpadLp = (RelativeLayout.LayoutParams)dpadView.getLayoutParams();
		RelativeLayout.LayoutParams buttonsLp = (RelativeLayout.LayoutParams)buttonsView.getLayoutParams();
		RelativeLayout.LayoutParams lLp = (RelativeLayout.LayoutParams)lView.getLayoutParams();
		RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams)rView.getLayoutParams();
		RelativeLayout.LayoutParams startLp = (RelativeLayout.LayoutParams)startView.getLayoutParams();
		RelativeLayout.LayoutParams selectLp = (RelativeLayout.LayoutParams)selectView.getLayoutParams();
		RelativeLayout.LayoutParams extra1Lp = (RelativeLayout.LayoutParams)extra1View.getLayoutParams();
		RelativeLayout.LayoutParams extra2Lp = (RelativeLayout.LayoutParams)extra2View.getLayoutParams();
		RelativeLayout.LayoutParams extra3Lp = (RelativeLayout.LayoutParams)extra3View.getLayoutParams();
		
		setCtrlEnabled(dpadView, layout.dpad.active);
		setCtrlEnabled(buttonsView, layout.buttons.active);
		setCtrlEnabled(lView, layout.leftShoulder.active);
		setCtrlEnabled(rView, layout.rightShoulder.active);
		setCtrlEnabled(startView, layout.start.active);
		setCtrlEnabled(selectView, layout.select.active);
		setCtrlEnabled(extra1View, layout.option1.active);
		setCtrlEnabled(extra2View, layout.option2.active);
		setCtrlEnabled(extra3View, layout.option3.active);
		
		// View height is forced to the width for dpad and buttons; the centre offset below still
		// uses the stored buttons height.
		dpadLp.height = dpadLp.width = layout.dpad.width;
		buttonsLp.height = buttonsLp.width = layout.buttons.width;
		// L and R each keep their own size, as saveCtrlLayout stores them.
		lLp.width = layout.leftShoulder.width;
		lLp.height = layout.leftShoulder.height;
		rLp.width = layout.rightShoulder.width;
		rLp.height = layout.rightShoulder.height;
		
		dpadLp.leftMargin = layout.dpad.x;
		dpadLp.topMargin = layout.dpad.y;
		
		// Buttons are stored by centre and turned into a top-left margin here.
		buttonsLp.leftMargin = layout.buttons.x - layout.buttons.width / 2;
		buttonsLp.topMargin = layout.buttons.y - layout.buttons.height / 2;
		
		lLp.leftMargin = layout.leftShoulder.x;
		lLp.topMargin = layout.leftShoulder.y;
		
		rLp.leftMargin = layout.rightShoulder.x;
		rLp.topMargin = layout.rightShoulder.y;
		
		selectLp.width = layout.select.width;
		selectLp.height = layout.select.height;
		selectLp.leftMargin = layout.select.x;
		selectLp.topMargin = layout.select.y;
		
		startLp.width = layout.start.width;
		startLp.height = layout.start.height;
		startLp.leftMargin = layout.start.x;
		startLp.topMargin = layout.start.y;
		
		extra1Lp.width = layout.option1.width;
		extra1Lp.height = layout.option1.height;
		extra1Lp.leftMargin = layout.option1.x;
		extra1Lp.topMargin = layout.option1.y;
		
		extra2Lp.width = layout.option2.width;
		extra2Lp.height = layout.option2.height;
		extra2Lp.leftMargin = layout.option2.x;
		extra2Lp.topMargin = layout.option2.y;
		
		extra3Lp.width = layout.option3.width;
		extra3Lp.height = layout.option3.height;
		extra3Lp.leftMargin = layout.option3.x;
		extra3Lp.topMargin = layout.option3.y;
		
		dpadView.setLayoutParams(dpadLp);
		buttonsView.setLayoutParams(buttonsLp);
		lView.setLayoutParams(lLp);
		rView.setLayoutParams(rLp);
		selectView.setLayoutParams(selectLp);
		startView.setLayoutParams(startLp);
		extra1View.setLayoutParams(extra1Lp);
		extra2View.setLayoutParams(extra2Lp);
		extra3View.setLayoutParams(extra3Lp);
		
		((CheckBox)findViewById(R.id.editor_abxy_a)).setChecked(layout.showA);
		((CheckBox)findViewById(R.id.editor_abxy_b)).setChecked(layout.showB);
		((CheckBox)findViewById(R.id.editor_abxy_x)).setChecked(layout.showX);
		((CheckBox)findViewById(R.id.editor_abxy_y)).setChecked(layout.showY);
		
	}
	
	/**
	 * Copies the screen views into state before it goes to the layout manager. The second screen
	 * is written only when state.showSubScreen is set and bottomScreen exists.
	 */
	private void captureScreenLayout(StateHolder state)
	{
		RelativeLayout.LayoutParams top;
		RelativeLayout.LayoutParams bottom;
		
		if(state != null)
		{
			top = (RelativeLayout.LayoutParams)topScreen.getLayoutParams();
			
			state.first.x = top.leftMargin;
			state.first.y = top.topMargin;
			state.first.width = top.width;
			state.first.height = top.height;
			
			if(state.showSubScreen && (bottomScreen != null))
			{
				bottom = (RelativeLayout.LayoutParams)bottomScreen.getLayoutParams();
				
				state.second.x = bottom.leftMargin;
				state.second.y = bottom.topMargin;
				state.second.width = bottom.width;
				state.second.height = bottom.height;
			}
			
		}
		
	}
	
	/**
	 * Moves the selected screen flush to one display edge, or centres it on both axes; only the
	 * margin on that axis changes and the size is kept. Without a selection nothing happens.
	 */
	private void alignScreen(Alignment align)
	{
		if(selectedScreen != null)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)selectedScreen.getLayoutParams();
			
			switch(align)
			{
				case Top:
					lp.topMargin = 0;
					break;
				case Bottom:
					lp.topMargin = display.height - lp.height;
					break;
				case Right:
					lp.leftMargin = display.width - lp.width;
					break;
				case Left:
					lp.leftMargin = 0;
					break;
				case Center:
					// Example: display 1280 by 656 and screen 512 by 384 give top 136 and left
					// 384; integer division drops any odd half pixel.
					lp.topMargin = (display.height - lp.height) / 2;
					lp.leftMargin = (display.width - lp.width) / 2;
					break;
				default:
					break;
					
			}
			
			selectedScreen.setLayoutParams(lp);
			
		}
		
	}
	
	/**
	 * Posts a CustomizerToast runnable carrying the text to the UI thread.
	 */
	private void showToast(String s)
	{
		runOnUiThread(new CustomizerToast(this, s));
	}
	
	/**
	 * Reloads screens and controls from the manager: true for the per-game layout, false for the
	 * global one. When the loaded state has showSubScreen set, bottomScreen must already exist.
	 */
	private void reloadLayout(boolean forGame)
	{
		layoutManager.setModeWithRefresh(layoutMode, forGame);
		
		controlState = layoutManager.getViewport();
		screenState = layoutManager.getLayoutState();
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)topScreen.getLayoutParams();
		lp.leftMargin = screenState.first.x;
		lp.topMargin = screenState.first.y;
		lp.width = screenState.first.width;
		lp.height = screenState.first.height;
		topScreen.setLayoutParams(lp);
		
		if(screenState.showSubScreen)
		{
			lp = (RelativeLayout.LayoutParams)bottomScreen.getLayoutParams();
			lp.leftMargin = screenState.second.x;
			lp.topMargin = screenState.second.y;
			lp.width = screenState.second.width;
			lp.height = screenState.second.height;
			bottomScreen.setLayoutParams(lp);
		}
		
		applyControlLayout(controlState);
		
	}
	
	/**
	 * Maps bar progress 0 to 1000 to a target height between 96 px and maxScreenHeight, takes the
	 * width from aspectRatio, then pulls the screen back inside the display's right and bottom
	 * edges. With no selection or progress out of range it changes nothing and returns false, and
	 * onProgressChanged then resets the bar. Example: maxScreenHeight 720 and progress 500 give a
	 * height of about 360 and, at 4:3, about 480 wide; progress 100 gives 72, which is raised to
	 * 96.
	 */
	private boolean setScreenScale(int prog)
	{
		RelativeLayout.LayoutParams lp;
		
		float d;
		float h;
		float scale;
		boolean success = false;
		
		if(selectedScreen != null)
		{
			if((prog >= 0) && (prog <= 1000))
			{
				lp = (RelativeLayout.LayoutParams)selectedScreen.getLayoutParams();
				h = lp.height;
				
				d = maxScreenHeight * ((float)prog / 1000.0f);
				
				if(d < 96.0f)
					d = 96.0f;
				
				if(d > maxScreenHeight)
					d = maxScreenHeight;
				
				// scale is target over current height, so the multiply gives the target height
				// within float rounding; the width comes from that height, not from the old width.
				scale = d / h;
				
				lp.height = (int)(h * scale);
				lp.width = (int)(h * scale * aspectRatio);
				
				// Only the far edges are clamped; the top-left margins are left as they were
				// unless the screen would overflow.
				if((lp.leftMargin + lp.width) > display.width)
					lp.leftMargin = display.width - lp.width;
				
				if((lp.topMargin + lp.height) > display.height)
					lp.topMargin = display.height - lp.height;
				
				selectedScreen.setLayoutParams(lp);
				success = true;
				
			}
			
		}
		
		return success;
	}
	
	/**
	 * Returns width divided by height for a control: 3.030303 for L and R, 1.923077 for start and
	 * select, and 1, a square, for the rest. setCtrlScale multiplies the chosen height by it to
	 * get the width.
	 */
	private float getCtrlScale(View v)
	{
		float sv = 1.0f;
		
		if((v == lView) || (v == rView))
		{
			sv = 3.030303f;
		}
		else if((v == startView) || (v == selectView))
		{
			sv = 1.923077f;
		}
		
		return sv;
	}
	
	/**
	 * Resizes the selected control from bar progress. Height is maxScreenHeight times progress
	 * over 1000, clamped to 32 through maxScreenHeight, and width is that height times
	 * getCtrlScale. If the width falls under 32 or over maxCtrlWidth, it is clamped and the height
	 * recomputed to keep the ratio. Example: maxScreenHeight 720 and progress 500 on L give height
	 * 360 and width about 1091; with maxCtrlWidth 1024 the width becomes 1024 and the height 337.
	 * Returns false and changes nothing when there is no selection or the progress is out of
	 * range.
	 */
	private boolean setCtrlScale(int prog)
	{
		RelativeLayout.LayoutParams lp;
		
		float d;
		float h;
		float sv;
		boolean success = false;
		
		if(selectedCtrl != null)
		{
			if((prog >= 0) && (prog <= 1000))
			{
				lp = (RelativeLayout.LayoutParams)selectedCtrl.getLayoutParams();
				
				sv = getCtrlScale(selectedCtrl);
				
				h = maxScreenHeight * ((float)prog / 1000.0f);
				
				if(h < 32.0f)
				{
					h = 32.0f;
				}
				else if(h > maxScreenHeight)
				{
					h = maxScreenHeight;
				}
				
				d = h * sv;
				
				// Either branch divides back by sv, so the control keeps its width-to-height ratio
				// even when the width is the limiting side.
				if(d < 32.0f)
				{
					d = 32.0f;
					h = d / sv;
				}
				else if(d > maxCtrlWidth)
				{
					d = maxCtrlWidth;
					h = d / sv;
				}
				
				lp.height = (int)h;
				lp.width = (int)d;
				
				if((lp.leftMargin + lp.width) > display.width)
					lp.leftMargin = display.width - lp.width;
				
				if((lp.topMargin + lp.height) > display.height)
					lp.topMargin = display.height - lp.height;
				
				selectedCtrl.setLayoutParams(lp);
				success = true;
				
			}
			
		}
		
		return success;
	}
	
	/**
	 * Copies the nine control views' positions, sizes and enabled tags, plus the ABXY checkboxes,
	 * into controlState. It runs only on btn_ctrlok; until then controlState keeps the last
	 * confirmed layout. It does not write storage: that happens when a save button hands
	 * controlState to layoutManager.
	 */
	private void saveCtrlLayout()
	{
		RelativeLayout.LayoutParams dpadLp = (RelativeLayout.LayoutParams)dpadView.getLayoutParams();
		RelativeLayout.LayoutParams buttonsLp = (RelativeLayout.LayoutParams)buttonsView.getLayoutParams();
		RelativeLayout.LayoutParams lLp = (RelativeLayout.LayoutParams)lView.getLayoutParams();
		RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams)rView.getLayoutParams();
		RelativeLayout.LayoutParams selectLp = (RelativeLayout.LayoutParams)selectView.getLayoutParams();
		RelativeLayout.LayoutParams startLp = (RelativeLayout.LayoutParams)startView.getLayoutParams();
		RelativeLayout.LayoutParams extra1Lp = (RelativeLayout.LayoutParams)extra1View.getLayoutParams();
		RelativeLayout.LayoutParams extra2Lp = (RelativeLayout.LayoutParams)extra2View.getLayoutParams();
		RelativeLayout.LayoutParams extra3Lp = (RelativeLayout.LayoutParams)extra3View.getLayoutParams();
		
		controlState.dpad.active = ((TouchPoint)dpadView.getTag()).enabled;
		controlState.buttons.active = ((TouchPoint)buttonsView.getTag()).enabled;
		controlState.leftShoulder.active = ((TouchPoint)lView.getTag()).enabled;
		controlState.rightShoulder.active = ((TouchPoint)rView.getTag()).enabled;
		controlState.select.active = ((TouchPoint)selectView.getTag()).enabled;
		controlState.start.active = ((TouchPoint)startView.getTag()).enabled;
		controlState.option1.active = ((TouchPoint)extra1View.getTag()).enabled;
		controlState.option2.active = ((TouchPoint)extra2View.getTag()).enabled;
		controlState.option3.active = ((TouchPoint)extra3View.getTag()).enabled;
		
		controlState.dpad.x = dpadLp.leftMargin;
		controlState.dpad.y = dpadLp.topMargin;
		controlState.dpad.width = dpadLp.width;
		controlState.dpad.height = dpadLp.height;
		
		controlState.leftShoulder.x = lLp.leftMargin;
		controlState.leftShoulder.y = lLp.topMargin;
		controlState.leftShoulder.width = lLp.width;
		controlState.leftShoulder.height = lLp.height;
		
		controlState.rightShoulder.x = rLp.leftMargin;
		controlState.rightShoulder.y = rLp.topMargin;
		controlState.rightShoulder.width = rLp.width;
		controlState.rightShoulder.height = rLp.height;
		
		controlState.select.x = selectLp.leftMargin;
		controlState.select.y = selectLp.topMargin;
		controlState.select.width = selectLp.width;
		controlState.select.height = selectLp.height;
		
		controlState.start.x = startLp.leftMargin;
		controlState.start.y = startLp.topMargin;
		controlState.start.width = startLp.width;
		controlState.start.height = startLp.height;
		
		// Buttons go back to centre form, the inverse of applyControlLayout; a 200 px block at
		// margin 500 stores x 600.
		controlState.buttons.x = buttonsLp.leftMargin + buttonsLp.width / 2;
		controlState.buttons.y = buttonsLp.topMargin + buttonsLp.height / 2;
		controlState.buttons.width = buttonsLp.width;
		controlState.buttons.height = buttonsLp.height;
		
		controlState.option1.x = extra1Lp.leftMargin;
		controlState.option1.y = extra1Lp.topMargin;
		controlState.option1.width = extra1Lp.width;
		controlState.option1.height = extra1Lp.height;
		
		controlState.option2.x = extra2Lp.leftMargin;
		controlState.option2.y = extra2Lp.topMargin;
		controlState.option2.width = extra2Lp.width;
		controlState.option2.height = extra2Lp.height;
		
		controlState.option3.x = extra3Lp.leftMargin;
		controlState.option3.y = extra3Lp.topMargin;
		controlState.option3.width = extra3Lp.width;
		controlState.option3.height = extra3Lp.height;
		
		controlState.showA = ((CheckBox)findViewById(R.id.editor_abxy_a)).isChecked();
		controlState.showB = ((CheckBox)findViewById(R.id.editor_abxy_b)).isChecked();
		controlState.showX = ((CheckBox)findViewById(R.id.editor_abxy_x)).isChecked();
		controlState.showY = ((CheckBox)findViewById(R.id.editor_abxy_y)).isChecked();
		
	}
	
	/**
	 * Inverse of setScreenScale's mapping: a 360 px view with maxScreenHeight 720 reads as 500. It
	 * uses the height the editor set, as the part under the ad is cut from the measured one. Null
	 * reads 0.
	 */
	private int heightToProgress(View v)
	{
		int prog;
		
		if(v != null)
			prog = (int)(((float)v.getLayoutParams().height / maxScreenHeight) * 1000.0f);
		else
			prog = 0;
		
		return prog;
	}
	
	/**
	 * Used by a double tap on a screen. Below progress 950 it jumps to full size, otherwise down
	 * to the 96 px minimum, and it moves the bar to match. The resize acts on selectedScreen while
	 * v only decides the direction; after ACTION_DOWN these are the same screen.
	 */
	private void toggleFitScreen(View v)
	{
		if(heightToProgress(v) < 950)
		{
			setScreenScale(1000);
			((SeekBar)findViewById(R.id.sb_screensize)).setProgress(1000);
		}
		else
		{
			setScreenScale(minScaleProgress);
			((SeekBar)findViewById(R.id.sb_screensize)).setProgress(minScaleProgress);
		}
		
	}
	
	/**
	 * Sizes the selected screen to an integer multiple of 256 by 192; 3 gives 768 by 576. The
	 * resize applies only when the height fits in maxScreenHeight, but the edge clamp
	 * and a true result happen either way. A dim outside 1 to 8, or no selection, returns false.
	 */
	private boolean setPixelScale(int dim)
	{
		boolean success = true;
		RelativeLayout.LayoutParams lp;
		
		if((selectedScreen != null) && (dim >= 1) && (dim <= 8))
		{
			lp = (RelativeLayout.LayoutParams)selectedScreen.getLayoutParams();
			
			int newHeight = 192 * dim;
			
			// A factor taller than maxScreenHeight leaves the size as it is, but the view is still
			// clamped and re-laid out.
			if(newHeight <= maxScreenHeight)
			{
				lp.height = newHeight;
				lp.width = 256 * dim;
			}
			
			if((lp.leftMargin + lp.width) > display.width)
				lp.leftMargin = display.width - lp.width;
			
			if((lp.topMargin + lp.height) > display.height)
				lp.topMargin = display.height - lp.height;
			
			selectedScreen.setLayoutParams(lp);
			
		}
		else
			success = false;
		
		return success;
	}
	
	/**
	 * Stretches the selected screen to the full display width at left 0 and keeps its height, so
	 * its proportions change.
	 */
	private void fitScreenWidth()
	{
		RelativeLayout.LayoutParams lp;
		
		if(selectedScreen != null)
		{
			lp = (RelativeLayout.LayoutParams)selectedScreen.getLayoutParams();
			
			lp.width = display.width;
			lp.leftMargin = 0;
			
			selectedScreen.setLayoutParams(lp);
			
		}
		
	}
	
	/**
	 * Fills the height left free by the other screen in mode 2, or the whole display height in
	 * other modes, keeping the width. Mode 2 needs both screens to exist. The change is dropped if
	 * the height or width ends under 10 px.
	 */
	private void fitScreenHeight()
	{
		RelativeLayout.LayoutParams lp, other;
		
		if(selectedScreen != null)
		{	
			lp = (RelativeLayout.LayoutParams)selectedScreen.getLayoutParams();
			
			if(layoutMode == 2)
			{
				other = selectedScreen == topScreen ? (RelativeLayout.LayoutParams)bottomScreen.getLayoutParams() : (RelativeLayout.LayoutParams)topScreen.getLayoutParams();
				
				// If the other screen starts at or below this one, this one takes the rows above
				// it, leaving one row; otherwise it runs from one row under the other's bottom
				// edge to the display bottom. Example: other screen at top 500 gives this one top
				// 0 and height 499.
				if(other.topMargin >= lp.topMargin)
				{
					lp.topMargin = 0;
					lp.height = other.topMargin - 1;
				}
				else
				{
					lp.topMargin = other.topMargin + other.height + 1;
					lp.height = display.height - lp.topMargin;
				}
				
			}
			else
			{
				lp.height = display.height;
				lp.topMargin = 0;
			}
				
			if((lp.height >= 10) && (lp.width >= 10))
				selectedScreen.setLayoutParams(lp);
			
		}
		
	}
	
	/**
	 * Places both screens at the same size, centred horizontally, with the second below the first
	 * at a spacing proportional to their height. Both screens must exist. In mode 2 the larger
	 * screen first shrinks to the smaller, sf is height over 192, and the pair spans 476 times sf
	 * rows, centred vertically. If that span is taller than the display, sf becomes display height
	 * over 476 and both are resized. Other modes always use that display-filling sf, with the pair
	 * starting at row 0.
	 */
	private void arrangeGap()
	{
		int total;
		RelativeLayout.LayoutParams t;
		RelativeLayout.LayoutParams b;
		
		t = (RelativeLayout.LayoutParams)topScreen.getLayoutParams();
		b = (RelativeLayout.LayoutParams)bottomScreen.getLayoutParams();
		
		if(layoutMode == 2)
		{
			if(t.height != b.height)
			{
				if(t.height < b.height)
				{
					b.width = t.width;
					b.height = t.height;
				}
				else
				{
					t.width = b.width;
					t.height = b.height;
				}
				
			}
			
			// Example: screens 384 high give sf 2 and a span of 952; on a 1000 px display the
			// first starts at 24 and the second at 24 + 568 = 592.
			float sf = (float)t.height / 192.0f;
			int h = (int)(476.0f * sf); //adjust for gap height.
			total = h;
			
			if(h > display.height)
			{
				total = display.height;
				sf = (float)display.height / 476.0f;
				
				b.width = t.width = (int)(256.0f * sf);
				b.height = t.height = (int)(192.0f * sf);
				
			}
			
			int center = (display.width - t.width) / 2;
			b.leftMargin = t.leftMargin = center;
			t.topMargin = (display.height - total) / 2;
			b.topMargin = t.topMargin + (int)(sf * 284);
			
		}
		else
		{	
			// Example: display height 656 gives sf about 1.378, screens 352 by 264, and the second
			// screen at top 391.
			float sf = (float)display.height / 476.0f;
			
			b.width = t.width = (int)(256.0f * sf);
			b.height = t.height = (int)(192.0f * sf);
		
			int center = (display.width - t.width) / 2;
			b.leftMargin = t.leftMargin = center;
			t.topMargin = 0;
			b.topMargin = (int)(284.0f * sf);
			
		}
		
		topScreen.setLayoutParams(t);
		bottomScreen.setLayoutParams(b);
	}
	
	/**
	 * Calls setScreenMode for layoutMode, then applies the manager's resulting screen and control
	 * state to the views, as reloadLayout does but without setModeWithRefresh. Used by the reset
	 * button and when deleting the game layout leaves no global one; nothing is stored until a
	 * save.
	 */
	private void resetLayout()
	{
		RelativeLayout.LayoutParams lp;
		layoutManager.setScreenMode(layoutMode);
		screenState = layoutManager.getLayoutState();
		lp = (RelativeLayout.LayoutParams)topScreen.getLayoutParams();
		
		lp.leftMargin = screenState.first.x;
		lp.topMargin = screenState.first.y;
		lp.width = screenState.first.width;
		lp.height = screenState.first.height;
		
		topScreen.setLayoutParams(lp);
		
		if(screenState.showSubScreen)
		{
			lp = (RelativeLayout.LayoutParams)bottomScreen.getLayoutParams();
			
			lp.leftMargin = screenState.second.x;
			lp.topMargin = screenState.second.y;
			lp.width = screenState.second.width;
			lp.height = screenState.second.height;
			
			bottomScreen.setLayoutParams(lp);
			
		}
		
		controlState = layoutManager.getViewport();
		applyControlLayout(controlState);
		
	}
	
	/**
	 * Switches between screen editing and control editing. Entering hides the screen bars, shows
	 * the control menus, the controls at 0.6 alpha and the grid, dims the screens to 0.2 and saves
	 * the title; leaving reverses this, with screens back at 0.4 and the selected one at 0.7.
	 * controlState is untouched here; the OK and Cancel handlers decide whether edits are kept.
	 */
	private void setCtrlEditMode(boolean enabled)
	{
		if(enabled)
		{
			ctrlEditMode = true;
			
			bottomBar.setVisibility(View.INVISIBLE);
			toolsPanel.setVisibility(View.INVISIBLE);
			saveMenu.setVisibility(View.INVISIBLE);
			ctrlMenu.setVisibility(View.VISIBLE);
			// ctrlMenuRight is null when findViewById found no such view, so every use is guarded.
			if(ctrlMenuRight != null)
				ctrlMenuRight.setVisibility(View.VISIBLE);
			abxyPanel.setVisibility(View.INVISIBLE);
			enablePanel.setVisibility(View.INVISIBLE);
			
			dpadView.setVisibility(View.VISIBLE);
			buttonsView.setVisibility(View.VISIBLE);
			lView.setVisibility(View.VISIBLE);
			rView.setVisibility(View.VISIBLE);
			selectView.setVisibility(View.VISIBLE);
			startView.setVisibility(View.VISIBLE);
			extra1View.setVisibility(View.VISIBLE);
			extra2View.setVisibility(View.VISIBLE);
			extra3View.setVisibility(View.VISIBLE);
			
			setAlphaCompat(dpadView, 0.6f);
			setAlphaCompat(buttonsView, 0.6f);
			setAlphaCompat(lView, 0.6f);
			setAlphaCompat(rView, 0.6f);
			setAlphaCompat(startView, 0.6f);
			setAlphaCompat(selectView, 0.6f);
			setAlphaCompat(extra1View, 0.6f);
			setAlphaCompat(extra2View, 0.6f);
			setAlphaCompat(extra3View, 0.6f);
			
			setAlphaCompat(topScreen, 0.2f);
			setAlphaCompat(bottomScreen, 0.2f);
			
			gridOverlay.setVisibility(View.VISIBLE);
			
			// The title must be saved before the header replaces it, since leaving restores
			// exactly this text.
			savedTitle = ((TextView)findViewById(R.id.custom_title)).getText().toString();
			((TextView)findViewById(R.id.custom_title)).setText(getResources().getString(R.string.str_cm_ctrlheader));
			
		}
		else
		{
			ctrlEditMode = false;
			
			bottomBar.setVisibility(View.VISIBLE);
			ctrlMenu.setVisibility(View.INVISIBLE);
			if(ctrlMenuRight != null)
				ctrlMenuRight.setVisibility(View.INVISIBLE);
			abxyPanel.setVisibility(View.INVISIBLE);
			enablePanel.setVisibility(View.INVISIBLE);
			
			dpadView.setVisibility(View.INVISIBLE);
			buttonsView.setVisibility(View.INVISIBLE);
			lView.setVisibility(View.INVISIBLE);
			rView.setVisibility(View.INVISIBLE);
			selectView.setVisibility(View.INVISIBLE);
			startView.setVisibility(View.INVISIBLE);
			extra1View.setVisibility(View.INVISIBLE);
			extra2View.setVisibility(View.INVISIBLE);
			extra3View.setVisibility(View.INVISIBLE);
			
			setAlphaCompat(topScreen, 0.4f);
			setAlphaCompat(bottomScreen, 0.4f);
			
			if(selectedScreen != null)
				setAlphaCompat(selectedScreen, 0.7f);
			
			gridOverlay.setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.custom_title)).setText(savedTitle);
			
		}
		
	}
	
	/**
	 * Dispatches every button and checkbox in the editor by view id; ids not listed fall to the
	 * empty default.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// Drops unsaved screen and control changes in favour of the manager's state after
			// setScreenMode.
			case R.id.btn_resetdefault:
				
				resetLayout();
				
				break;
				
			// Screen views are copied into screenState first, then both states go to the manager
			// and saveLayout(false) stores them as the global layout. Control edits count only if
			// confirmed with OK, because only saveCtrlLayout updates controlState. layoutMode is
			// put on this activity's own intent before finishing.
			case R.id.btn_savedefault:
				
				captureScreenLayout(screenState);
				
				layoutManager.setLayoutState(screenState);
				layoutManager.setViewport(controlState);
				layoutManager.saveLayout(false, layoutMode);
				
				saveMenu.setVisibility(View.INVISIBLE);
				getIntent().putExtra("LAYOUT", layoutMode);
				finish();
				
				break;
				
			// Same as the global save, but saveLayout(true) writes the per-game slot.
			case R.id.btn_saveforgame:
				
				captureScreenLayout(screenState);
				
				layoutManager.setLayoutState(screenState);
				layoutManager.setViewport(controlState);
				layoutManager.saveLayout(true, layoutMode);
				
				saveMenu.setVisibility(View.INVISIBLE);
				getIntent().putExtra("LAYOUT", layoutMode);
				finish();
				
				break;
				
			// Deletes the per-game layout and greys out swap and delete. It then falls back to the
			// global layout if one exists, or to resetLayout with an empty title otherwise.
			case R.id.btn_deleteforgame:
	
				if(hasGameLayout)
				{
					layoutManager.deleteGameLayout(layoutMode);
					
					((Button)findViewById(R.id.btn_swaplayout)).setEnabled(false);
					((Button)findViewById(R.id.btn_swaplayout)).setTextColor(0xFF555555);
					((Button)findViewById(R.id.btn_deleteforgame)).setEnabled(false);
					((Button)findViewById(R.id.btn_deleteforgame)).setTextColor(0xFF555555);
					hasGameLayout = false;

					// Reloading from the global layout replaces any unsaved edits in the views.
					if(hasGlobalLayout)
					{
						((TextView)findViewById(R.id.custom_title)).setText(getResources().getString(R.string.str_cm_defaultheader));
						layoutScope = LayoutScope.Global;
						reloadLayout(false);
					}
					else
					{
						((TextView)findViewById(R.id.custom_title)).setText(getResources().getString(R.string.empty));
						layoutScope = LayoutScope.New;
						resetLayout();
					}
					
					saveMenu.setVisibility(View.INVISIBLE);
					
				}
				
				break;
				
			// Works only when both layouts exist. It flips layoutScope between ForGame and Global,
			// reloads that layout into the views, dropping unsaved edits, and updates the button
			// text and title to match.
			case R.id.btn_swaplayout:		
				if(hasGameLayout && hasGlobalLayout)
				{
					if(layoutScope == LayoutScope.Global)
					{
						((Button)findViewById(R.id.btn_swaplayout)).setText(getResources().getString(R.string.str_cm_editdefault));
						((TextView)findViewById(R.id.custom_title)).setText(getResources().getString(R.string.str_cm_forgameheader));
						layoutScope = LayoutScope.ForGame;
						reloadLayout(true);
					}
					else if(layoutScope == LayoutScope.ForGame)
					{
						((Button)findViewById(R.id.btn_swaplayout)).setText(getResources().getString(R.string.str_cm_editforgame));
						((TextView)findViewById(R.id.custom_title)).setText(getResources().getString(R.string.str_cm_defaultheader));
						layoutScope = LayoutScope.Global;
						reloadLayout(false);
					}
					
				}
				
				break;
				
			// Toggles the save menu's visibility.
			case R.id.btn_layoutmenu:
				
				if(saveMenu.getVisibility() == View.VISIBLE)
					saveMenu.setVisibility(View.INVISIBLE);
				else
					saveMenu.setVisibility(View.VISIBLE);
					
				break;
				
			// The tools panel opens only with a selected screen; otherwise a toast asks for a
			// selection and toolsOpen stays unchanged.
			case R.id.btn_custextra:
				
				if(selectedScreen != null)
				{
					toolsOpen = !toolsOpen;

					if(toolsOpen)
					{
						((Button)findViewById(R.id.btn_custextra)).setText(getResources().getString(R.string.str_cm_tool_close));
						toolsPanel.setVisibility(View.VISIBLE);
						saveMenu.setVisibility(View.INVISIBLE);
					}
					else
					{
						((Button)findViewById(R.id.btn_custextra)).setText(getResources().getString(R.string.str_cm_tool_open));
						toolsPanel.setVisibility(View.INVISIBLE);
					}
					
				}
				else
					showToast(getResources().getString(R.string.str_cm_selecttoast));
				
				break;
				
			// Previews the layout VirtualController builds for the manager's screen size, portrait
			// when mode 2, in the views only. OK keeps it through saveCtrlLayout, and Cancel
			// restores controlState.
			case R.id.btn_ctrldefault:
				
				applyControlLayout(VirtualController.createLayout(getApplicationContext(), (int)layoutManager.getScreenWidth(), (int)layoutManager.getScreenHeight(), (layoutMode == 2)));
				
				break;
				
			case R.id.btn_editctrl:
				
				setCtrlEditMode(true);
				
				break;

			// Writes the checkbox state into the selected control's tag, where saveCtrlLayout
			// reads it on OK.
			case R.id.editor_button_enabled:
				
				if(selectedCtrl != null)
				{
					TouchPoint t = (TouchPoint)selectedCtrl.getTag();
					t.enabled = ((CheckBox)v).isChecked();
					selectedCtrl.setTag(t);
					
				}
				else
					showToast(getResources().getString(R.string.str_cm_selectctrltoast));
				
				break;
				
			// Views return to controlState, dropping drags, resizes, enable changes and ABXY
			// choices made since entering.
			case R.id.btn_ctrlcancel:
				
				setCtrlEditMode(false);
				applyControlLayout(controlState);
				
				break;
				
			// saveCtrlLayout runs before leaving, while the views still hold the edited layout.
			case R.id.btn_ctrlok:
				
				saveCtrlLayout();
				setCtrlEditMode(false);
				
				break;
				
			// Swaps the control menus for the zoom bar and sets the bar from the control's height.
			// onProgressChanged then resizes selectedCtrl because ctrlEditMode is on.
			case R.id.btn_ctrlresize:
				
				if(selectedCtrl != null)
				{
					ctrlMenu.setVisibility(View.INVISIBLE);
					if(ctrlMenuRight != null)
						ctrlMenuRight.setVisibility(View.INVISIBLE);
					zoomBar.setVisibility(View.VISIBLE);
					((SeekBar)findViewById(R.id.sb_screensize)).setProgress(heightToProgress(selectedCtrl));
					((SeekBar)findViewById(R.id.sb_screensize)).setEnabled(true);
					
					resizing = true;
					
				}
				else
					showToast(getResources().getString(R.string.str_cm_selectctrltoast));
				
				break;
				
			// Shows the zoom bar in place of the bottom bar and sets it from the selected screen's
			// height; resizing stays true until btn_resizeok.
			case R.id.btn_resizescreen:
				
				if(selectedScreen != null)
				{
					zoomBar.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.INVISIBLE);
					saveMenu.setVisibility(View.INVISIBLE);
					((SeekBar)findViewById(R.id.sb_screensize)).setProgress(heightToProgress(selectedScreen));
					((SeekBar)findViewById(R.id.sb_screensize)).setEnabled(true);
					
					resizing = true;
					
				}
				else
					showToast(getResources().getString(R.string.str_cm_selecttoast));
				
				
				break;
				
			// Closes the zoom bar. In control editing it brings back the control menus; otherwise
			// it may snap the screen's size and then shows the bottom bar again.
			case R.id.btn_resizeok:
				
				if(ctrlEditMode)
				{
					ctrlMenu.setVisibility(View.VISIBLE);
					if(ctrlMenuRight != null)
						ctrlMenuRight.setVisibility(View.VISIBLE);
					
				}
				else
				{
					// Match the other screen's size and alignment when within 5% of it
					if((layoutMode != 4) && (layoutMode != 3) && (EmulatorSettings.smartEdit))
					{
						if(selectedScreen != null)
						{
							RelativeLayout.LayoutParams other = selectedScreen == topScreen ? (RelativeLayout.LayoutParams)bottomScreen.getLayoutParams() : (RelativeLayout.LayoutParams)topScreen.getLayoutParams();
							RelativeLayout.LayoutParams current = (RelativeLayout.LayoutParams)selectedScreen.getLayoutParams();
						
							try
							{
								// Example: current width 500 and other 512 give dw = 12/512, about
								// 0.023, under 0.05, so the width becomes 512. The margin on the
								// snap axis is copied whenever either dimension matched.
								float dw = (float)Math.abs(current.width - other.width) / (float)other.width;
								float dh = (float)Math.abs(current.height - other.height) / (float)other.height;
							
								if((dw < 0.05f) || (dh < 0.05f))
								{
									if(dw < 0.05f)
									{
										current.width = other.width;
									}
									
									if(dh < 0.05f)
									{
										current.height = other.height;
									}
									
									// Mode 2 lines up left edges; other modes line up top edges.
									if(layoutMode == 2)
									{
										current.leftMargin = other.leftMargin;
									}
									else
									{
										current.topMargin = other.topMargin;
									}
									
									// The result is clamped inside the display, far edge first, so
									// an oversized screen ends at margin 0.
									if((current.leftMargin + current.width) >= display.width)
									{
										current.leftMargin = display.width - current.width;
									}
									
									if(current.leftMargin < 0)
									{
										current.leftMargin = 0;
									}
									
									if((current.topMargin + current.height) >= display.height)
									{
										current.topMargin = display.height - current.height;
									}
									
									if(current.topMargin < 0)
									{
										current.topMargin = 0;
									}
									
									selectedScreen.setLayoutParams(current);
									
								}
								
							}
							catch(Exception e)
							{
							}
							
						}
						
					}
					
					bottomBar.setVisibility(View.VISIBLE);
					
				}
				
				zoomBar.setVisibility(View.INVISIBLE);
				resizing = false;
				
				break;
				
			// Buttons 1x to 8x call setPixelScale with their factor; onCreate left listeners only
			// on factors that fit.
			case R.id.btn_tool_1x:

				setPixelScale(1);
				
				break;
				
			case R.id.btn_tool_2x:
				
				setPixelScale(2);
				
				break;
				
			case R.id.btn_tool_3x:
				
				setPixelScale(3);
				
				break;
				
			case R.id.btn_tool_4x:
				
				setPixelScale(4);
				
				break;
				
			case R.id.btn_tool_5x:
				
				setPixelScale(5);
				
				break;
				
			case R.id.btn_tool_6x:
				
				setPixelScale(6);
				
				break;
				
			case R.id.btn_tool_7x:
				
				setPixelScale(7);
				
				break;
				
			case R.id.btn_tool_8x:
				
				setPixelScale(8);
				
				break;
	
			case R.id.btn_tool_left:
				
				alignScreen(Alignment.Left);
	
				break;
				
			case R.id.btn_tool_right:
				
				alignScreen(Alignment.Right);
				
				break;
				
			case R.id.btn_tool_top:
				
				alignScreen(Alignment.Top);
				
				break;
				
			case R.id.btn_tool_bottom:
				
				alignScreen(Alignment.Bottom);
				
				break;
				
			case R.id.btn_tool_center:
				
				alignScreen(Alignment.Center);
				
				break;
				
			// Scales toward a fixed physical size using the display's size in millimetres. In mode
			// 2, where maxScreenHeight is three quarters of the width, the screen ends 64 mm wide;
			// other modes make it 48 mm tall. A display no larger than that gets full size.
			// Example: heightMm 60 gives progress 800.
			case R.id.btn_tool_original:
				
				if(layoutMode == 2)
				{
					if(64.0f >= display.widthMm)
					{
						setScreenScale(1000);
					}
					else
					{
						setScreenScale((int)((64.0f / display.widthMm) * 1000.0f));
					}
					
				}
				else
				{
					if(48.0f >= display.heightMm)
					{
						setScreenScale(1000);
					}
					else
					{
						setScreenScale((int)((48.0f / display.heightMm) * 1000.0f));
					}
					
				}
				
				break;
				
			// Mode 2 gets full size; other modes get about half of maxScreenHeight (499 of 1000).
			case R.id.btn_tool_50h:
				
				if(layoutMode == 2)
					setScreenScale(1000);
				else
					setScreenScale(499);
				
				break;
				
			// Other modes pick the height whose width is half the display: 1280 by 656 at 4:3
			// gives 640 / 1.333 = 480 and 480 / 656, progress 731. In mode 2, progress 499 already
			// gives about half the width.
			case R.id.btn_tool_50w:
				
				if(layoutMode == 2)
					setScreenScale(499);
				else
					setScreenScale((int)(((display.width / 2) / aspectRatio / (float)display.height) * 1000.0f));
				
				break;
				
			// Gap, full-height and full-width tools act on the screens directly and do not touch
			// the size bar.
			case R.id.btn_tool_gap:
				
				arrangeGap();
				
				break;
				
			case R.id.btn_tool_v100:
				
				fitScreenHeight();
				
				break;
				
			case R.id.btn_tool_h100:
				
				fitScreenWidth();
				
				break;
			
			default:
				
				break;
							
		}
		
	}
	
	/**
	 * Order matters here: window flags and requestWindowFeature come before setContentView.
	 * display and layoutManager must exist before buildLayout. applyControlLayout and every
	 * findViewById lookup run only after setContentView.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The starting intent must carry the LAYOUT int extra; it picks the screen mode being
		// edited.
		layoutMode = getIntent().getExtras().getInt("LAYOUT");
		
		resizing = false;
		toolsOpen = false;
		ctrlEditMode = false;
		
		display = EmuUtils.getDisplayInfo(this);
		display.height -= EmulatorSettings.adBandHeight; // the ad band above the editor, as above the game view
		
		layoutManager = new ScreenLayoutManager(getApplicationContext(), display.width, display.height);
		
		// Mode 2 locks portrait and caps height at three quarters of the width, so a 4:3 screen at
		// full height fills the width; 1080 px wide gives 810. Other modes lock landscape and use
		// the full height.
		if(layoutMode == 2)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			maxScreenHeight = display.width * 3 / 4; //fit screen width
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			maxScreenHeight = display.height;
		}
		
		maxCtrlWidth = display.width; // largest width a control can be resized to
		
		// Example: maxScreenHeight 720 gives 96 / 720 * 1000 = 133.
		minScaleProgress = (int)(96.0f / maxScreenHeight * 1000.0f);
		
		// Mode 4 screens take the display's own proportions; every other mode uses 4:3.
		if(layoutMode == 4)
			aspectRatio = (float)display.width / (float)display.height;
		else
			aspectRatio = 1.333333333333333333333333f;
		
		// 7 dp converted to pixels for the current density and truncated to an int.
		float gapPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		gapHeight = (int)gapPixels;
		
		LinearLayout layout = new LinearLayout(this);
		LinearLayout gap;
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// A banner AdView goes first in the vertical container, then the spacer, then the editor,
		// so rootLayout.getTop() as used in onTouch covers both.
		AdView mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		layout.addView(mAdView);
		
        mAdView.loadAd(adRequestBuilder.build());
		
		// buildLayout also sets controlState and screenState, which applyControlLayout below
		// needs.
		rootLayout = buildLayout();
		
		gap = new LinearLayout(this);
		
		RelativeLayout.LayoutParams gapLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, gapHeight);
		gap.setLayoutParams(gapLP);
		layout.addView(gap);
		layout.addView(rootLayout);
		setContentView(layout);
		
		// Hides the navigation bar with sticky immersive mode on API 19 and up;
		// onWindowFocusChanged sets it again later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			rootLayout.setSystemUiVisibility(
						  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		
		// Runs after setContentView because applyControlLayout looks up the ABXY checkboxes by id.
		applyControlLayout(controlState);
		
		bottomBar = (LinearLayout)findViewById(R.id.custom_bottom_bar);
		zoomBar = (LinearLayout)findViewById(R.id.custom_zoombar);
		toolsPanel = (LinearLayout)findViewById(R.id.custom_tools);
		saveMenu = (LinearLayout)findViewById(R.id.custom_save_menu);
		ctrlMenu = (LinearLayout)findViewById(R.id.custom_ctrl_menu);
		ctrlMenuRight = (LinearLayout)findViewById(R.id.custom_ctrl_menu_r);
		abxyPanel = (LinearLayout)findViewById(R.id.custom_abxy_panel);
		enablePanel = (LinearLayout)findViewById(R.id.custom_enable_panel);
		
		TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(getApplicationContext()), bottomBar);
		TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(getApplicationContext()), zoomBar);
		TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(getApplicationContext()), saveMenu);
		TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(getApplicationContext()), ctrlMenu);
		TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(getApplicationContext()), abxyPanel);
		TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(getApplicationContext()), enablePanel);
		
		if(ctrlMenuRight != null)
			TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(getApplicationContext()), ctrlMenuRight);
		
		// The bars and panels come from the inflated XML, so buildLayout's screens and controls
		// were added after them and would draw on top; these calls lift the panels back above.
		rootLayout.bringChildToFront(bottomBar);
		rootLayout.bringChildToFront(zoomBar);
		rootLayout.bringChildToFront(toolsPanel);
		rootLayout.bringChildToFront(saveMenu);
		rootLayout.bringChildToFront(ctrlMenu);
		
		if(ctrlMenuRight != null)
			rootLayout.bringChildToFront(ctrlMenuRight);
		
		rootLayout.bringChildToFront((Button)findViewById(R.id.btn_custextra));
		rootLayout.bringChildToFront((LinearLayout)findViewById(R.id.custom_title_holder));
		rootLayout.bringChildToFront(abxyPanel);
		rootLayout.bringChildToFront(enablePanel);
		
		((Button)findViewById(R.id.btn_custextra)).setTypeface(TypefaceHelper.getTypeface(getApplicationContext()));
		((TextView)findViewById(R.id.custom_title)).setTypeface(TypefaceHelper.getTypeface(getApplicationContext()));
		
		// A saved game layout wins the initial scope, then a global one, else New; delete is
		// greyed out without a game layout.
		hasGlobalLayout = EmulatorSettings.layoutConfigExists(layoutMode, false);
		hasGameLayout = EmulatorSettings.layoutConfigExists(layoutMode, true);
		
		if(hasGameLayout)
		{
			((TextView)findViewById(R.id.custom_title)).setText(getResources().getString(R.string.str_cm_forgameheader));
			layoutScope = LayoutScope.ForGame;
		}
		else if(hasGlobalLayout)
		{
			((TextView)findViewById(R.id.custom_title)).setText(getResources().getString(R.string.str_cm_defaultheader));
			((Button)findViewById(R.id.btn_deleteforgame)).setEnabled(false);
			((Button)findViewById(R.id.btn_deleteforgame)).setTextColor(0xFF555555);
			layoutScope = LayoutScope.Global;
		}
		else
		{
			((Button)findViewById(R.id.btn_deleteforgame)).setEnabled(false);
			((Button)findViewById(R.id.btn_deleteforgame)).setTextColor(0xFF555555);
			layoutScope = LayoutScope.New;
		}
		
		// Swapping needs both layouts to exist.
		if(!(hasGameLayout && hasGlobalLayout))
		{
			((Button)findViewById(R.id.btn_swaplayout)).setEnabled(false);
			((Button)findViewById(R.id.btn_swaplayout)).setTextColor(0xFF555555);
			
		}
		
		// Every panel but the bottom bar starts hidden.
		zoomBar.setVisibility(View.INVISIBLE);
		toolsPanel.setVisibility(View.INVISIBLE);
		saveMenu.setVisibility(View.INVISIBLE);
		ctrlMenu.setVisibility(View.INVISIBLE);
		if(ctrlMenuRight != null)
			ctrlMenuRight.setVisibility(View.INVISIBLE);
		abxyPanel.setVisibility(View.INVISIBLE);
		enablePanel.setVisibility(View.INVISIBLE);
		
		// The shared ButtonTouchListener is attached to the main menu buttons only, not to the
		// tool buttons.
		ButtonTouchListener touch = new ButtonTouchListener(this);
		
		((Button)findViewById(R.id.btn_resetdefault)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_savedefault)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_saveforgame)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_resizescreen)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_resizeok)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_custextra)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_layoutmenu)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_swaplayout)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_deleteforgame)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_editctrl)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_ctrlok)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_ctrlcancel)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_ctrldefault)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_ctrlresize)).setOnClickListener(this);
		
		((Button)findViewById(R.id.btn_tool_top)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_tool_left)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_tool_center)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_tool_right)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_tool_bottom)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_tool_50h)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_tool_50w)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_tool_original)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_tool_gap)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_tool_h100)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_tool_v100)).setOnClickListener(this);
		
		((CheckBox)findViewById(R.id.editor_abxy_a)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.editor_abxy_b)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.editor_abxy_x)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.editor_abxy_y)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.editor_button_enabled)).setOnClickListener(this);
		
		// Integer scale buttons that would exceed the available height are hidden
		for(int i = 0; i < 8; i++)
		{
			// Example: maxScreenHeight 656 keeps 1x to 3x (576) and hides 4x (768) and up.
			if(((i + 1) * 192.0f) <= maxScreenHeight)
			{
				((Button)findViewById(SCALE_BUTTON_IDS[i])).setOnClickListener(this);
				
			}
			else
			{
				((Button)findViewById(SCALE_BUTTON_IDS[i])).setVisibility(View.INVISIBLE);
				
			}
			
		}
		
		((Button)findViewById(R.id.btn_resetdefault)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_savedefault)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_saveforgame)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_resizescreen)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_resizeok)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_custextra)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_layoutmenu)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_swaplayout)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_deleteforgame)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_editctrl)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_ctrlok)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_ctrlcancel)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_ctrldefault)).setOnTouchListener(touch);
		((Button)findViewById(R.id.btn_ctrlresize)).setOnTouchListener(touch);
		
		// The gap tool is hidden and disabled in modes 3 and 4, which also skip neighbour
		// snapping.
		if((layoutMode == 4) || (layoutMode == 3))
		{
			((Button)findViewById(R.id.btn_tool_gap)).setEnabled(false);
			((Button)findViewById(R.id.btn_tool_gap)).setVisibility(View.INVISIBLE);
			
		}
		
		// Mode 4 hides the integer scale group.
		if(layoutMode == 4)
		{
			((LinearLayout)findViewById(R.id.custom_intscale)).setVisibility(View.INVISIBLE);
		}
		
		((SeekBar)findViewById(R.id.sb_screensize)).setOnSeekBarChangeListener(this);
		
	}
	
	/**
	 * Acts only on user drags (fromUser), so the setProgress calls elsewhere never resize. A rejected
	 * value puts the bar back at the current size.
	 */
	@Override
	public void onProgressChanged(SeekBar sb, int prog, boolean fromUser)
	{
		// ctrlEditMode picks the target of the bar, the selected control or the selected screen.
		if(ctrlEditMode)
		{
			if((selectedCtrl != null) && fromUser && !setCtrlScale(prog))
				sb.setProgress(heightToProgress(selectedCtrl));
			
		}
		else
		{
			if((selectedScreen != null) && fromUser && !setScreenScale(prog))
				sb.setProgress(heightToProgress(selectedScreen));
			
		}
		
	}
	
	/**
	 * Nothing happens at the start or end of a bar drag; resizing is live in onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar sb)
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar sb)
	{
		
	}
	
	/**
	 * Handles touches on screens and controls. Each view's TouchPoint tag holds the finger offset
	 * inside the view and the view size from ACTION_DOWN, which ACTION_MOVE uses; screens also
	 * keep the last lift time. Always returns true, so the view keeps getting the rest of the
	 * gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)v.getLayoutParams();
		TouchPoint t = (TouchPoint)v.getTag();

		// Screens start with no tag and get this new one stored at ACTION_DOWN; controls carry
		// theirs from buildLayout.
		if(t == null)
			t = new TouchPoint(this, true);
		
		int action = e.getActionMasked();
		int actionIndex = e.getActionIndex();

		// In control edit mode screens never move; touching one only clears the control selection.
		if(ctrlEditMode)
		{	
			switch(action)
			{
				case MotionEvent.ACTION_MOVE:
					
					// Only the control pressed at ACTION_DOWN follows the finger.
					if (v.equals(selectedCtrl))
					{
						float curX;
						float curY;
						
						// Raw coordinates minus the touch offset within the view give the new
						// top-left; y also loses the ad and gap above rootLayout. Each axis moves
						// only while the whole view stays on the display; otherwise that axis holds.
						curX = e.getRawX() - t.x;
						curY = e.getRawY() - t.y - rootLayout.getTop();
						
						if((curX >= 0) && (curX + t.width <= display.width))
							param.leftMargin = (int)curX;
						
						if((curY >= 0) && (curY + t.height <= display.height))
							param.topMargin = (int)curY;
						
						v.setLayoutParams(param);
						
					}
					
					break;
					
				case MotionEvent.ACTION_UP:
					
					// With smartEdit on, the control's centre snaps to the 20 px grid when the
					// finger lifts.
					if(EmulatorSettings.smartEdit && (selectedCtrl != null))
					{	
						snapToGrid(selectedCtrl);
					}
					
					break;
					
				// The finger's offset inside the view and the view's size are stored for the
				// coming moves.
				case MotionEvent.ACTION_DOWN:
					
					t.x = e.getX(actionIndex);
					t.y = e.getY(actionIndex);
					t.width = v.getWidth();
					t.height = v.getHeight();
					
					// Every control drops back to 0.6 before the touched one is raised to 0.9.
					setAlphaCompat(dpadView, 0.6f);
					setAlphaCompat(buttonsView, 0.6f);
					setAlphaCompat(lView, 0.6f);
					setAlphaCompat(rView, 0.6f);
					setAlphaCompat(startView, 0.6f);
					setAlphaCompat(selectView, 0.6f);
					setAlphaCompat(extra1View, 0.6f);
					setAlphaCompat(extra2View, 0.6f);
					setAlphaCompat(extra3View, 0.6f);
					
					// Only the nine controls can be selected; any other view clears the selection
					// and hides both side panels.
					if(v.equals(dpadView) || v.equals(buttonsView) || v.equals(lView) || v.equals(rView) || v.equals(selectView) || v.equals(startView) || v.equals(extra1View) || v.equals(extra2View) || v.equals(extra3View))
					{	
						v.setTag(t);
						
						selectedCtrl = (ImageView)v;
						setAlphaCompat(selectedCtrl, 0.9f);
						
						// The buttons block shows the ABXY checkboxes instead of the single
						// enabled checkbox, which the other controls show preset from their tag.
						if(selectedCtrl.equals(buttonsView))
						{
							abxyPanel.setVisibility(View.VISIBLE);
							enablePanel.setVisibility(View.INVISIBLE);
						}
						else
						{
							abxyPanel.setVisibility(View.INVISIBLE);
							enablePanel.setVisibility(View.VISIBLE);
							((CheckBox)findViewById(R.id.editor_button_enabled)).setChecked(t.enabled);
							
						}
						
					}
					else
					{
						selectedCtrl = null;
						enablePanel.setVisibility(View.INVISIBLE);
						abxyPanel.setVisibility(View.INVISIBLE);
					}
					
					
					break;
			}
			
		}
		else 
		{
		
			switch(action)
			{
				case MotionEvent.ACTION_UP:
					
					// downTime holds the time of the previous lift, not of a press. After a toggle
					// it is not updated, so with lifts at 0, 200 and 400 ms only the second
					// toggles: the third is 400 ms from the first.
					long time = System.currentTimeMillis();
					
					// A second tap within 250 ms toggles between full and minimum size
					if(time - t.downTime < 250)
					{
						toggleFitScreen(v);
						break;
					}
					
					// With smartEdit on, a lifted screen snaps to the other screen in every mode
					// but 3 and 4.
					if(EmulatorSettings.smartEdit && (selectedScreen != null) && (v.equals(selectedScreen)) && (layoutMode != 3) && (layoutMode != 4))
					{
						LinearLayout other = selectedScreen == topScreen ? bottomScreen : topScreen;	
						snapToNeighbor(other, selectedScreen);
					}
					
					t.downTime = time;
					
					break;
					
				case MotionEvent.ACTION_MOVE:
				
					// Same movement rule as for controls: an axis moves only while the whole view
					// stays on the display.
					if (v.equals(selectedScreen))
					{
						float curX;
						float curY;
						
						curX = e.getRawX() - t.x;
						curY = e.getRawY() - t.y - rootLayout.getTop();
						
						if((curX >= 0) && (curX + t.width <= display.width))
							param.leftMargin = (int)curX;
						
						if((curY >= 0) && (curY + t.height <= display.height))
							param.topMargin = (int)curY;
						
						v.setLayoutParams(param);
						
					}
					
					break;
					
				case MotionEvent.ACTION_DOWN:
					
					// Touching a screen selects it at 0.7 alpha and dims the other to 0.4.
					t.x = e.getX(actionIndex);
					t.y = e.getY(actionIndex);
					t.width = v.getWidth();
					t.height = v.getHeight();
					
					v.setTag(t);
					setAlphaCompat(v, 0.7f);
					
					// Any screen that is not topScreen must be bottomScreen, since only these two
					// screens get this listener.
					if(v.equals(topScreen))
					{
						if(bottomScreen != null)
							setAlphaCompat(bottomScreen, 0.4f);
						
						selectedScreen = topScreen;
					}
					else
					{
						setAlphaCompat(topScreen, 0.4f);
						selectedScreen = bottomScreen;
					}
					
					// With the zoom bar open, the bar jumps to the newly selected screen's height.
					if(resizing)
						((SeekBar)findViewById(R.id.sb_screensize)).setProgress(heightToProgress(selectedScreen));
	
					break;
					
			}
			
		}
	
		return true;
	}
	
	/**
	 * Sets the same system UI flags as onCreate again each time the window regains focus, on API
	 * 19 and up.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	    super.onWindowFocusChanged(hasFocus);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			if(hasFocus)
			{
				rootLayout.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				
			}					
			
		}
	    
	}
	
}
