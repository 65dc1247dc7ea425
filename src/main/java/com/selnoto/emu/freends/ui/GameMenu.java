/*
 * Runs the in-game menu shown over the emulator. Its buttons open the state menu, cheats, settings
 * or a screen-layout choice, and each child activity's result comes back through onActivityResult,
 * keyed by its request code. Outcomes return to the caller as result codes through setResult and
 * finish, or through static fields on MainActivity when a state is to be loaded. A
 * SettingsNavigator built in onCreate handles pad key navigation and follows the pause, resume and
 * destroy lifecycle. ICadeMapper translates each key event before normal dispatch. The chosen
 * screen layout is saved in EmulatorSettings and shown as a marker view.
 */
package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnoto.emu.freends.NDSEmuActivity;
import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.data.DeviceInfo;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.data.RomLoadResult;
import com.selnoto.emu.freends.ui.keymap.ICadeMapper;
import com.selnoto.free.dsemulator.R;
import com.selnoto.main.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GameMenu extends Activity implements View.OnClickListener, View.OnTouchListener
{	
	/**
	 * Index into layoutMarkerIds of the current screen layout. It is loaded from EmulatorSettings
	 * in onCreate and replaced by selectLayout.
	 */
	private int layoutIndex;
	private ICadeMapper inputFilter;
	private Context context;
	
	/**
	 * Returns result 4103 with the launching intent, the same code the state menu path and request
	 * 12 pass back.
	 */
	private void cancelGame()
	{
		this.setResult(4103, this.getIntent());
		this.finish();
	}
	
	/**
	 * Package-level entry to the private cancelGame, so other classes in this package can close
	 * the menu with result 4103.
	 */
	static void cancel(GameMenu menu)
	{
		menu.cancelGame();
	}
	
	private SettingsNavigator padInput;
	
	/**
	 * Hides every layout marker and then shows the one at index, so exactly one marker is visible.
	 * Index must be 0 to 4, or the array lookup throws.
	 */
	private void showLayout(int index)
	{		
		for (int i=0; i<layoutMarkerIds.length; i++)
		{
			findViewById(layoutMarkerIds[i]).setVisibility(View.INVISIBLE);
		}
		findViewById(layoutMarkerIds[index]).setVisibility(View.VISIBLE);
	}
	
	/**
	 * The choice is saved first so it persists even though the menu closes right after; the caller
	 * then gets result 4098.
	 */
	private void selectLayout(int index)
	{
		layoutIndex = index;
		
		EmulatorSettings.saveScreenLayout(this.getApplicationContext(), layoutIndex);
		
		showLayout(layoutIndex);
		
		this.setResult(4098);
		this.finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// translateKeyEvent may return null; such an event is reported as handled and never
		// reaches normal dispatch or onKeyDown.
		KeyEvent e = inputFilter.translateKeyEvent(event);
		
		return (e != null) ? super.dispatchKeyEvent(e) : true;
	}
    AdView av;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 2 is acted on only when the child returns 4101 with data, 3 is the state menu, 5
		// is settings and 12 closes with 4103.
		switch(requestCode)
		{
			case 2:
				if(resultCode == 4101)
				{
					if(data != null)
					{
						String fileStr = data.getExtras().getString("GAMEPATH");
						int slotId = data.getExtras().getInt("LOADSLOT");
						
						// The four firmware values are packed one byte each, low to high:
						// language, color, birthday month, birthday day. For example 1, 2, 3 and 4
						// give 0x04030201, and any value above 255 loses its high bits to the
						// mask.
						int fw = EmulatorSettings.firmwareLanguage;
						int fc = EmulatorSettings.firmwareColor;
						int fm = EmulatorSettings.firmwareBdayMonth;
						int fd = EmulatorSettings.firmwareBdayDay;
						
						NLoadJNI.pwccdgglyssbxpxjvgq(EmulatorSettings.firmwareNick, (fw & 0xff) | ((fc & 0xff) << 8) | ((fm & 0xff) << 16) | ((fd & 0xff) << 24));
						
						RomLoadResult loadResult = DeviceInfo.checkRomLoad(this, fileStr);
						
						// -1 is passed unless a custom clock is enabled with both a nonzero date
						// and a nonzero time; then their sum is passed, so date 1000 and time 50
						// give 1050.
						long clock = -1;
						if(EmulatorSettings.customClockEnable)
						{
							if(EmulatorSettings.customDate != 0 && EmulatorSettings.customTime != 0)
								clock = EmulatorSettings.customDate+EmulatorSettings.customTime;
						}
						
						// RAM and cache loads differ only in the third argument to drqviumzid.
						// Either way the menu closes with 4102, but the current game is recorded
						// only when the load returns true.
						if (loadResult == RomLoadResult.UseRam)
						{
							if(NLoadJNI.drqviumzid(fileStr, slotId, false, clock))
								EmulatorSettings.setCurrentGame(fileStr);
							this.setResult(4102, this.getIntent());
							finish();
						}
						else if (loadResult == RomLoadResult.UseCache)
						{
							if(NLoadJNI.drqviumzid(fileStr, slotId, true, clock))
								EmulatorSettings.setCurrentGame(fileStr);
							
							this.setResult(4102, this.getIntent());
							finish();
						}
						else if (loadResult == RomLoadResult.NoSpace)
						{
							// No space and any other result show a toast on the UI thread and
							// leave the menu open; the break below then skips the state menu
							// handling.
							this.runOnUiThread(new NoSpaceToast(this));
						}
						else
						{
							this.runOnUiThread(new GameMenuToastRunnable(this));
						}
						break;
					}
				}
				// Otherwise falls through to the state menu result handling.
			case 3: // startActivityForResult State Menu Code
				// Reached for request 3, and for request 2 when its result wasn't 4101 with data.
				// A 4102 with data queues a quick load of the returned slot in MainActivity's
				// static fields and closes without a result. Any other combination except 4103
				// shows the menu again, since it was hidden when the state menu opened.
				if(resultCode == 4102 && data != null)
				{
					MainActivity.stateIdGM = data.getExtras().getInt("LOADSLOT");
					MainActivity.isQuickLoad = 3;
					MainActivity.isInterRequest= true;
					this.finish();
				}
				else if(resultCode == 4103)
				{
					this.setResult(4103, this.getIntent());
					this.finish();
				}
				else
				{
					this.setVisible(true);
				}
				break;
			case 5: // startActivityForResult Code From Settings
				// Settings may have changed, so the packed flags go to the native side and are
				// saved before the autosave interval is applied.
				NLoadJNI.qadvctsmmwh(EmulatorSettings.packFlags());
				
				EmulatorSettings.saveSettings(this.getApplicationContext());
				
				// Modes 0 and 1 both pass 0, and modes 2, 3 and 4 pass 300, 900 and 1800; any
				// other mode makes no call.
				switch(EmulatorSettings.autosaveMode)
				{
					case 0:
					case 1:
						NLoadJNI.nlgxmazhnfowfsgojny(0);
						break;
					case 2:
						NLoadJNI.nlgxmazhnfowfsgojny(300);
						break;
					case 3:
						NLoadJNI.nlgxmazhnfowfsgojny(900);
						break;
					case 4:
						NLoadJNI.nlgxmazhnfowfsgojny(1800);
						break;
				}
				break;
			case 12:
				this.setResult(4103, this.getIntent());
				this.finish();
				break;
		}
	}
	/**
	 * Shows a non-cancelable alert whose only button dismisses it.
	 */
	public void ShowNetworkError(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("No network connection!")
		.setCancelable(false)
		.setMessage("No network connection. Please close this dialog, turn on your network and try again!")
		.setPositiveButton("Close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				return;
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_gm_back:
				this.cancelGame();
				break;
			// Relies on the static NDSEmuActivity.mDraEmu and MainActivity.mContext being set.
			// Settings are saved before the emulator activity is finished, and this menu closes
			// without setting a result.
			case R.id.btn_gm_changegame:
				EmulatorSettings.saveSettings(this);
				NDSEmuActivity.mDraEmu.finish();
				MainActivity.mContext.recreate();
				MainActivity.isChangeGame = true;
				finish();

				break;
				
			// The three state buttons open the same StateMenu under request 3, with SAVEMENUTYPE 0
			// for load, 1 for save and 2 for manage. The menu hides itself until onActivityResult
			// decides whether to close or show again.
			case R.id.btn_gm_loadstate:
				Intent startloadState = new Intent(this, StateMenu.class);
				startloadState.putExtra("GAMEPATH", EmulatorSettings.lastGamePath);
				startloadState.putExtra("SAVEMENUTYPE", 0);
				this.startActivityForResult(startloadState, 3);
				this.setVisible(false);
				break;
				
			case R.id.btn_gm_savestate:
				Intent startSaveState = new Intent(this, StateMenu.class);
				startSaveState.putExtra("GAMEPATH", EmulatorSettings.lastGamePath);
				startSaveState.putExtra("SAVEMENUTYPE", 1);
				this.startActivityForResult(startSaveState, 3);
				this.setVisible(false);
				break;
				
			case R.id.btn_gm_managestate:
				Intent startmanageState = new Intent(this, StateMenu.class);
				startmanageState.putExtra("GAMEPATH", EmulatorSettings.lastGamePath);
				startmanageState.putExtra("SAVEMENUTYPE", 2);
				this.startActivityForResult(startmanageState, 3);
				this.setVisible(false);
				break;
				
			case R.id.btn_gm_cheats:
			
				Intent startCheats = new Intent(this, Cheats.class);
				this.startActivityForResult(startCheats, 15);

				break;
				
			case R.id.btn_gm_reset:
				// The dialog is non-cancelable, so it closes only through one of its two buttons.
				AlertDialog.Builder popUp = new AlertDialog.Builder(this);
				popUp.setMessage(this.getResources().getString(R.string.str_menu_reset_confirm))
				.setCancelable(false)
				.setPositiveButton(this.getResources().getString(R.string.str_menu_yes), new SaveSettingsListener(this))
				.setNegativeButton(this.getResources().getString(R.string.str_menu_no), new CancelClickListener(this));

				AlertDialog resetConfirm = popUp.create();
				resetConfirm.show();
				break;
				
			case R.id.btn_gm_settings:
				Intent startSettings = new Intent(this, Settings.class);
				this.startActivityForResult(startSettings, 5);
				break;
				
			case R.id.btn_gm_layout:
				AlertDialog.Builder layoutPrompt = new AlertDialog.Builder(this);
				// No item is preselected (-1); picking one goes to LayoutChooserListener, which
				// receives this activity.
				layoutPrompt.setTitle(R.string.str_gm_layout_hdr).setSingleChoiceItems(new LayoutAdapter(this, LayoutAdapter.LAYOUT_ICONS), -1, new LayoutChooserListener(this, this));
				AlertDialog layoutDialog = layoutPrompt.create();
				layoutDialog.show();
				break;
				
			case R.id.btn_gm_help:
				startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(MARKET_LINK)));
				break;
				
			case R.id.btn_gm_exit:
				// The menu view is hidden first, then settings are saved and 4105 is returned to
				// the caller.
				this.findViewById(R.id.game_menu_root).setVisibility(View.INVISIBLE);
				
				EmulatorSettings.saveSettings(this);
				this.setResult(4105, this.getIntent());
				finish();
				break;

			// These ids map to indexes of layoutMarkerIds: ls11 is 0, lsx1 is 1, p11 is 2, lsas is
			// 3 and lsfs is 4. That is why p11 uses 2 even though it is listed last.
			case R.id.gm_layout_ls11:
				selectLayout(0);
				break;
				
			case R.id.gm_layout_lsx1:
				selectLayout(1);
				break;
				
			case R.id.gm_layout_lsas:
				selectLayout(3);
				break;
				
			case R.id.gm_layout_lsfs:
				selectLayout(4);
				break;
				
			case R.id.gm_layout_p11:
				selectLayout(2);
				break;	
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(R.layout.game_menu);
		av = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		av.loadAd(adRequest);
		ViewGroup root = (ViewGroup) this.findViewById(R.id.game_menu_root);
		TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(this.getApplicationContext()), root);
		root.setFocusableInTouchMode(true);
		
		this.context = this.getApplicationContext();
		
		// The saved layout index must be 0 to 4 for showLayout to succeed.
		this.layoutIndex = EmulatorSettings.getScreenLayout(this.getApplicationContext());
		
		this.showLayout(layoutIndex);
		
		((TextView)this.findViewById(R.id.btn_gm_changegame)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_gm_loadstate)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_gm_savestate)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_gm_managestate)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_gm_cheats)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_gm_reset)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_gm_settings)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_gm_layout)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_gm_help)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_gm_exit)).setOnClickListener(this);
		
		((RelativeLayout)this.findViewById(R.id.gm_layout_ls11)).setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.gm_layout_lsx1)).setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.gm_layout_p11)).setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.gm_layout_lsas)).setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.gm_layout_lsfs)).setOnClickListener(this);
		
		((LinearLayout)this.findViewById(R.id.btn_gm_back)).setOnClickListener(this);
		
		// Load state is enabled only when MainActivity finds a save slot for the last game path; a
		// negative slot greys the button and disables its clicks.
		int latestSlot = MainActivity.findLatestSaveSlot(EmulatorSettings.lastGamePath);
		
		if(latestSlot < 0)
		{
			((TextView)this.findViewById(R.id.btn_gm_loadstate)).setEnabled(false);
			((TextView)this.findViewById(R.id.btn_gm_loadstate)).setTextColor(this.getResources().getColor(R.color.item_big_disabled));
		}
		else	
		{
			((TextView)this.findViewById(R.id.btn_gm_loadstate)).setEnabled(true);
			((TextView)this.findViewById(R.id.btn_gm_loadstate)).setTextColor(this.getResources().getColor(R.color.item_big));
		}
		
		// The navigator gets the single group in buttonIds and a GameMenuCallback. It must exist
		// before any key, pause, resume or destroy callback, since each of them uses it.
		padInput = new SettingsNavigator(this, buttonIds, new GameMenuCallback(this));
		inputFilter = ICadeMapper.getInstance();
	}
	
	@Override
	public void onDestroy()
	{
		padInput.release();
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key handling is left to padInput, and the key code comes from the event that
		// dispatchKeyEvent may already have translated.
		return padInput.handleKey(event.getKeyCode());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return padInput.isKeyHeld(event.getKeyCode());
	}

	@Override
	public void onPause()
	{
		padInput.pause();
		
		super.onPause();
	}

	@Override
	public void onResume()
	{
		padInput.resume();
		
		super.onResume();
	}
	
	/**
	 * One group holding the fifteen menu and layout buttons, handed to SettingsNavigator.
	 */
	private static final int[][] buttonIds = new int[][]
    {{
    	R.id.btn_gm_changegame,
    	R.id.btn_gm_loadstate,
    	R.id.btn_gm_savestate,
    	R.id.btn_gm_managestate,
    	R.id.btn_gm_cheats,
    	R.id.btn_gm_reset,
    	R.id.btn_gm_settings,
    	R.id.btn_gm_layout,
    	R.id.btn_gm_help,
    	R.id.btn_gm_exit,
    	R.id.gm_layout_ls11,
    	R.id.gm_layout_lsx1,
    	R.id.gm_layout_lsas,
    	R.id.gm_layout_lsfs,
    	R.id.gm_layout_p11
    }};
    
    /**
     * This order sets each layout's index, and both onClick and the saved setting rely on it.
     */
    private static final int[] layoutMarkerIds = new int[]
    {
    	R.id.gm_layout_marker_ls11,
    	R.id.gm_layout_marker_lsx1,
    	R.id.gm_layout_marker_p11,
    	R.id.gm_layout_marker_lsas,
    	R.id.gm_layout_marker_lsfs
    };

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Text turns orange while pressed and near-white on release. Returning false lets normal
		// click handling still run, and the cast means only Button views may use this listener.
		Button button = (Button) v;
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			button.setTextColor(0xFFFF6600);
			break;
		case MotionEvent.ACTION_UP:
			button.setTextColor(0xFFFFFFFE);
			break;
		}
		return false;
	}
	private static final String MARKET_LINK = "market://details?id=com.selnoto.free.dsemulator";
    
}
