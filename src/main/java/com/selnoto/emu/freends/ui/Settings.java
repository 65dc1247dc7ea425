/*
 * Builds a full-screen settings screen and writes every change straight into the static fields of
 * EmulatorSettings. The main menu and eight sub-pages all sit in one ViewAnimator. onCreate reads
 * those fields to fill checkboxes, seek bars and selection labels, then registers this activity as
 * the click, touch and seek-bar listener. onClick switches pages, stores a checkbox state, or
 * opens a dialog whose listener class receives this activity and can call back through the static
 * entry points. A SettingsNavigator, created last in onCreate, gets the control-id table and
 * handles key input, page selection, pause, resume and release, while settings are saved in
 * onDestroy.
 */
package com.selnoto.emu.freends.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.ui.keymap.ICadeMapper;
import com.selnoto.emu.freends.ui.keymap.VirtualController;
import com.selnoto.free.dsemulator.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One object serves every control: it implements the click, touch and seek-bar listener interfaces
 * and tells controls apart by view id inside each callback.
 */
public class Settings extends Activity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Row 0 lists the main-menu buttons. Rows 1 to 8 list the controls of each sub-page, and row N
	 * must match ViewAnimator child N and navigator.selectGroup(N): video 1, audio 2, input 3,
	 * controller 4, general 5, drive 6, system 7, advanced 8. Reordering rows without changing
	 * those indices breaks the link between page and controls.
	 */
	private static final int[][] controlGroupIds =
	{ { 
		R.id.btn_set_video, R.id.btn_set_audio, R.id.btn_set_input, R.id.btn_set_controller,
		R.id.btn_set_general, R.id.btn_set_gdrive, R.id.btn_set_system, R.id.btn_set_advanced }, {
		R.id.set_select_fs, R.id.sb_fs_value, R.id.set_select_ffwd_speed, R.id.cb_ffwd_indicator,
		R.id.set_select_filter, R.id.cb_gl16bit, R.id.cb_fixmainscreen, R.id.btn_set_ext_threaded,
		R.id.set_select_extdisplay, R.id.set_select_extdisplay_screen, R.id.sb_extborder_value }, 
	{ R.id.cb_sound, R.id.set_select_soundlatency, R.id.cb_mic,
		R.id.set_select_miclevel,},
	{ 
		R.id.cb_showmore, R.id.set_select_menubtn_pos, R.id.set_select_extrafunc_1,
		R.id.set_select_extrafunc_2, R.id.set_select_extrafunc_3,
		R.id.set_select_ctrlskin, R.id.cb_touchthrough, R.id.cb_haptic,
		R.id.cb_nodiagonals, R.id.sb_dpadmod_value, R.id.sb_btnmod_value,
		R.id.sb_ctrlalpha_value }, 
	{
		R.id.set_select_keymapid, R.id.btn_inputconfig, R.id.btn_inputconfig_extra, R.id.btn_inputname,
		R.id.btn_set_ext_disablemapped, R.id.cb_ffwdtoggle, R.id.cb_analogtriggers, R.id.set_select_analogtouch,
		R.id.sb_deadzone_value, R.id.set_show_moga_mapping }, 
	{
		R.id.cb_showfps, R.id.cb_fpstransparent, R.id.set_select_rotation,
		R.id.set_select_autosave, R.id.cb_autoresume, R.id.cb_overwrite,
		R.id.cb_loadconfirm, R.id.cb_cheats, R.id.btn_set_ext_devicebtn, R.id.cb_menubtn,
		R.id.set_select_defaultlayout, R.id.set_select_autofirespeed, R.id.btn_wifi }, 
	{ R.id.btn_set_ext_autodrive, R.id.btn_resetdrive }, 
	{ R.id.sys_nick, R.id.sys_bday, R.id.set_select_language, R.id.set_select_color,
		R.id.set_select_custom_date, R.id.set_select_custom_time, R.id.cb_custom_clock }, 
	{ R.id.cb_backupinsave, R.id.cb_caching, R.id.cb_ignorecardlimit, R.id.cb_autotrim,
		R.id.cb_lowrestextures, R.id.cb_smartedit } };
	
	/**
	 * Sixteen colour ints for the firmware colour. EmulatorSettings.firmwareColor is an index into
	 * this array, and onCreate resets it to 0 when it is out of range. The same array is given to
	 * ColorAdapter and returned by getColorPalette.
	 */
	private static int[] colorPalette =
	{ -9401192, -6267832, -4437940, -2840356, -2846624, -2310024, -5190532, 
		-9651092, -11498396, -8601444, -9913128, -12810044, -14660484, -9147220, 
		-5998396, -4431728 };
	
	/**
	 * Shows the main menu as child 0 and the sub-pages as children 1 to 8. The displayed child is
	 * the current page, and handleBackPress reads it to choose between leaving the activity and
	 * returning to the menu.
	 */
	private ViewAnimator viewAnimator;
	/**
	 * Created only at the end of onCreate, so onKeyDown, onPause, onResume and onDestroy rely on
	 * onCreate having finished. Each page switch calls its selectGroup with the same index as the
	 * displayed child.
	 */
	private SettingsNavigator navigator;
	/**
	 * Singleton key translator taken in onCreate; dispatchKeyEvent passes every key event through
	 * it before normal dispatch.
	 */
	private ICadeMapper inputFilter;
	
	/**
	 * Chooses the title and target label for one of the three extra-function slots. Index 1 picks
	 * the second slot and index 2 the third; 0, or any other value, keeps the first. The listener
	 * receives both the slot index and the label id, so it can store the choice and relabel the
	 * right row.
	 */
	private void showExtraFuncDialog(final int index)
	{
		int extraMsg = R.string.str_set_extrafunc_1;
		int extraId = R.id.set_selection_extrafunc_1;
		if(index == 1)
		{
			extraMsg = R.string.str_set_extrafunc_2;
			extraId = R.id.set_selection_extrafunc_2;
		}
		else if(index == 2)
		{
			extraMsg = R.string.str_set_extrafunc_3;
			extraId = R.id.set_selection_extrafunc_3;
		}
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// Items come from set_extra_funcs, the same array onCreate uses to label the slots, so a
		// chosen position matches the stored index.
		dialogBuilder.setTitle(extraMsg).setItems(R.array.set_extra_funcs, new ExtraFuncListener(this, index, extraId));
		dialogBuilder.create().show();
	}
	
	// Entry points used by the dialog listener classes
	static void handleBackPressFor(Settings settings)
	{
		settings.handleBackPress();
	}
	
	static void setSoundLatencyFor(Settings settings, int value)
	{
		settings.setSoundLatency(value);
	}
	
	static void showMessageFor(Settings settings, String msg)
	{
		// Goes through runOnUiThread, so a dialog listener may call this from any thread.
		settings.showMessageOnUiThread(msg);
	}
	
	private void showMessageOnUiThread(final String msg)
	{
		// runOnUiThread runs the ToastRunnable at once when already on the UI thread and otherwise
		// posts it there, so callers need not know which thread they are on.
		runOnUiThread(new ToastRunnable(this, msg));
	}
	
	static int[] getColorPalette()
	{
		// Returns the array itself, not a copy, so writing through this reference also changes the
		// palette this class draws from.
		return colorPalette;
	}

	private void handleBackPress()
	{
		// On the main menu (child 0) the activity finishes. On any sub-page it goes back to the
		// menu and tells the navigator, which keeps the navigator group equal to the displayed
		// child. The back row and the static entry point for dialog listeners both come here.
		if(viewAnimator.getDisplayedChild() == 0)
			finish();
		else
		{
			viewAnimator.setDisplayedChild(0);
			navigator.selectGroup(0);
		}
	}
	
	private void setSoundLatency(int value)
	{
		// A value equal to the current setting returns before the notice, so picking the same item
		// again shows nothing.
		if(value == EmulatorSettings.audioLatency)
			return;
		
		// Keeps 0, 1 and 3 as given and folds every other value into 2; for example, 7 is stored
		// as 2. onCreate labels the same four cases, with 2 falling into its default label.
		switch(value)
		{
		case 0:
			EmulatorSettings.audioLatency = 0;
			break;
		case 1:
			EmulatorSettings.audioLatency = 1;
			break;
		case 3:
			EmulatorSettings.audioLatency = 3;
			break;
		default:
			EmulatorSettings.audioLatency = 2;
			break;
		}
		
		// The str_set_restart_req message appears only after a real change.
		showMessageOnUiThread(getResources().getString(R.string.str_set_restart_req));
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// A null result means the mapper consumed the event, so true is returned and nothing else
		// sees it. A non-null result, which may differ from the input, goes through normal
		// dispatch and ends in onKeyDown or onKeyUp.
		KeyEvent nevent = inputFilter.translateKeyEvent(event);
		
		if(nevent != null)
			return super.dispatchKeyEvent(nevent);
		else
			return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A null Intent is ignored, so a plain cancel leaves everything as it was.
		if(data != null)
		{
			// Accepts only the KeyMapper request (7) and the KeyNamer request (13), each paired
			// with one result code. Any other pair changes nothing.
			if(requestCode == 7 && resultCode == 4106
					|| requestCode == 13 && resultCode == 4112)
			{
				Bundle extras = data.getExtras();
				// When DEVICENAME is present, it becomes the key-map device, the selection label
				// shows it, and the rename button is enabled.
				String name = extras.getString("DEVICENAME");
				if(name != null)
				{
					EmulatorSettings.setKeyMapDevice(name);
					((TextView)findViewById(R.id.set_selection_keymapid)).setText(name);
					((Button)findViewById(R.id.btn_inputname)).setEnabled(true);
					((Button)findViewById(R.id.btn_inputname)).setTextColor(Color.RED);
				}
			}
		}
	}
	
	/**
	 * One dispatcher for every registered view, switching on view id. Page buttons show
	 * ViewAnimator child N and call navigator.selectGroup(N) with the same N. Checkboxes copy
	 * isChecked into their EmulatorSettings field at once. Selection rows build a dialog whose
	 * listener receives this activity. Views that never had this listener attached, such as
	 * API-gated rows on older systems, never reach their case.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			//
			//navigation
			//
		case R.id.btn_settings_back:
			handleBackPress();
			break;
		case R.id.btn_set_video:
			// Page indices here must match the rows of controlGroupIds and the order of the
			// ViewAnimator children.
			viewAnimator.setDisplayedChild(1);
			navigator.selectGroup(1);
			break;
		case R.id.btn_set_audio:
			viewAnimator.setDisplayedChild(2);
			navigator.selectGroup(2);
			break;
		case R.id.btn_set_input:
			viewAnimator.setDisplayedChild(3);
			navigator.selectGroup(3);
			break;
		case R.id.btn_set_controller:		
			// The extra mapping row and its separator are shown and enabled only when the
			// navigator reports a controller ready. This is checked on every visit, so the page
			// reflects the controller state at the moment it opens.
			if(navigator.isControllerReady())
			{
				findViewById(R.id.set_moga_seperator).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.set_show_moga_mapping)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.set_show_moga_mapping)).setEnabled(true);
			}
			else
			{
				findViewById(R.id.set_moga_seperator).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.set_show_moga_mapping)).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.set_show_moga_mapping)).setEnabled(false);
			}
			viewAnimator.setDisplayedChild(4);
			navigator.selectGroup(4);
			break;
		case R.id.btn_set_general:
			viewAnimator.setDisplayedChild(5);
			navigator.selectGroup(5);
			break;
		case R.id.btn_set_gdrive:
			viewAnimator.setDisplayedChild(6);
			navigator.selectGroup(6);
			break;
		case R.id.btn_set_system:
			viewAnimator.setDisplayedChild(7);
			navigator.selectGroup(7);
			break;
		case R.id.btn_set_advanced:
			viewAnimator.setDisplayedChild(8);
			navigator.selectGroup(8);
			break;
		case R.id.btn_settings_back_advanced:
			// Every sub-page back row goes straight to the menu, with the same two calls as
			// handleBackPress uses for a sub-page.
			viewAnimator.setDisplayedChild(0);
			navigator.selectGroup(0);
			break;
		
		//
		//advanced menu
		//
		case R.id.cb_backupinsave:
			EmulatorSettings.backupInSavestates = ((CheckBox)v).isChecked();
			// Turning this off shows a warning string and turning it on shows the restart-required
			// string; the value is stored either way.
			if(!EmulatorSettings.backupInSavestates)
				showMessageOnUiThread(getResources().getString(R.string.str_set_backupinsave_warn));
			else
				showMessageOnUiThread(getResources().getString(R.string.str_set_restart_req));
			break;
		case R.id.cb_caching:
			EmulatorSettings.zipCaching = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_ignorecardlimit:
			EmulatorSettings.ignoreGamecardLimit = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_autotrim:
			EmulatorSettings.autoTrim = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_lowrestextures:
			EmulatorSettings.useLowResTextures = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_smartedit:
			EmulatorSettings.smartEdit = ((CheckBox)v).isChecked();
			break;
			
		//
		//audio menu
		//
		case R.id.btn_settings_back_audio:
			viewAnimator.setDisplayedChild(0);
			navigator.selectGroup(0);
			break;
		case R.id.cb_sound:
			EmulatorSettings.soundEnabled = ((CheckBox)v).isChecked();
			break;
		case R.id.set_select_soundlatency:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Items follow set_audio_latency_items. setSoundLatencyFor is the entry point a
			// listener can use to apply a choice through setSoundLatency.
			dialogBuilder.setTitle(R.string.str_set_soundlatency).
					setItems(R.array.set_audio_latency_items, new SoundLatencyListener(this));
			dialogBuilder.create().show();
		}
			break;
		case R.id.cb_mic:
			EmulatorSettings.micEnabled = ((CheckBox)v).isChecked();
			break;
		case R.id.set_select_miclevel:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Items follow set_mic_level_items, the array onCreate indexes with micLevel to label
			// this row.
			dialogBuilder.setTitle(R.string.str_set_miclevel).
					setItems(R.array.set_mic_level_items, new MicLevelListener(this));
			dialogBuilder.create().show();
		}
			break;
		
		//
		//controller menu
		//
		case R.id.btn_settings_back_controller:
			viewAnimator.setDisplayedChild(0);
			navigator.selectGroup(0);
			break;
		case R.id.set_select_keymapid:
		{
			// The list always has four entries: the built-in controller name first, then key-map
			// device slots 0, 1 and 2. An empty slot is shown as the null-device string. Position
			// 0 is therefore the controller, and positions 1 to 3 are the slot index plus one.
			String nullName = getResources().getString(R.string.str_set_keymapnull);
			String ctrlName = EmulatorSettings.controllerName;
			String dev1Name = EmulatorSettings.getKeyMapDevice(0) != null ? EmulatorSettings.getKeyMapDevice(0) : nullName;
			String dev2Name = EmulatorSettings.getKeyMapDevice(1) != null ? EmulatorSettings.getKeyMapDevice(1) : nullName;
			String extraName = EmulatorSettings.getKeyMapDevice(2) != null ? EmulatorSettings.getKeyMapDevice(2) : nullName;
			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.str_set_keymapid).
					setItems(new String[]{ctrlName, dev1Name, dev2Name, extraName}, new KeymapSelectionListener(this));
			dialogBuilder.create().show();
		
		}
			break;
		case R.id.btn_inputconfig:
			// With a built-in controller map and no device chosen (keyMapId -1), the button only
			// displays that fixed mapping in MappingInfo. Otherwise KeyMapper is started for a
			// result with request 7, which onActivityResult checks.
			if(EmulatorSettings.hasControllerKeyMap && EmulatorSettings.keyMapId == -1)
			{
				Intent mappingIntent = new Intent(this, MappingInfo.class);
				// MAPPINGID carries the resource id of the controller's mapping array and
				// MAPPINGNAME its display name; no result is expected back.
				mappingIntent.putExtra("MAPPINGID", EmulatorSettings.controllerMappingResId);
				mappingIntent.putExtra("MAPPINGNAME", EmulatorSettings.controllerName);
				startActivity(mappingIntent);
			}
			else
			{
				Intent inputIntent = new Intent(this, KeyMapper.class);
				// INPUTTYPEEXT false asks KeyMapper for the normal map. The extra button below
				// passes true but uses the same request code, so both results are handled alike.
				inputIntent.putExtra("INPUTTYPEEXT", false);
				startActivityForResult(inputIntent, 7);
			}
			break;
		case R.id.btn_inputconfig_extra:
		{	
			Intent inputIntent = new Intent(this, KeyMapper.class);
			inputIntent.putExtra("INPUTTYPEEXT", true);
			startActivityForResult(inputIntent, 7);
		}
			break;
		case R.id.btn_inputname:
		{
			Intent nameIntent = new Intent(this, KeyNamer.class);
			// Request 13 is the KeyNamer code that onActivityResult pairs with its own result code
			// before reading DEVICENAME.
			startActivityForResult(nameIntent, 13);
		}
			break;
		case R.id.btn_set_ext_disablemapped:
			((CheckBox)findViewById(R.id.cb_disablemapped)).performClick();
			break;
		case R.id.cb_disablemapped:
			EmulatorSettings.disableMapped = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_ffwdtoggle:
			EmulatorSettings.fastForwardToggle = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_analogtriggers:
		{
			// Stored only from API 12 up. On older systems onCreate disables and unchecks this box
			// and never registers it.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			{
				EmulatorSettings.analogTriggers = ((CheckBox)v).isChecked();
			}
		}
			break;
		case R.id.set_select_analogtouch:
		{
			// The analog touch dialog is also limited to API 12 and up, matching the listener
			// registration in onCreate.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(R.string.str_set_analogtouch_title).
						setItems(R.array.set_analogstick_items, new AnalogTouchListener(this));
				dialogBuilder.create().show();
			}
		}
			break;
		case R.id.set_show_moga_mapping:
		{
			Intent mappingIntent = new Intent(this, MappingInfo.class);
			// Chooses between two fixed mapping arrays and their names using
			// navigator.isMogaPro(), and opens MappingInfo without expecting a result.
			if(navigator.isMogaPro())
			{
				mappingIntent.putExtra("MAPPINGID", R.array.set_mapping_moga_pro);
				mappingIntent.putExtra("MAPPINGNAME", "MOGA Pro");
			}
			else
			{
				mappingIntent.putExtra("MAPPINGID", R.array.set_mapping_moga_pocket);
				mappingIntent.putExtra("MAPPINGNAME", "MOGA Pocket");
			}
			startActivity(mappingIntent);
		}
			break;
			
		//
		//gdrive menu
		//
		case R.id.btn_settings_back_gdrive:
			viewAnimator.setDisplayedChild(0);
			navigator.selectGroup(0);
			break;
		case R.id.btn_set_ext_autodrive:
			((CheckBox)findViewById(R.id.cb_autodrive)).performClick();
			break;
		case R.id.cb_autodrive:
			EmulatorSettings.autoCheckDrive = ((CheckBox)v).isChecked();
			break;
		case R.id.btn_resetdrive:
			// Does nothing when no account is stored. Otherwise the account is cleared before the
			// confirmation appears, so the reset holds however the dialog is closed. The button is
			// then disabled to block a second press.
			if(EmulatorSettings.lastGoogleDriveAccount != null)
			{
				EmulatorSettings.lastGoogleDriveAccount = null;
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setMessage(getResources().getString(R.string.str_set_resetdrive_confirm))
						.setCancelable(true)
						.setPositiveButton("OK", new CancelCloseListener(this));
				dialogBuilder.create().show();
				((Button)findViewById(R.id.btn_resetdrive)).setEnabled(false);
				((Button)findViewById(R.id.btn_resetdrive)).setTextColor(Color.GRAY);
			}
			break;
		case R.id.btn_settings_back_general:
			viewAnimator.setDisplayedChild(0);
			navigator.selectGroup(0);
			break;
		
		//
		//general menu
		//
		case R.id.cb_showfps:
			EmulatorSettings.showFps = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_fpstransparent:
			EmulatorSettings.fpsTransparent = ((CheckBox)v).isChecked();
			break;
		case R.id.set_select_rotation:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Items follow set_rotation_type, the array onCreate indexes with rotationMode to
			// label this row.
			dialogBuilder.setTitle(R.string.str_set_autorotate).
					setItems(R.array.set_rotation_type, new RotationTypeListener(this));
			dialogBuilder.create().show();
		}
			break;
		case R.id.set_select_autosave:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Items follow set_autosave_type, the array onCreate indexes with autosaveMode.
			dialogBuilder.setTitle(R.string.str_set_autosave).
					setItems(R.array.set_autosave_type, new AutosaveTypeListener(this));
			dialogBuilder.create().show();
		}
			break;
		case R.id.cb_autoresume:
			EmulatorSettings.shortcutAutoResume = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_overwrite:
			EmulatorSettings.overwriteNeedsConfirm = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_loadconfirm:
			EmulatorSettings.loadNeedsConfirm = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_cheats:
			EmulatorSettings.cheatsEnabled = ((CheckBox)v).isChecked();
			break;
		case R.id.btn_set_ext_devicebtn:
			((CheckBox)findViewById(R.id.cb_devicebtn)).performClick();
			break;
		case R.id.cb_devicebtn:
			EmulatorSettings.disableBackButton = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_menubtn:
			EmulatorSettings.disableMenuButton = ((CheckBox)v).isChecked();
			break;
		case R.id.set_select_defaultlayout:
		{
			// The adapter supplies the icon rows and the listener gets the names. Passing -1
			// pre-checks no row, so any tap counts as a choice.
			String[] layouts = getResources().getStringArray(R.array.set_gm_layouts);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LayoutAdapter layoutAdapter = new LayoutAdapter(this, LayoutAdapter.LAYOUT_ICONS);
		
			dialogBuilder.setTitle(R.string.str_set_defaultlayout).
					setSingleChoiceItems(layoutAdapter, -1, new DefaultLayoutListener(this, layouts));
			dialogBuilder.create().show();
		}
			break;
		case R.id.set_select_autofirespeed:
		{
			// The same string array feeds both the list and the listener, so a chosen position
			// indexes afSpeeds directly. onCreate uses this array to label the stored speed.
			String[] afSpeeds = getResources().getStringArray(R.array.set_autofire_frequency);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.str_set_autofirespeed).
					setItems(R.array.set_autofire_frequency, new AutoFireSpeedListener(this, afSpeeds));
			dialogBuilder.create().show();
		}
			break;
		case R.id.btn_wifi:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Only shows a message; nothing in EmulatorSettings changes here.
			dialogBuilder.setMessage(getResources().getString(R.string.str_set_wifi_msg))
					.setCancelable(true)
					.setPositiveButton("OK", new CancelDismissListener(this));
			dialogBuilder.create().show();
		}
			
			break;
		case R.id.btn_settings_back_input:
			viewAnimator.setDisplayedChild(0);
			navigator.selectGroup(0);
			break;
		
		//
		//input menu
		//
		case R.id.cb_showmore:
			EmulatorSettings.showStartSelect = ((CheckBox)v).isChecked();
			break;
		case R.id.set_select_menubtn_pos:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Items follow set_menu_button_position, which onCreate indexes with menuButtonPos.
			dialogBuilder.setTitle(R.string.str_set_menubtn_pos).
					setItems(R.array.set_menu_button_position,
							new MenuButtonPositionListener(this));
			dialogBuilder.create().show();
		}
			break;
		case R.id.set_select_extrafunc_1:
			showExtraFuncDialog(0);
			break;
		case R.id.set_select_extrafunc_2:
			showExtraFuncDialog(1);
			break;
		case R.id.set_select_extrafunc_3:
			showExtraFuncDialog(2);
			break;
		case R.id.set_select_ctrlskin:
		{
			// Position 0 is always the default skin, and skin i-1 sits at position i; for skins
			// {A, B} the list is {default, A, B}. A null or empty skin list gives a one-item list.
			// The listener receives displayNames so it can map a chosen position back to a name.
			String[] skinNames = VirtualController.listSkins();
			String[] displayNames;
			if(skinNames == null || skinNames.length <= 0)
				displayNames = new String[]{ 
						 getResources().getString(R.string.str_set_ctrlskin_default) };
			else
			{
				displayNames = new String[skinNames.length + 1];
				displayNames[0] = getResources().getString(R.string.str_set_ctrlskin_default);
				for(int i = 1; i < displayNames.length; i++)
					displayNames[i] = skinNames[i - 1];
			}
			
    		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    		dialogBuilder.setTitle(R.string.str_set_ctrlskin).
    				setItems(displayNames, new ControlSkinListener(this, displayNames));
    		dialogBuilder.create().show();
		}
			break;
			
		case R.id.cb_touchthrough:
			EmulatorSettings.touchThrough = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_haptic:
			EmulatorSettings.hapticFeedback = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_nodiagonals:
			EmulatorSettings.noDiagonals = ((CheckBox)v).isChecked();
			break;
			
		//
		//system menu
		//
		case R.id.btn_settings_back_system:
			viewAnimator.setDisplayedChild(0);
			navigator.selectGroup(0);
			break;
		case R.id.set_select_language:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Items follow set_fw_languages, the array onCreate checks firmwareLanguage against.
			dialogBuilder.setTitle(R.string.str_set_language_title).
					setItems(R.array.set_fw_languages, new LanguageListener(this));
			dialogBuilder.create().show();
		}
			break;
		case R.id.set_select_color:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// The adapter draws the palette entries and -1 leaves no row checked. The listener
			// gets the chosen position, which is an index into colorPalette as onCreate expects.
			dialogBuilder.setTitle(R.string.str_set_color).
					setSingleChoiceItems(new ColorAdapter(this, this,
							colorPalette), -1, new ColorPickListener(this));
			dialogBuilder.create().show();
		}
			break;
		case R.id.cb_custom_clock:
			EmulatorSettings.customClockEnable = ((CheckBox)v).isChecked();
			// Enabling stores the flag and then shows an information dialog; disabling only stores
			// it.
			if(EmulatorSettings.customClockEnable)
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setMessage(getResources().getString(R.string.str_set_custom_clock_msg))
						.setCancelable(true)
						.setPositiveButton("OK", new CancelListener(this));
				dialogBuilder.create().show();
			}
			break;
		case R.id.set_select_custom_date:
		{
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			// With no stored date (0), the picker opens on today; otherwise it opens on the stored
			// date. The picker's month is 0-based, as in Calendar.
			if(EmulatorSettings.customDate != 0L)
				calendar.setTimeInMillis(EmulatorSettings.customDate);
			DatePickerDialog dialog = new DatePickerDialog(this, new DateSetListener(this),
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle(R.string.str_set_custom_date);
			
			// setMinDate and setMaxDate exist only from API 11, so older systems get a picker
			// without bounds.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				Calendar lowerlimit = Calendar.getInstance(Locale.getDefault());
				// The deprecated Date constructor counts years from 1900 and months from 0, so
				// this is midnight on 1 January 2000 in the default time zone.
				Date minDate = new Date(100, 0, 1, 0, 0);
				lowerlimit.setTime(minDate);
				dialog.getDatePicker().setMinDate(lowerlimit.getTimeInMillis());
				
				Calendar upperlimit = Calendar.getInstance(Locale.getDefault());
				// Year 137 and month 11 give midnight on 31 December 2037, the latest day the
				// picker allows.
				Date maxDate = new Date(137, 11, 31, 0, 0);
				upperlimit.setTime(maxDate);
				dialog.getDatePicker().setMaxDate(upperlimit.getTimeInMillis());
			}
			
			dialog.show();
		}
			break;
		case R.id.set_select_custom_time:
		{
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			// The stored time is milliseconds after midnight; only hour and minute are read back.
			// A customTime of 0 means unset, so the current time is used.
			if(EmulatorSettings.customTime != 0L)
			{
				// For example, 45,900,000 ms gives hour 12, and its 765 whole minutes modulo 60
				// give minute 45.
				calendar.set(Calendar.HOUR_OF_DAY, (int)(EmulatorSettings.customTime / 3600000L));
				calendar.set(Calendar.MINUTE, (int)(EmulatorSettings.customTime / 60000L % 60));
			}
			
			TimePickerDialog dialog = new TimePickerDialog(this,
					new TimeSetListener(this), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
			dialog.show();
		}
			break;
		
		//
		//video menu
		//
		case R.id.btn_settings_back_video:
			viewAnimator.setDisplayedChild(0);
			navigator.selectGroup(0);
			break;
		case R.id.set_select_fs:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Items follow set_fs_items. onCreate labels the stored frameskipType 0, 1 or 2 and
			// disables the value bar for type 1.
			dialogBuilder.setTitle(R.string.str_set_fs).
					setItems(R.array.set_fs_items, new FrameSkipListener(this));
			dialogBuilder.create().show();
		}
			break;
	
		case R.id.set_select_ffwd_speed:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Items follow set_ffwd_speed_items; onCreate labels speeds 0 to 5.
			dialogBuilder.setTitle(R.string.str_set_ffwd_speed).
					setItems(R.array.set_ffwd_speed_items, new FastForwardListener(this));
			dialogBuilder.create().show();
		}
			break;
			
		case R.id.cb_ffwd_indicator:
			EmulatorSettings.showFfwdIndicator = ((CheckBox)v).isChecked();
			break;
			
		case R.id.set_select_filter:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Items follow set_filer_items. onCreate has labels for filters 0, 2, 3 and 4 and
			// shows the linear label for any other value.
			dialogBuilder.setTitle(R.string.str_set_filter).
					setItems(R.array.set_filer_items, new FilterListener(this));
			dialogBuilder.create().show();
		}
			break;
		case R.id.cb_gl16bit:
			EmulatorSettings.glUse16Bit = ((CheckBox)v).isChecked();
			break;
		case R.id.cb_fixmainscreen:
			EmulatorSettings.fixMainEngineScreen = ((CheckBox)v).isChecked();
			break;
		case R.id.btn_set_ext_threaded:
			((CheckBox)findViewById(R.id.cb_threaded)).performClick();
			break;
		case R.id.cb_threaded:
			EmulatorSettings.threaded3D = ((CheckBox)v).isChecked();
			// Enabling shows a warning string and disabling shows the restart-required string.
			if(EmulatorSettings.threaded3D)
				showMessageOnUiThread(getResources().getString(R.string.str_set_threaded_warn));
			else
				showMessageOnUiThread(getResources().getString(R.string.str_set_restart_req));
			break;
		
		case R.id. set_select_extdisplay:
		{
    		// displayNames is the same array as the dialog items, so the listener can label the
    		// row with the chosen entry.
    		String[] displayNames = getResources().getStringArray(R.array.set_extdisplay_type);			
    		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    		dialogBuilder.setTitle(R.string.str_set_extdisplay).
    				setItems(R.array.set_extdisplay_type, new ExtDisplayListener(this, displayNames));
    		dialogBuilder.create().show();
		}
			break;
		
		case R.id.set_select_extdisplay_screen:
		{
    		// The same pairing as the display type: the listener gets the item array so a position
    		// maps to its label.
    		String[] displayNames = getResources().getStringArray(R.array.set_extdisplay_screen);			
    		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    		dialogBuilder.setTitle(R.string.str_set_extdisplay_screen).
    				setItems(R.array.set_extdisplay_screen, new ExtDisplayScreenListener(this, displayNames));
    		dialogBuilder.create().show();
		}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The full-screen flag is set before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Inflated without a parent so the typeface can be applied to the whole tree before it
		// becomes the content view.
		ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.settings, null, false);
		Typeface ft = TypefaceHelper.getTypeface(getApplicationContext());
		TypefaceHelper.applyTypeface(ft, layout);
		setContentView(layout);
		// Lets the root hold focus while the device is in touch mode.
		layout.setFocusableInTouchMode(true);

		viewAnimator = (ViewAnimator)findViewById(R.id.set_animator);
		// Pages fade in and out on every setDisplayedChild.
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		viewAnimator.setInAnimation(in);
		viewAnimator.setOutAnimation(out);

		((TextView)findViewById(R.id.btn_set_controller)).setOnClickListener(this);
		// The other main-menu buttons (row 0) open their pages through onClick too.
		for(int id : controlGroupIds[0])
			findViewById(id).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_settings_back)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_settings_back_video)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_settings_back_audio)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_settings_back_input)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_settings_back_controller)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_settings_back_general)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_settings_back_gdrive)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_settings_back_system)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_settings_back_advanced)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_set_ext_threaded)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_set_ext_devicebtn)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_set_ext_disablemapped)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.btn_set_ext_autodrive)).setOnClickListener(this);
		
		((SeekBar)findViewById(R.id.sb_fs_value)).setProgress(EmulatorSettings.frameskipValue);
		((SeekBar)findViewById(R.id.sb_fs_value)).setOnSeekBarChangeListener(this);
		((SeekBar)findViewById(R.id.sb_fs_value)).setEnabled(true);
		((TextView)findViewById(R.id.set_fs_value)).setText(EmulatorSettings.frameskipValue + "");
		
		((SeekBar)findViewById(R.id.sb_ctrlalpha_value)).setProgress((int)(EmulatorSettings.controllerAlpha * 100.0f));
		((SeekBar)findViewById(R.id.sb_ctrlalpha_value)).setOnSeekBarChangeListener(this);
		((SeekBar)findViewById(R.id.sb_ctrlalpha_value)).setEnabled(true);
		((TextView)findViewById(R.id.set_ctrlalpha_value)).setText(
						(int)(EmulatorSettings.controllerAlpha * 100.0f) + "%");
		
		((SeekBar)findViewById(R.id.sb_dpadmod_value)).setProgress((int)((EmulatorSettings.dpadModifier - 1.0f) * 50.0f));
		((SeekBar)findViewById(R.id.sb_dpadmod_value)).setOnSeekBarChangeListener(this);
		((SeekBar)findViewById(R.id.sb_dpadmod_value)).setEnabled(true);
		((TextView)findViewById(R.id.set_dpadmod_value)).setText(String.format("%2.2f", EmulatorSettings.dpadModifier));
		
		((SeekBar)findViewById(R.id.sb_btnmod_value)).setProgress((int)((EmulatorSettings.buttonModifier - 1.0f) * 50.0f));
		((SeekBar)findViewById(R.id.sb_btnmod_value)).setOnSeekBarChangeListener(this);
		((SeekBar)findViewById(R.id.sb_btnmod_value)).setEnabled(true);
		((TextView)findViewById(R.id.set_btnmod_value)).setText(String.format("%2.2f", EmulatorSettings.buttonModifier));
		
		((SeekBar)findViewById(R.id.sb_deadzone_value)).setProgress((int)(EmulatorSettings.analogDeadzone * 100.0f));
		((SeekBar)findViewById(R.id.sb_deadzone_value)).setOnSeekBarChangeListener(this);
		((SeekBar)findViewById(R.id.sb_deadzone_value)).setEnabled(true);
		((TextView)findViewById(R.id.set_deadzone_value)).setText(
						(int)(EmulatorSettings.analogDeadzone * 100.0f) + "%");
		
		((TextView)findViewById(R.id.set_select_fs)).setOnClickListener(this);
		// Type 1 also disables the manual value bar. Types 0 and 2 leave it enabled, and any other
		// value leaves the label as laid out.
		switch(EmulatorSettings.frameskipType)
		{
		case 0:
			((TextView)findViewById(R.id.set_selection_fs)).setText(R.string.str_set_fs_auto);
			break;
		case 1:
			((TextView)findViewById(R.id.set_selection_fs)).setText(R.string.str_set_fs_none);
			((SeekBar)findViewById(R.id.sb_fs_value)).setEnabled(false);
			break;
		case 2:
			((TextView)findViewById(R.id.set_selection_fs)).setText(R.string.str_set_fs_manual);
			break;
		}
		
		((TextView)findViewById(R.id.set_select_filter)).setOnClickListener(this);
		// Values 0, 2, 3 and 4 have their own labels; 1 and any other value show the linear label.
		switch(EmulatorSettings.filter)
		{
		case 0:
			((TextView)findViewById(R.id.set_selection_filter)).setText(R.string.str_set_fnone);
			break;
		case 2:
			((TextView)findViewById(R.id.set_selection_filter)).setText(R.string.str_set_fs2x);
			break;
		case 3:
			((TextView)findViewById(R.id.set_selection_filter)).setText(R.string.str_set_fh2x);
			break;
		case 4:
			((TextView)findViewById(R.id.set_selection_filter)).setText(R.string.str_set_fquilez);
			break;
		default:
			((TextView)findViewById(R.id.set_selection_filter)).setText(R.string.str_set_flinear);
			break;
		}
		
		// External-display controls are wired only from API 17. Below that, the rows get no
		// listeners, show the not-available string, and the border bar is forced to 0 and
		// disabled.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			((TextView)findViewById(R.id.set_select_extdisplay)).setOnClickListener(this);
			String[] displayType = getResources().getStringArray(R.array.set_extdisplay_type);
			// Stored indices are range-checked against their label array, so a bad value leaves
			// the label unchanged instead of throwing. The same guard is used for mic level, menu
			// position, autosave, rotation, layout and autofire below.
			if(displayType != null && EmulatorSettings.extDisplayType >= 0
					&& EmulatorSettings.extDisplayType < displayType.length)
				((TextView)findViewById(R.id.set_selection_extdisplay)).
					setText(displayType[EmulatorSettings.extDisplayType]);
			
			((TextView)findViewById(R.id.set_select_extdisplay_screen)).setOnClickListener(this);
			displayType = getResources().getStringArray(R.array.set_extdisplay_screen);
			if(displayType != null && EmulatorSettings.extDisplayScreen >= 0
					&& EmulatorSettings.extDisplayScreen < displayType.length)
				((TextView)findViewById(R.id.set_selection_extdisplay_screen)).
					setText(displayType[EmulatorSettings.extDisplayScreen]);
			
			((SeekBar)findViewById(R.id.sb_extborder_value)).setProgress(EmulatorSettings.extDisplayBorder);
			((SeekBar)findViewById(R.id.sb_extborder_value)).setOnSeekBarChangeListener(this);
			((SeekBar)findViewById(R.id.sb_extborder_value)).setEnabled(true);
			((TextView)findViewById(R.id.set_extborder_value)).setText(
							EmulatorSettings.extDisplayBorder + "%");
		}
		else
		{
			((TextView)findViewById(R.id.set_selection_extdisplay)).
					setText(R.string.str_set_extdisplay_na);
			((TextView)findViewById(R.id.set_select_extdisplay)).setEnabled(false);
			((TextView)findViewById(R.id.set_selection_extdisplay_screen)).
					setText(R.string.str_set_extdisplay_na);
			((TextView)findViewById(R.id.set_select_extdisplay_screen)).setEnabled(false);
			((SeekBar)findViewById(R.id.sb_extborder_value)).setProgress(0);
			((SeekBar)findViewById(R.id.sb_extborder_value)).setEnabled(false);
			((TextView)findViewById(R.id.set_extborder_value)).setText("0%");
		}
		
		((TextView)findViewById(R.id.set_select_soundlatency)).setOnClickListener(this);
		// Labels the same four cases setSoundLatency keeps: 0, 1, 3, and everything else.
		switch(EmulatorSettings.audioLatency)
		{
		case 0:
			((TextView)findViewById(R.id.set_selection_soundlatency)).setText(R.string.str_set_sl_low);
			break;
		case 1:
			((TextView)findViewById(R.id.set_selection_soundlatency)).setText(R.string.str_set_sl_med);
			break;
		case 3:
			((TextView)findViewById(R.id.set_selection_soundlatency)).setText(R.string.str_set_sl_hi);
			break;
		default:
			((TextView)findViewById(R.id.set_selection_soundlatency)).setText(R.string.str_set_sl_vhi);
			break;
		}
		
		((TextView)findViewById(R.id.set_select_miclevel)).setOnClickListener(this);
		String[] micLevelType = getResources().getStringArray(R.array.set_mic_level_items);
		if(micLevelType != null && EmulatorSettings.micLevel >= 0
				&& EmulatorSettings.micLevel < micLevelType.length)
			((TextView)findViewById(R.id.set_selection_miclevel)).
				setText(micLevelType[EmulatorSettings.micLevel]);
		
		// Analog options need API 12. With analogTouch on, stick modes 0 and 1 get labels and any
		// other mode keeps the layout text. With it off, the row shows the off label.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			((TextView)findViewById(R.id.set_select_analogtouch)).setOnClickListener(this);
			if(EmulatorSettings.analogTouch)
			{
				switch(EmulatorSettings.analogStickMode)
				{
				case 0:
					((TextView)findViewById(R.id.set_selection_analogtouch)).setText(R.string.str_set_analog_fps);
					break;
				case 1:
					((TextView)findViewById(R.id.set_selection_analogtouch)).setText(R.string.str_set_analog_stick);
					break;
				}
			}
			else
				((TextView)findViewById(R.id.set_selection_analogtouch)).setText(R.string.str_set_analog_off);
			
			((CheckBox)findViewById(R.id.cb_analogtriggers)).setOnClickListener(this);
			((CheckBox)findViewById(R.id.cb_analogtriggers)).setChecked(EmulatorSettings.analogTriggers);
		}
		else
		{
			((CheckBox)findViewById(R.id.cb_analogtriggers)).setEnabled(false);
			((CheckBox)findViewById(R.id.cb_analogtriggers)).setChecked(false);
		}
		
		((TextView)findViewById(R.id.set_show_moga_mapping)).setOnClickListener(this);
		
		((TextView)findViewById(R.id.set_select_ffwd_speed)).setOnClickListener(this);
		// Speeds 0 to 5 map to labels; other values leave the layout text.
		switch(EmulatorSettings.ffwdSpeed)
		{
		case 0:
			((TextView)findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_50);
			break;
		case 1:
			((TextView)findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_150);
			break;
		case 2:
			((TextView)findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_200);
			break;
		case 3:
			((TextView)findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_300);
			break;
		case 4:
			((TextView)findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_400);
			break;
		case 5:
			((TextView)findViewById(R.id.set_selection_ffwd_speed)).setText(R.string.str_set_ffwd_unlimited);
			break;
		}
		
		((TextView)findViewById(R.id.set_select_menubtn_pos)).setOnClickListener(this);
		String[] extraFuncsMenuPos = getResources().getStringArray(R.array.set_menu_button_position);
		if(extraFuncsMenuPos != null && EmulatorSettings.menuButtonPos >= 0
				&& EmulatorSettings.menuButtonPos < extraFuncsMenuPos.length)
			((TextView)findViewById(R.id.set_selection_menubtn_pos)).
				setText(extraFuncsMenuPos[EmulatorSettings.menuButtonPos]);
		
		((TextView)findViewById(R.id.set_select_extrafunc_1)).setOnClickListener(this);
		((TextView)findViewById(R.id.set_select_extrafunc_2)).setOnClickListener(this);
		((TextView)findViewById(R.id.set_select_extrafunc_3)).setOnClickListener(this);
		String[] extraFuncs = getResources().getStringArray(R.array.set_extra_funcs);
		// Each of the three slots falls back to item 0 when its stored index is out of range. This
		// affects only the labels; the stored values stay as they are.
		if(extraFuncs != null)
		{
			int func0 = 0, func1 = 0, func2 = 0;
			if(EmulatorSettings.extraFuncs[0] >= 0 &&
					EmulatorSettings.extraFuncs[0] < extraFuncs.length)
				func0 = EmulatorSettings.extraFuncs[0];
			if(EmulatorSettings.extraFuncs[1] >= 0 &&
					EmulatorSettings.extraFuncs[1] < extraFuncs.length)
				func1 = EmulatorSettings.extraFuncs[1];
			if(EmulatorSettings.extraFuncs[2] >= 0 &&
					EmulatorSettings.extraFuncs[2] < extraFuncs.length)
				func2 = EmulatorSettings.extraFuncs[2];
			
			((TextView)findViewById(R.id.set_selection_extrafunc_1)).setText(extraFuncs[func0]);
			((TextView)findViewById(R.id.set_selection_extrafunc_2)).setText(extraFuncs[func1]);
			((TextView)findViewById(R.id.set_selection_extrafunc_3)).setText(extraFuncs[func2]);
		}
		
		((TextView)findViewById(R.id.set_select_ctrlskin)).setOnClickListener(this);
		// A null skin folder is shown with the default-skin string, matching position 0 of the
		// skin dialog.
		if(EmulatorSettings.virtualPadSkinFolder == null)
			((TextView)findViewById(R.id.set_selection_ctrlskin)).
				setText(getResources().getString(R.string.str_set_ctrlskin_default));
		else
			((TextView)findViewById(R.id.set_selection_ctrlskin)).
				setText(EmulatorSettings.virtualPadSkinFolder);
		
		((Button)findViewById(R.id.btn_inputconfig)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_inputconfig_extra)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_inputname)).setOnClickListener(this);
		((TextView)findViewById(R.id.set_select_keymapid)).setOnClickListener(this);
		Log.w("Hakky","Setting - keyMapId = " + EmulatorSettings.keyMapId + ", keyMapDevices.length = " + EmulatorSettings.keyMapDevices.length);
		// A keyMapId inside keyMapDevices selects a user device: its name is shown and all three
		// key-map buttons are enabled. Otherwise, such as with -1, the controller name is shown
		// and the extra and rename buttons are disabled. The config button is then enabled only
		// when a built-in controller map exists, and it is labelled for showing that map, matching
		// the MappingInfo branch in onClick.
		if(EmulatorSettings.keyMapId >= 0 && EmulatorSettings.keyMapId < EmulatorSettings.keyMapDevices.length)
		{
			((TextView)findViewById(R.id.set_selection_keymapid)).setText(EmulatorSettings.keyMapDevices[EmulatorSettings.keyMapId]);
			((Button)findViewById(R.id.btn_inputconfig)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputconfig)).setTextColor(Color.RED);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setTextColor(Color.RED);
			((Button)findViewById(R.id.btn_inputname)).setEnabled(true);
			((Button)findViewById(R.id.btn_inputname)).setTextColor(Color.RED);
		}
		else
		{
			Log.w("Hakky","Settings - hasControllerKeyMap = " + EmulatorSettings.hasControllerKeyMap);
			if(EmulatorSettings.hasControllerKeyMap)
			{
				((Button)findViewById(R.id.btn_inputconfig)).setEnabled(true);
				((Button)findViewById(R.id.btn_inputconfig)).setTextColor(Color.RED);
				((Button)findViewById(R.id.btn_inputconfig)).setText(R.string.str_set_keymap_show);
			}
			else
			{
				((Button)findViewById(R.id.btn_inputconfig)).setEnabled(false);
				((Button)findViewById(R.id.btn_inputconfig)).setTextColor(Color.RED);
				((Button)findViewById(R.id.btn_inputconfig)).setText(R.string.str_set_keymap);
			}
			
			((TextView)findViewById(R.id.set_selection_keymapid)).setText(EmulatorSettings.controllerName);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setEnabled(false);
			((Button)findViewById(R.id.btn_inputconfig_extra)).setTextColor(Color.RED);
			((Button)findViewById(R.id.btn_inputname)).setEnabled(false);
			((Button)findViewById(R.id.btn_inputname)).setTextColor(Color.RED);
		}
		((Button)findViewById(R.id.btn_inputconfig)).setOnTouchListener(this);
		((Button)findViewById(R.id.btn_inputconfig_extra)).setOnTouchListener(this);
		((Button)findViewById(R.id.btn_inputname)).setOnTouchListener(this);
		
		((TextView)findViewById(R.id.set_select_language)).setOnClickListener(this);
		// Unlike the other rows, an out-of-range language is corrected: the setting is reset to 1
		// and the row shows a fixed English label.
		String[] languageNames = getResources().getStringArray(R.array.set_fw_languages);
		if(languageNames != null && EmulatorSettings.firmwareLanguage >= 0
				&& EmulatorSettings.firmwareLanguage < languageNames.length)
			((TextView)findViewById(R.id.set_selection_language)).
				setText(languageNames[EmulatorSettings.firmwareLanguage]);
		else
		{
			EmulatorSettings.firmwareLanguage = 1;
			((TextView)findViewById(R.id.set_selection_language)).setText("English");
		}
		
		((TextView)findViewById(R.id.set_select_autosave)).setOnClickListener(this);
		String[] autosaveModes = getResources().getStringArray(R.array.set_autosave_type);
		if(autosaveModes != null && EmulatorSettings.autosaveMode >= 0
				&& EmulatorSettings.autosaveMode < autosaveModes.length)
			((TextView)findViewById(R.id.set_selection_autosave)).
				setText(autosaveModes[EmulatorSettings.autosaveMode]);
		
		((TextView)findViewById(R.id.set_select_rotation)).setOnClickListener(this);
		String[] rotationTypes = getResources().getStringArray(R.array.set_rotation_type);
		if(rotationTypes != null && EmulatorSettings.rotationMode >= 0
				&& EmulatorSettings.rotationMode < rotationTypes.length)
			((TextView)findViewById(R.id.set_selection_rotation)).
				setText(rotationTypes[EmulatorSettings.rotationMode]);
		
		((TextView)findViewById(R.id.set_select_defaultlayout)).setOnClickListener(this);
		String[] gmLayoutNames = getResources().getStringArray(R.array.set_gm_layouts);
		if(gmLayoutNames != null && EmulatorSettings.defaultLayout >= 0
				&& EmulatorSettings.defaultLayout < gmLayoutNames.length)
			((TextView)findViewById(R.id.set_selection_defaultlayout)).
				setText(gmLayoutNames[EmulatorSettings.defaultLayout]);
		
		((TextView)findViewById(R.id.set_select_autofirespeed)).setOnClickListener(this);
		String[] afSpeeds = getResources().getStringArray(R.array.set_autofire_frequency);
		if(afSpeeds != null && EmulatorSettings.autoFireSpeed >= 0
				&& EmulatorSettings.autoFireSpeed < afSpeeds.length)
			((TextView)findViewById(R.id.set_selection_autofirespeed)).
				setText(afSpeeds[EmulatorSettings.autoFireSpeed]);
		
		((Button)findViewById(R.id.btn_wifi)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_wifi)).setOnTouchListener(this);
			
		((CheckBox)findViewById(R.id.cb_sound)).setChecked(EmulatorSettings.soundEnabled);
		((CheckBox)findViewById(R.id.cb_sound)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_mic)).setChecked(EmulatorSettings.micEnabled);
		((CheckBox)findViewById(R.id.cb_mic)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_devicebtn)).setChecked(EmulatorSettings.disableBackButton);
		((CheckBox)findViewById(R.id.cb_devicebtn)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_menubtn)).setChecked(EmulatorSettings.disableMenuButton);
		((CheckBox)findViewById(R.id.cb_menubtn)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_backupinsave)).setChecked(EmulatorSettings.backupInSavestates);
		((CheckBox)findViewById(R.id.cb_backupinsave)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_touchthrough)).setChecked(EmulatorSettings.touchThrough);
		((CheckBox)findViewById(R.id.cb_touchthrough)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_disablemapped)).setChecked(EmulatorSettings.disableMapped);
		((CheckBox)findViewById(R.id.cb_disablemapped)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_ffwdtoggle)).setChecked(EmulatorSettings.fastForwardToggle);
		((CheckBox)findViewById(R.id.cb_ffwdtoggle)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_showmore)).setChecked(EmulatorSettings.showStartSelect);
		((CheckBox)findViewById(R.id.cb_showmore)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_showfps)).setChecked(EmulatorSettings.showFps);
		((CheckBox)findViewById(R.id.cb_showfps)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_fpstransparent)).setChecked(EmulatorSettings.fpsTransparent);
		((CheckBox)findViewById(R.id.cb_fpstransparent)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_haptic)).setChecked(EmulatorSettings.hapticFeedback);
		((CheckBox)findViewById(R.id.cb_haptic)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_nodiagonals)).setChecked(EmulatorSettings.noDiagonals);
		((CheckBox)findViewById(R.id.cb_nodiagonals)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_threaded)).setChecked(EmulatorSettings.threaded3D);
		((CheckBox)findViewById(R.id.cb_threaded)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_gl16bit)).setChecked(EmulatorSettings.glUse16Bit);
		((CheckBox)findViewById(R.id.cb_gl16bit)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_fixmainscreen)).setChecked(EmulatorSettings.fixMainEngineScreen);
		((CheckBox)findViewById(R.id.cb_fixmainscreen)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_ffwd_indicator)).setChecked(EmulatorSettings.showFfwdIndicator);
		((CheckBox)findViewById(R.id.cb_ffwd_indicator)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_overwrite)).setChecked(EmulatorSettings.overwriteNeedsConfirm);
		((CheckBox)findViewById(R.id.cb_overwrite)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_loadconfirm)).setChecked(EmulatorSettings.loadNeedsConfirm);
		((CheckBox)findViewById(R.id.cb_loadconfirm)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_cheats)).setChecked(EmulatorSettings.cheatsEnabled);
		((CheckBox)findViewById(R.id.cb_cheats)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_caching)).setChecked(EmulatorSettings.zipCaching);
		((CheckBox)findViewById(R.id.cb_caching)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_ignorecardlimit)).setChecked(EmulatorSettings.ignoreGamecardLimit);
		((CheckBox)findViewById(R.id.cb_ignorecardlimit)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_autotrim)).setChecked(EmulatorSettings.autoTrim);
		((CheckBox)findViewById(R.id.cb_autotrim)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_lowrestextures)).setChecked(EmulatorSettings.useLowResTextures);
		((CheckBox)findViewById(R.id.cb_lowrestextures)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_smartedit)).setChecked(EmulatorSettings.smartEdit);
		((CheckBox)findViewById(R.id.cb_smartedit)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_autodrive)).setChecked(EmulatorSettings.autoCheckDrive);
		((CheckBox)findViewById(R.id.cb_autodrive)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.cb_autoresume)).setChecked(EmulatorSettings.shortcutAutoResume);
		((CheckBox)findViewById(R.id.cb_autoresume)).setOnClickListener(this);
		
		// The reset button is wired only when an account is stored; otherwise it stays disabled
		// with no listener.
		if(EmulatorSettings.lastGoogleDriveAccount != null)
		{
			((Button)findViewById(R.id.btn_resetdrive)).setOnClickListener(this);
			((Button)findViewById(R.id.btn_resetdrive)).setOnTouchListener(this);
		}
		else
		{
			((Button)findViewById(R.id.btn_resetdrive)).setEnabled(false);
			((Button)findViewById(R.id.btn_resetdrive)).setTextColor(Color.RED);
		}
		
		((EditText)findViewById(R.id.sys_nick)).setText(EmulatorSettings.firmwareNick);
		((EditText)findViewById(R.id.sys_bday)).setText(String.format("%02d/%02d",
				EmulatorSettings.firmwareBdayMonth, EmulatorSettings.firmwareBdayDay));
		findViewById(R.id.set_select_color).setOnClickListener(this);
		
		// Writes 0 back for any stored index outside 0 to 15 before indexing the palette, so the
		// lookup below cannot go out of bounds.
		if(EmulatorSettings.firmwareColor < 0 || EmulatorSettings.firmwareColor >= colorPalette.length)
			EmulatorSettings.firmwareColor = 0;
		findViewById(R.id.set_selection_color).
			setBackgroundColor(colorPalette[EmulatorSettings.firmwareColor]);
		
		((CheckBox)findViewById(R.id.cb_custom_clock)).setChecked(EmulatorSettings.customClockEnable);
		((CheckBox)findViewById(R.id.cb_custom_clock)).setOnClickListener(this);
		// Starts at the current time, which is what both labels show unless a full custom moment
		// is stored.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		findViewById(R.id.set_select_custom_date).setOnClickListener(this);
		findViewById(R.id.set_select_custom_time).setOnClickListener(this);
		
		try
		{
			// The stored date and time add up to one epoch time, so both must be non-zero for the
			// custom moment to be shown. Any formatting failure is swallowed and leaves the labels
			// as laid out.
			if(EmulatorSettings.customDate != 0L && EmulatorSettings.customTime != 0L)
				calendar.setTimeInMillis(EmulatorSettings.customDate + EmulatorSettings.customTime);
			
			((TextView)findViewById(R.id.set_selection_custom_date)).
				setText(DateFormat.getDateFormat(this).format(new Date(calendar.getTimeInMillis())));
			((TextView)findViewById(R.id.set_selection_custom_time)).
				setText(DateFormat.getTimeFormat(this).format(new Date(calendar.getTimeInMillis())));
		}
		catch(Exception e) {}
		
		String CPU_TYPE_STR = "not supported";
		// Codes 0, 1 and 2 get names; any other code keeps the not-supported text.
		switch(NLoadJNI.cpuType)
		{
		case 0:
			CPU_TYPE_STR = "ARMv7 NEON";
			break;
		case 1:
			CPU_TYPE_STR = "ARMv7 compatibility";
			break;
		case 2:
			CPU_TYPE_STR = "X86";
			break;
		}
		// The string from NLoadJNI.erzinonjbupum() starts the text, followed by a thread-count
		// line and a mode line.
		String info = NLoadJNI.erzinonjbupum() + "\nThreads: " + 
				EmulatorSettings.threadCount + "\nMode: " + CPU_TYPE_STR;
		// Output sample rate and frames per buffer are queried only from API 17. getProperty can
		// return null, which string concatenation prints as null.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			
			String sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			String bufSize = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			info += "\nSample Rate: " + sampleRate + "\nBuffer Size: " + bufSize;			
		}
		((TextView)findViewById(R.id.system_info)).setText(info);
		
		// Built last, after every view is set up and wired. The navigator receives the id table,
		// so its group N lists the controls of page N.
		navigator = new SettingsNavigator(this, controlGroupIds, new SettingsCallback(this));
		inputFilter = ICadeMapper.getInstance();
	}

	@Override
	public void onDestroy()
	{
		// Saves all settings before the navigator is released. Until this point, changes made on
		// the pages exist only in the static fields.
		EmulatorSettings.saveSettings(getApplicationContext());
		navigator.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// keyCode is replaced by the event's own code and the navigator's answer is returned. The
		// base class onKeyDown is never called, so keys the navigator does not take get none of
		// its default handling.
		keyCode = event.getKeyCode();
		return navigator.handleKey(keyCode);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Key-up is never consumed and the base class is skipped, so only key-down reaches the
		// navigator.
		return false;
	}

	@Override
	public void onPause()
	{
		// The navigator is paused before the base class runs; onResume likewise resumes it before
		// its base call.
		navigator.pause();
		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Converts each bar's progress into its setting and updates the value label. onCreate sets
		// progress before registering this listener, so the initial values cause no writes.
		// fromUser is not checked, so any later change lands here.
		int valuei = 0;
		switch(seekBar.getId())
		{
		case R.id.sb_deadzone_value:
			valuei = progress;
			if(valuei > 100)
				valuei = 100;
			// Progress 35 stores 0.35 and shows 35%; anything above 100 is treated as 100.
			EmulatorSettings.analogDeadzone = valuei / 100.0f;
			((TextView)findViewById(R.id.set_deadzone_value)).setText(valuei + "%");
			break;
		case R.id.sb_dpadmod_value:
			valuei = progress;
			if(valuei > 100)
				valuei = 100;
			// The range is 1.00 to 3.00 in steps of 0.02. onCreate's (modifier - 1) * 50 is the
			// inverse, so 1.5 maps to progress 25 and back to 1.50.
			EmulatorSettings.dpadModifier = 1.0f + valuei * 0.02f;
			((TextView)findViewById(R.id.set_dpadmod_value)).
				setText(String.format("%2.2f", EmulatorSettings.dpadModifier));
			break;
		case R.id.sb_btnmod_value:
			valuei = progress;
			if(valuei > 100)
				valuei = 100;
			// The same 1.00 to 3.00 mapping as the d-pad bar, applied to buttonModifier.
			EmulatorSettings.buttonModifier = 1.0f + valuei * 0.02f;
			((TextView)findViewById(R.id.set_btnmod_value)).
				setText(String.format("%2.2f", EmulatorSettings.buttonModifier));
			break;
		case R.id.sb_ctrlalpha_value:
			valuei = progress;
			if(valuei > 100)
				valuei = 100;
			// Same percent mapping as the dead zone: progress 80 stores 0.8 and shows 80%.
			EmulatorSettings.controllerAlpha = valuei / 100.0f;
			((TextView)findViewById(R.id.set_ctrlalpha_value)).setText(valuei + "%");
			break;
		case R.id.sb_fs_value:
			// Taken as is with no clamp, unlike the other bars.
			EmulatorSettings.frameskipValue = progress;
			((TextView)findViewById(R.id.set_fs_value)).setText(progress + "");
			break;
		case R.id.sb_extborder_value:
			// Clamped to 0 to 20 percent, so progress 35 stores 20 and shows 20%.
			valuei = progress;
			if(valuei < 0)
				valuei = 0;
			else if(valuei > 20)
				valuei = 20;
			EmulatorSettings.extDisplayBorder = valuei;
			((TextView)findViewById(R.id.set_extborder_value)).setText(
					EmulatorSettings.extDisplayBorder + "%");
			break;
		}
	}

	@Override
	public void onResume()
	{
		navigator.resume();
		super.onResume();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { /*Unused*/ }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { /*Unused*/ }

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Casts to Button, so only Buttons may register this listener; onCreate registers it on
		// the three key-map buttons, the wifi button and the reset button. Returning false lets
		// the tap still reach onClick.
		Button btn = (Button)v;
		
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			btn.setTextColor(Color.RED);
			break;
			
		case MotionEvent.ACTION_UP:
			btn.setTextColor(Color.RED);
			break;
		}
		
		return false;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Reads nickname and birthday back only on focus loss, because the EditTexts have no
		// change listeners. Focus is also lost when a dialog opens or the activity leaves.
		if(!hasFocus)
		{
			EmulatorSettings.firmwareNick = ((EditText)findViewById(R.id.sys_nick)).getText().toString();
		
			String bday = ((EditText)findViewById(R.id.sys_bday)).getText().toString();
			String[] bdaya = null;
			// Separators are tried in the order dot, dash, slash. Text with none of them, such as
			// 0315, leaves bdaya null and the defaults apply. onCreate writes the field as MM/DD,
			// so it round-trips through the slash branch; for example, 03/15 gives month 3 and day
			// 15.
			if(bday.contains("."))
				bdaya = bday.split("\\.");
			else if(bday.contains("-"))
				bdaya = bday.split("-");
			else if(bday.contains("/"))
				bdaya = bday.split("/");
			
			// Both default to 7. Month is parsed before day, so a failure on the day keeps an
			// already parsed month: 12/ splits into one part, month 12 is kept and day stays 7. No
			// range check is made, so 13/40 is stored as given.
			int month = 7;
			int dayOfMonth = 7;
			if(bdaya != null)
			{
				try
				{
					month = Integer.parseInt(bdaya[0]);
					dayOfMonth = Integer.parseInt(bdaya[1]);
				}
				catch(Exception e) {}
				
			}
			EmulatorSettings.firmwareBdayMonth = month;
			EmulatorSettings.firmwareBdayDay = dayOfMonth;
		}
	}
}
