/*
 * Runs the emulator's start menu. It prepares the system folder and its bundled data files, finds
 * ROMs and save states, and launches NDSEmuActivity with a GAMEPATH and a LOADSLOT. onCreate
 * builds the menu, loads settings, loads the native library and starts InitDeviceRunnable on a new
 * thread. Starting a new game, and continuing when isContinueLastGame is set, first shows a Unity
 * or interstitial ad. The ad's finish or close callback then calls RunGameFromAd, which picks the
 * next step from the static flags isContinueLastGame, isShowAd4Start and isQuickLoad. Child
 * activities report back through onActivityResult by request code: 17 and 19 chain into the ROM
 * selector (2), and 6 is the running game.
 */
package com.selnoto.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.selnoto.emu.freends.CancelDialogListener;
import com.selnoto.emu.freends.CustomAdapter;
import com.selnoto.emu.freends.FinishAppOnClickListener;
import com.selnoto.emu.freends.NDSEmuActivity;
import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.FinishOnClickListener;
import com.selnoto.emu.freends.OpenSettingsOnClickListener;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.OpenMigrationOnClickListener;
import com.selnoto.emu.freends.EnableOptionOnClickListener;
import com.selnoto.emu.freends.InitDeviceRunnable;
import com.selnoto.emu.freends.LoadGameOnClickListener;
import com.selnoto.emu.freends.LoadGameWithSlotListener;
import com.selnoto.emu.freends.ui.ContextHelp;
import com.selnoto.emu.freends.ui.Help;
import com.selnoto.emu.freends.ui.IconCacheActivity;
import com.selnoto.emu.freends.ui.RomSelector;
import com.selnoto.emu.freends.ui.RomScanActivity;
import com.selnoto.emu.freends.ui.StateMenu;
import com.selnoto.emu.freends.ui.keymap.ICadeMapper;
import com.selnoto.emu.freends.ui.EmuUtils;
import com.selnoto.emu.freends.ui.DisplayInfo;
import com.selnoto.emu.freends.RootMovedToastRunnable;
import com.selnoto.emu.freends.ContinueGameOnClickListener;
import com.selnoto.free.dsemulator.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends Activity implements View.OnKeyListener,ControllerListener,IUnityAdsListener {

    private Button continueButton;
    private Button newGameButton;
    private Button optionsButton;
    private Button exitButton;
    private Button rateButton;
    private Button moreAppsButton;
    private LinearLayout rootLayout;
    private Button[] menuButtons;
    /**
     * Index into menuButtons of the key-highlighted button. -1 means nothing is highlighted yet,
     * and the first down or up key then starts from Continue, or from New Game when Continue is
     * disabled.
     */
    private int selectedIndex;
    private ICadeMapper iCadeMapper;
    public static Context glViewContext;
    private Controller controller;
    private Handler handler;
    /**
     * True while the controller's Y axis is pushed beyond 0.5 either way. onMotionEvent moves the
     * highlight once per push and only re-arms when the stick returns to the middle.
     */
    private boolean axisHeld;
    /**
     * Newest usable slot for lastGamePath from findLatestSaveSlot, or -1. It decides whether
     * Continue is enabled and is the LOADSLOT used by StartLastGame. It is recomputed whenever the
     * window regains focus.
     */
    public int foundSaveSlot;
	public static MainActivity mContext;
	/**
	 * While set, launchGame shows an ad instead of launching. RunGameFromAd later clears it and
	 * calls StartLastGame.
	 */
	public static boolean isContinueLastGame=false;
	/**
	 * 0 means the request comes from the menu. RunGameFromAd treats 1, 2 and 3 as pending in-game
	 * load requests. Any non-zero value also makes the dialogs use glViewContext, and makes
	 * onAdLoaded show the interstitial at once.
	 */
	public static int isQuickLoad=0;
	/**
	 * Set by InitAd when isQuickLoad is non-zero. ShowInterHandler clears it on its next tick and
	 * then shows or loads the interstitial.
	 */
	public static boolean isInterRequest=false;
	/**
	 * Slot passed to NLoadJNI.jmbezgpru for quick-load code 3. RunGameFromAd resets it to -1 after
	 * use.
	 */
	public static int stateIdGM=-1;
	/**
	 * Static, so the low-memory dialog appears at most once per process, not once per activity
	 * instance.
	 */
	public static boolean lowMemShown=false;
	public static int mLicError=0;
	static Context myContext;
	/**
	 * Dialog built by ShowSaveState. It is public static, so it can be reached without a reference
	 * to this activity.
	 */
	public static Dialog saveListDlg;
	/**
	 * tempfileList holds file names seen during one scan and is only used to skip duplicates.
	 * fileList holds the full paths shown in the ROM dialog. saveList holds the existing
	 * state-file paths for the game chosen in StartGame.
	 */
	ArrayAdapter<String> tempfileList;
	ArrayAdapter<String> fileList;
	ArrayAdapter<String> saveList;
	AlertDialog alertDialog;
	AlertDialog.Builder alertDialogBuilder;
	AdView adView;
	static InterstitialAd mInter;
	/**
	 * Slot held while the first-game help screen (request 8) is open. Case 8 of onActivityResult
	 * launches lastGamePath with it.
	 */
	private static int pendingSlot = -1;
	/**
	 * Slot chosen from the save-state list. StartGame resets it to -1 before listing states, and
	 * SaveStateSelected launches with whatever value it holds at that time.
	 */
	public static int getSaveSlot=-1;
	/**
	 * When set, onAdLoaded clears it, calls NLoadJNI.kpmihwx and runs the new-game ad flow again.
	 */
	public static boolean isChangeGame=false;
	/**
	 * ShowNetworkError only sets this on its first call. The first ad failure after start
	 * therefore shows no dialog, and later failures do.
	 */
	public static boolean isJustStart=false;
	/**
	 * Set by ShowInterBeforeStartGame. RunGameFromAd clears it and opens the ROM list through
	 * GetRom.
	 */
	public static boolean isShowAd4Start=false;
	ShowInterHandler showInterHandler;
	String romPath;
	Dialog mDialog;
	AlertDialog netErrDlg;
	AlertDialog.Builder netErrDlgBuilder;
	
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
	
	/**
	 * Copies one asset to toPath and creates the file first. Both streams are closed by
	 * try-with-resources. Any failure, including a missing asset, is logged and returned as false
	 * rather than thrown.
	 */
	private static boolean copyAsset(AssetManager assetManager, 
            String fromAssetPath, String toPath) {
		try (InputStream in = assetManager.open(fromAssetPath)) {
			new File(toPath).createNewFile();
			try (OutputStream out = new FileOutputStream(toPath)) {
				copyFile(in, out);
				out.flush();
			}
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are written,
	 * so a final partial chunk of, say, 300 bytes writes exactly 300. Neither stream is closed
	 * here; the caller owns them.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	
	/**
	 * Called from onCreate on every start, so eml.dat in the app's private data directory is
	 * rewritten each launch. The copy result is ignored.
	 */
	private void initFDS(){
		String dataDir = this.getApplicationInfo().dataDir;
		
		copyAsset(getAssets(), "eml.dat", dataDir + "/" + "eml.dat");
	}
	
/**
 * Returns the newest usable save slot (0-9) for gamePath, or -1. A slot is usable when it exists,
 * passes StateMenu.isCompatibleSave and passes EmuUtils.isCompleteFile. The result is also -1 when
 * systemPath is null, gamePath is null, empty or missing, or the savestates folder is absent.
 */
public static int findLatestSaveSlot(String gamePath) {

	int latestSlot = -1;
	if (EmulatorSettings.systemPath != null && gamePath!= null&&gamePath.length()>0&&(new File(gamePath).exists())) {
	File stateDir = new File(EmulatorSettings.systemPath + "/savestates");
	long latestDate = 0;
	// The state-file stem is the ROM name between its last slash and its last dot, with the slash
	// kept. For /sdcard/roms/Game.nds the stem is /Game_, so slot 3 is savestates//Game_3.dss, and
	// File collapses the doubled separator.
	String stateName = gamePath.substring(
	gamePath.lastIndexOf("/"),
	gamePath.lastIndexOf(".")) + "_";
	if (stateDir != null && stateDir.exists())
	{
	File tempSlot;
	// Slots 0-7 are checked in a loop, then 9, then 8. A slot replaces the current best only with
	// a strictly newer modification time, so on a tie the earlier check wins: the lower loop
	// index, or 9 over 8.
	for (int i = 0; i < 8; i++) {
	tempSlot = new File(stateDir.getAbsolutePath() + "/" +
	stateName + i + ".dss");
	if (tempSlot != null && tempSlot.exists() && StateMenu.isCompatibleSave(tempSlot) && EmuUtils.isCompleteFile(tempSlot))
		if (tempSlot.lastModified() > latestDate) {
	latestDate = tempSlot.lastModified();
	latestSlot = i;
	}
}

	tempSlot = new File(stateDir.getAbsolutePath() + "/" + stateName + "9.dss");
	if (tempSlot != null && tempSlot.exists() && tempSlot.lastModified() > latestDate && StateMenu.isCompatibleSave(tempSlot) && EmuUtils.isCompleteFile(tempSlot))
{
	latestDate = tempSlot.lastModified();
	latestSlot = 9;
	}

	tempSlot = new File(stateDir.getAbsolutePath() + "/" +
	stateName + "8.dss");
	if (tempSlot != null && tempSlot.exists() &&
	tempSlot.lastModified() > latestDate &&
	StateMenu.isCompatibleSave(tempSlot) && 
	EmuUtils.isCompleteFile(tempSlot))
	{
	latestDate = tempSlot.lastModified();
	latestSlot = 8;
	}
	return latestSlot;
	}
	}
	return -1;
	}

	/**
	 * Inflates the menu and wires its buttons for the given display size. Any exception gives
	 * null, and onCreate then finishes the activity.
	 */
	private LinearLayout createMenuLayout(int width, int height)
	{
		try
		{
			LinearLayout menuLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_nds, null, false);
			setupMenuLayout(menuLayout, width, height, false);
			return menuLayout;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private void clearState()
	{
	}
	private void setSelectedSlot(int index)
	{
	}
	 /**
	  * Root of primary external storage with a trailing slash. MEDIA_PATH2 comes from the
	  * SECONDARY_STORAGE environment variable and is null when that is unset; getRomList skips
	  * null entries.
	  */
	 final String MEDIA_PATH = Environment.getExternalStorageDirectory().getPath()+"/";
	 final String MEDIA_PATH2 = System.getenv("SECONDARY_STORAGE");
	 private String ndsExtension=".nds";
	 /**
	  * Store intents opened by RateApp, GotoNDSV6 and MoreApps. MoreApps falls back to the web
	  * address when starting the market-scheme intent throws.
	  */
	 String MARKET_LINK="market://details?id=com.selnoto.free.dsemulator";
	 String MARKET_LINKV6="market://details?id=com.selnoto.free.dsemulatorv6";
	 String MARKET_DEV_LINK="market://developer?id=Sample+Apps";
	 String MARKET_DEV_LINK2="https://play.google.com/store/apps/developer?id=Sample+Apps";
	 int randomInt =0;
	 
	 /**
	  * Builds fileList by scanning a fixed list of candidate roots. Roots that are system folders,
	  * symbolic links or hidden are skipped. Under each remaining root, every readable and
	  * enterable child folder is searched up to 8 levels deep by CheckSubFolder. tempfileList is
	  * recreated here, so duplicate detection covers one scan only. CreateRomList must create
	  * fileList first, because addRomToList writes into it.
	  */
	 public void getRomList() {

		 tempfileList = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
		 File chkFolders;
		 String romFolder;
		 String[] listFolder = {MEDIA_PATH,MEDIA_PATH2,"/storage/","/mnt/","/removable/","/Removable/","/data/","/Sdcard","/sdcard0","/media_rw","/sdcard1","/extsdcard","/Extsdcard","/external_sd","/External_sd","/microsd","/Microsd","/emmc","/ext_sd","/Ext_sd","/sdext"};
		 
		 for (int chk = 0; chk < listFolder.length; chk++) {
			 if(listFolder[chk]==null){
				 continue;
			 }
			 romFolder = listFolder[chk];
			 chkFolders = new File(romFolder);
			 if (chkFolders.isDirectory() && !isSystemDir(chkFolders) && !isSymbolicLink(chkFolders) && !isHidden(chkFolders)){
			
				 File[] childList = chkFolders.listFiles();
				 // listFiles returns null for an unlistable folder. The loop then throws, and that
				 // exception is swallowed along with any other, which ends the scan of that root
				 // only.
				 try {
					 for (File childCheck : childList) {
						 if (childCheck.isDirectory() && childCheck.canRead() && childCheck.canExecute()) {
							 CheckSubFolder(childCheck, 8);
						 }
					 }
				 } catch (Exception e) {
				 }
			 }
		 }
	 }

	/**
	 * level is the remaining depth. getRomList passes 8 and each level down subtracts one, so
	 * listings happen at levels 8 down to 1, and a call with 0 returns at once. A ROM 8 folders
	 * below a root's child is found; one 9 below is not.
	 */
	private void CheckSubFolder(File chkFolder, int level){
		if(level == 0){
			return;
		}
		File[] childLists = chkFolder.listFiles();
		try {
			for (File subChildCheck : childLists) {
				if (subChildCheck.isDirectory() && subChildCheck.canRead() && subChildCheck.canExecute()) {
					CheckSubFolder(subChildCheck,level - 1);
				}
				else if (subChildCheck.isFile() && (subChildCheck.getName().toLowerCase(Locale.US).endsWith(ndsExtension) || subChildCheck.getName().toLowerCase(Locale.US).endsWith(".zip")|| subChildCheck.getName().toLowerCase(Locale.US).endsWith(".7z"))) {
					// Duplicates are judged by file name alone. Two ROMs with the same name in
					// different folders keep only the first one found, which also covers one
					// folder reached through two roots.
					boolean isDup = false;
					if(tempfileList.getCount() > 0){
						for (int i = 0; i < tempfileList.getCount(); i++) {
							if(subChildCheck.getName().equals(tempfileList.getItem(i))){
								isDup=true;
							}
						}
						if(!isDup){
							tempfileList.add(subChildCheck.getName());
							addRomToList(subChildCheck);
						}
					}
					else{
						tempfileList.add(subChildCheck.getName());
						addRomToList(subChildCheck);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	boolean isHidden(File path){
		// A name starting with a dot counts as hidden, following the Unix convention.
		return path.getName().startsWith(".");
	}
	
	/**
	 * A path counts as a link when its absolute and canonical forms differ. Any path that needs
	 * resolving therefore counts, not only symlinks. If canonicalisation throws, the result stays
	 * true and the folder is skipped.
	 */
	boolean isSymbolicLink (File file){
		boolean result = true;
		try {
			if (file.getAbsolutePath().equals(file.getCanonicalPath())){
				result = false;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Exact matches only: /system counts but /system/app does not. An exception also returns true,
	 * so that folder is skipped.
	 */
	boolean isSystemDir(File file){
		boolean result = true;
		String[] systemDir = {"/system","/data","/root","/proc","/dev","/sys","/cache","/config","/sbin","/acct","/d","/etc","/proc","/preload","/vendor"};
		try {
			String fileCheck=file.getAbsolutePath();
			for (String dir : systemDir) {
				if (fileCheck.equals(dir)) {
					return result;
				}
			}
			return false;
		} catch (Exception e) {
		}
		return result;
	}

	private void scanDirectory(File path) {
		if (path == null) return;
		File[] list = path.listFiles();
		if (list == null || list.length <= 0)
			return;
		for (File file : list) {
			if (file.isDirectory()) scanDirectory(file);
			else addRomToList(file);
		}
	}

	/**
	 * Same three extensions as CheckSubFolder. A path is listed only when NLoadJNI.xzxgcfhey
	 * accepts it, so a name can be recorded in tempfileList without its path reaching fileList.
	 */
	private void addRomToList(File file) {
		if (file.getName().toLowerCase(Locale.US).endsWith(ndsExtension)||file.getName().toLowerCase(Locale.US).endsWith(".zip")||file.getName().toLowerCase(Locale.US).endsWith(".7z")){
			if(NLoadJNI.xzxgcfhey(file.getPath())){
				fileList.add(file.getPath());
			}
		}
	}
	/**
	 * Shown when a picked path no longer exists. OK rebuilds both the list and the cache file.
	 */
	private void AlertFileNF(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
		
		dialog.setTitle("NDS Rom not found!").setMessage("File not found. Please rescan your sdcard to update rom list.").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				CreateRomList();
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	/**
	 * Always deletes the cached romlist.txt first, then rescans. The cache is rewritten, one path
	 * per line, only when at least one ROM was found. After an empty scan no cache remains, so
	 * GetRom offers a scan again next time.
	 */
	private void CreateRomList(){
		String FilePath =Environment.getExternalStorageDirectory().getAbsolutePath() + "/FreeDS/romlist.txt";
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		fileList = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
		File txtFile = new File(FilePath);
		if (txtFile.exists()){
			 txtFile.delete();
			 txtFile = new File(FilePath);
		 }
		getRomList();
		if(fileList.getCount() > 0){		
			try (FileOutputStream fos = new FileOutputStream(txtFile);
				OutputStreamWriter out = new OutputStreamWriter(fos)) {
				for (int i = 0; i < fileList.getCount(); i++) {
					out.write(fileList.getItem(i).toString() + "\n");
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
			String builderTitle = "Found " + fileList.getCount() + " rom(s)";
			builderSingle.setTitle(builderTitle);
			builderSingle.setPositiveButton("Rescan", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					CreateRomList();
				}
			});
			builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			builderSingle.setNeutralButton(R.string.str_ui_gameselect, BrowseRoms);
			// Existence is checked again because the list or cache may be stale. romPath must be
			// set before StartGame, which reads it.
			builderSingle.setAdapter(fileList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {		
				romPath  = fileList.getItem(which);
				
						File romFile = new File(romPath);
						if (romFile.exists()) {
							StartGame();
						} else {
							AlertFileNF();
						}				
				}
			});			
			builderSingle.create();
			builderSingle.show();
		}
		else{
			new AlertDialog.Builder(this).setTitle("NDS Rom not found!").setMessage("Please copy the .nds, .zip, .7z file to your sdcard and try again.").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {
				}
			}).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}
	
	/**
	 * Reads the cache written by CreateRomList line by line and does not check that each entry
	 * still exists; that check happens when one is picked. If the file cannot be read, the error
	 * is logged and the dialog still opens, showing 0 roms.
	 */
	private void GetListFromFile(){
		String FilePath =Environment.getExternalStorageDirectory().getAbsolutePath() + "/FreeDS/romlist.txt";
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		fileList = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
		File txtFile = new File(FilePath);
		try {
			FileInputStream fis = new FileInputStream(txtFile);
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			String txtLine;
			while ((txtLine = r.readLine()) != null) {
				fileList.add(txtLine);
			}								
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String builderTitle = "Found " + fileList.getCount() + " rom(s)";
		builderSingle.setTitle(builderTitle);
		builderSingle.setPositiveButton("Rescan", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				CreateRomList();
			}
		});
		builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
		builderSingle.setNeutralButton(R.string.str_ui_gameselect, BrowseRoms);
		builderSingle.setAdapter(fileList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {		
				
			romPath  = fileList.getItem(which);
			
					File romFile = new File(romPath);
					if (romFile.exists()) {
						StartGame();
					} else {
						AlertFileNF();
					}

			} 
		});	
		builderSingle.create();
		builderSingle.show();
	}
	/**
	 * Prefers a ready Unity ad, then a loaded interstitial, and otherwise proceeds directly. In
	 * each case RunGameFromAd opens the ROM list, either from the ad callback or immediately,
	 * because isShowAd4Start is already set.
	 */
	private void ShowInterBeforeStartGame(){
			isShowAd4Start =true;
			if(UnityAds.isReady()){
   				UnityAds.show(this);
   			} else if(mInter.isLoaded()){
				mInter.show();
			} else {
				RunGameFromAd();
			}
		}	

	/**
	 * Uses the cached list when romlist.txt exists. Otherwise it asks before the first scan, which
	 * can take a while.
	 */
	public void GetRom(){
		String listTxtFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FreeDS/romlist.txt";
		File txtFile=new File(listTxtFile);
		if(!txtFile.exists()){
			new AlertDialog.Builder(this).setTitle("Rom list not found!").setMessage("FreeDS will scan your sdcard to find roms. It'll take a few seconds to scan. Please kill all File Explorer (File Manager) app before tap OK button.").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					CreateRomList();
				}
			}).setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			GetListFromFile();
		}
	}
	/**
	 * Shows saveList as built by StartGame, so StartGame must have run for the current game first.
	 */
	public void ShowSaveState(){
		saveListDlg= new Dialog(this);
		saveListDlg.setContentView(R.layout.savestatelist);
		saveListDlg.setTitle("Select Save State: ");

		ListView lv = (ListView) saveListDlg.findViewById(R.id.sslistView);
		lv.setAdapter(new CustomAdapter(this, saveList));
		saveListDlg.show();
	}

	/**
	 * Slot -1 is the value used throughout for launching without a state.
	 */
	public void Start4NewGame(){
		launchGame(EmulatorSettings.lastGamePath, -1);
	}

	/**
	 * Records romPath as the last game, then collects existing state files in slot order 0-8,
	 * adding slot 9 only when NLoadJNI.xpfupxapwnacq() is not 9. Unlike findLatestSaveSlot, no
	 * compatibility or completeness check is made. With any states found, the user picks between
	 * the list and starting over. With none, launchGame gets getSaveSlot, which was just reset to
	 * -1.
	 */
	public void StartGame(){
			
		saveList = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
		EmulatorSettings.lastGamePath=romPath;
		EmulatorSettings.putLastGame(mContext);
		String saveSlotPrefix =EmulatorSettings.systemPath+"/savestates/"+EmulatorSettings.lastGamePath.substring(
								EmulatorSettings.lastGamePath.lastIndexOf("/"),
								EmulatorSettings.lastGamePath.lastIndexOf("."))+"_";
		getSaveSlot =-1;

		for(int i=0;i<8;i++){
			File saveSlot =new File(saveSlotPrefix+i+".dss");
			if(saveSlot.exists()){
				saveList.add(saveSlot.getPath());
			}
		}
		File saveSlot =new File(saveSlotPrefix+8+".dss");
			if(saveSlot.exists()){
				saveList.add(saveSlot.getPath());
			}
		
		File saveSlot9 =new File(saveSlotPrefix+9+".dss");
		if(NLoadJNI.xpfupxapwnacq()!=9){
			if(saveSlot9.exists()){
				saveList.add(saveSlot9.getPath());
			}
		}
		if(saveList.getCount()>0){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Found save state!")
			.setMessage("Do you want to load save state")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					ShowSaveState();
				}
			})
			.setNegativeButton("Start over", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					Start4NewGame();
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			launchGame(EmulatorSettings.lastGamePath, getSaveSlot);
		}	
	}
	/**
	 * Static entry that launches the last game with the slot stored in getSaveSlot.
	 */
	public static void SaveStateSelected(MainActivity mainActivity){
		mainActivity.StartWithSelectedSlot(getSaveSlot);
	}
	private void StartWithSelectedSlot(int selectedSlot){
		launchGame(EmulatorSettings.lastGamePath, selectedSlot);
	}
	
	private void RateApp() {
		Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_LINK));
		startActivity(rate);
	}
	private void MoreApps() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DEV_LINK));
			startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DEV_LINK2));
			startActivity(intent);
		}
	}

    /**
     * New Game takes the ad-first path, which ends in GetRom.
     */
    private View.OnClickListener getRomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	ShowInterBeforeStartGame();
        }
    };
    private View.OnClickListener RateMe = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			RateApp();
        }
    };
	private View.OnClickListener MoreApps = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			MoreApps();
        }
    };
	private View.OnClickListener ShowHelp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			startActivity(new Intent(MainActivity.this, Help.class));
        }
    };
	// Browse on the rom list opens the ROM selector chain: folder scan (17), icon cache (19), selector (2).
	private DialogInterface.OnClickListener BrowseRoms = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
			startActivityForResult(new Intent(MainActivity.this, RomScanActivity.class), 17);
        }
    };

	/**
	 * With alreadyInit false, it finds the buttons and attaches their listeners. Any exception
	 * during that lookup is swallowed and leaves the fields null. menuButtons holds five buttons
	 * in key-navigation order and leaves out More Apps and Help. Both paths refresh Continue's
	 * enabled state and recompute the positions.
	 */
	private void setupMenuLayout(LinearLayout menuLayout, int width, int height, boolean alreadyInit)
	{
		if(!alreadyInit)
		{
			try
			{
				continueButton = (Button)menuLayout.findViewById(R.id.button_continue);
				exitButton = (Button)menuLayout.findViewById(R.id.button_exit);
				newGameButton = (Button)menuLayout.findViewById(R.id.button_newgame);
				optionsButton = (Button)menuLayout.findViewById(R.id.button_options);
				rateButton = (Button)menuLayout.findViewById(R.id.button_rate);
				moreAppsButton= (Button)menuLayout.findViewById(R.id.btn_moreapps);

				menuButtons = new Button[5];
				menuButtons[0] = continueButton;
				menuButtons[1] = newGameButton;
				menuButtons[2] = optionsButton;
				menuButtons[3] = exitButton;
				menuButtons[4] = rateButton;
				foundSaveSlot = findLatestSaveSlot(EmulatorSettings.lastGamePath);
				continueButton.setOnClickListener(new ContinueGameOnClickListener(this));
				exitButton.setOnClickListener(new FinishOnClickListener(this,this));
				optionsButton.setOnClickListener(new OpenSettingsOnClickListener(this,this));
				newGameButton.setOnClickListener(getRomListener);
				rateButton.setOnClickListener(RateMe);
				moreAppsButton.setOnClickListener(MoreApps);
				menuLayout.findViewById(R.id.button_help).setOnClickListener(ShowHelp);
			}
			catch(Exception e)
			{
			}
		}
		continueButton.setEnabled(foundSaveSlot >= 0);
		// Positions are designed for an 800x480 landscape or 480x800 portrait reference and scaled
		// per axis. At 1600x960 landscape the scale is 2, so the buttons are 676x104, with left
		// 472 and top 376.
		float scaleX = width / 800.0f;
		float scaleY = height / 480.0f;
		float left = 236.0f;
		float top = 188.0f;
		if(width < height)
		{
			scaleX = width / 480.0f;
			scaleY = height / 800.0f;
			left = 74.0f;
			top = 434.0f;
		}
		int buttonWidth = (int)(338.0f * scaleX );
		int buttonHeight = (int)(52.0f * scaleY);
        int leftMargin = (int)(left * scaleX);
        int topMargin = (int)(top * scaleY);
        
        RelativeLayout.LayoutParams buttonParamsContinue = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        RelativeLayout.LayoutParams buttonParamsRate = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        RelativeLayout.LayoutParams buttonParamsNewGame = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        RelativeLayout.LayoutParams buttonParamsOptions = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		RelativeLayout.LayoutParams mor = new RelativeLayout.LayoutParams((int)(40.0f * scaleX), (int)(40.0f*scaleX));
        RelativeLayout.LayoutParams buttonParamsMoreApps = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		// More Apps gets the same top margin as New Game, one row below Continue.
		buttonParamsMoreApps.topMargin = topMargin + buttonHeight + 1;
		buttonParamsMoreApps.leftMargin = leftMargin;

        buttonParamsContinue.topMargin = topMargin;
        // Each row sits one button height plus 1 pixel below the previous. In the 1600x960
        // example, New Game is at 481, Options at 586 and Rate at 691.
        buttonParamsNewGame.topMargin = topMargin + buttonHeight + 1;
        buttonParamsOptions.topMargin = topMargin + (buttonHeight + 1) * 2;
        buttonParamsRate.topMargin = topMargin + (buttonHeight + 1) * 3;
        buttonParamsContinue.leftMargin = leftMargin;
        buttonParamsNewGame.leftMargin = leftMargin;
        buttonParamsOptions.leftMargin = leftMargin;
        buttonParamsRate.leftMargin = leftMargin;
		// The 40-unit square is placed 50 units in from the right edge and 18 down, all scaled by
		// scaleX only, so it stays square.
		mor.leftMargin =width -(int)(50.0f * scaleX);
		mor.topMargin =(int)(18.0f * scaleX);
        
		// Clears the key highlight, so the next down or up key restarts from Continue or New Game.
		selectedIndex = -1;
	}
	
	/**
	 * Static wrappers let code outside this class call these private methods on a given instance.
	 */
	public static void clearStateFor(MainActivity mainActivity)
	{
		mainActivity.clearState();
	}
	
	static void setSelectedSlotFor(MainActivity mainActivity, int index)
	{
		mainActivity.setSelectedSlot(index);
	}
	
	public static void handleRomSelectedFor(MainActivity mainActivity, String filepath)
	{
		mainActivity.handleRomSelected(filepath);
	}
	
	public static void launchGameFor(MainActivity mainActivity, String filepath, int slot)
	{
		mainActivity.launchGame(filepath, slot);
	}
	/**
	 * Uses foundSaveSlot, the value last computed for the Continue button, under request code 6
	 * like launchGame.
	 */
	private void StartLastGame(){
			if (EmulatorSettings.lastGamePath != null) {
				Intent intent = new Intent(this, NDSEmuActivity.class);		
					intent.putExtra("GAMEPATH", EmulatorSettings.lastGamePath);
					intent.putExtra("LOADSLOT", foundSaveSlot);
					startActivityForResult(intent, 6);
			}		
	}
	/**
	 * With isContinueLastGame set and an ad available, the ad is shown and this call's filepath
	 * and slot are dropped. RunGameFromAd then calls StartLastGame, which uses lastGamePath and
	 * foundSaveSlot instead. With no ad ready, the flag is cleared and the given path launches at
	 * once. Request code 6 lets onActivityResult close the menu when the game returns 4105.
	 */
	private final void launchGame(String filepath, int slot)
	{
		if (isContinueLastGame){
			if(UnityAds.isReady()){
   				UnityAds.show(this);
				return;
			} else if(mInter.isLoaded()){
				mInter.show();
				return;
			}
		}
			isContinueLastGame =false;
		if (filepath != null) {
			Intent intent = new Intent(this, NDSEmuActivity.class);		
			intent.putExtra("GAMEPATH", filepath);
			intent.putExtra("LOADSLOT", slot);
			startActivityForResult(intent, 6);
		}
	}

	/**
	 * Called from the storage set-up thread, so the toast is posted to the UI thread.
	 */
	private void showMessage(final String msg, final boolean severe)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, severe ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Takes GAMEPATH from the extras, or else the path of the intent's data URI. It returns null
	 * when neither is present, the file is missing or anything throws. With no path at all, new
	 * File(null) throws NullPointerException, which the catch turns into null.
	 */
	private String getGamePathFromIntent()
	{
		try
		{
			String gamePath = null;
			if(this.getIntent().getExtras() != null)
			{
				gamePath = this.getIntent().getExtras().getString("GAMEPATH");
			}
			
			if(gamePath == null && this.getIntent().getData() != null)
			{
				Uri data = getIntent().getData();
				gamePath = data.getPath();
				EmuUtils.logDebug("Data: " + gamePath);
			}
			if(!(new File(gamePath)).exists()){
				return null;
			}
			return gamePath;
		}
		catch(Exception ex)
		{
		}
		return null;
	}
	
	public static String getStartGamePath(MainActivity mainActivity)
	{
		return mainActivity.startGamePath;
	}
	/**
	 * Set once in onCreate. When non-null, the menu background is turned black.
	 */
	private String startGamePath = null;
	
	/**
	 * Moves the highlight with wrap-around. Index 0 is skipped when Continue is disabled: down
	 * lands on New Game and up wraps to the last button. A dir of 0 only refreshes the highlight.
	 */
	private void moveSelection(int dir)
	{
		selectedIndex += dir;
		if(selectedIndex < 0)
			selectedIndex = menuButtons.length - 1;
		if(selectedIndex >= menuButtons.length)
			selectedIndex = 0;
		if(selectedIndex == 0 && !continueButton.isEnabled())
			selectedIndex = dir < 0 ? menuButtons.length - 1 : 1;
		for(int i = 0; i < menuButtons.length; i++)
			menuButtons[i].setPressed(i == selectedIndex);
	}
	
	/**
	 * With no usable state, the game launches fresh. With a state and shortcutAutoResume on, the
	 * newest state loads directly. Otherwise the user is asked: Yes goes to
	 * LoadGameWithSlotListener with latestSlot, No to LoadGameOnClickListener. Exceptions are
	 * swallowed.
	 */
	private void handleRomSelected(String filepath)
	{
		try
		{
			if(filepath != null)
			{
				int latestSlot = findLatestSaveSlot(filepath);
				if(latestSlot < 0)
				{
					EmulatorSettings.setCurrentGame(filepath);
					launchGame(filepath, -1);
				}
				else if(EmulatorSettings.shortcutAutoResume)
				{
					EmulatorSettings.setCurrentGame(filepath);
					launchGame(filepath, latestSlot);					
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString(R.string.str_menu_loadorresume))
					       .setCancelable(true)
					       .setPositiveButton("Yes", new LoadGameWithSlotListener(this, filepath, latestSlot))
					       .setNegativeButton("No", new LoadGameOnClickListener(this, filepath));
				    AlertDialog alert = builder.create();
				    alert.show();
				}
			}
		}
		catch(Exception ex)
		{
		}
	}

	
	public static ImageView getLogoView(MainActivity mainActivity)
	{
		return null;
	}
	
	/**
	 * First settles systemPath. A new install creates a fixed folder on external storage, and a
	 * saved path that has vanished is searched for under /mnt by its gdb.dat. Next it decides
	 * whether the game database must be copied, then installs missing cheat, config, BIOS and
	 * controller files. Last, it may offer to move the folder. Messages go through showMessage,
	 * which posts to the UI thread.
	 */
	private void initStorage()
	{
		boolean initializedSys = false;
		if(EmulatorSettings.systemPath == null)
		{
			// Set before anything else, so a fresh install never gets the move-folder offer at the
			// end of this method.
			EmulatorSettings.firstMoveSystemDirInfoShown = true;
			boolean storageMounted = false;
			if((Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState()))
			{
				EmulatorSettings.systemPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "FreeDS";
				try
				{
					File systemPathFile = new File(EmulatorSettings.systemPath);
					if(!systemPathFile.exists())
					{
						systemPathFile.mkdirs();
					}
					storageMounted = true;
					initializedSys = true;
				}
				catch(Exception ex)
				{
				}
			}
			// Reported when external storage is not mounted, or when creating the folder path
			// throws.
			if(!storageMounted)
			{
				showMessage(getResources().getString(R.string.str_err_nomount), true);
			}
		}
		else
		{
			if(!(new File(EmulatorSettings.systemPath)).exists())
			{
				// Cleared so the /mnt search can set it. If nothing is found, settings are saved
				// with the null path and setup stops here.
				EmulatorSettings.systemPath = null;
				try
				{
					// Each entry under /mnt is checked for the system folder holding gdb.dat. The
					// first hit wins and a toast reports the move. If listFiles returns null, the
					// loop throws into the catch and systemPath stays null.
					for(File f : new File("/mnt").listFiles())
					{
						File gdbFile = new File(f.getAbsolutePath() + "/" + "FreeDS" + "/" + "gdb.dat");
						if(gdbFile.exists())
						{
							EmulatorSettings.systemPath = gdbFile.getParentFile().getAbsolutePath();
							this.runOnUiThread(new RootMovedToastRunnable(this));
							break;
						}
					}
				}
				catch(Exception ex)
				{
					EmulatorSettings.systemPath = null;
				}
				if(EmulatorSettings.systemPath == null)
				{
					EmulatorSettings.saveSettings(this.getApplicationContext());
					showMessage(getResources().getString(R.string.str_err_rootpath), true);
					return;
				}
			}
			// A missing gdb.dat forces a reinstall. Otherwise the first 8 bytes of the installed
			// copy and of the bundled asset are compared. A difference, a short read or any
			// exception forces a reinstall too, so a changed asset header replaces both database
			// files.
			File gdbFile = new File(EmulatorSettings.systemPath + "/" + "gdb.dat");
			if(!gdbFile.exists())
			{
				initializedSys = true;
			}
			else
			{
				try
				{
					// check if gdb is already up-to-date by comparing magic numbers
					FileInputStream fisApk = new FileInputStream(gdbFile);
					InputStream fisGdb = getAssets().open("gdb.dat");
					byte[] bufApk = new byte[8];
					byte[] bufGdb = new byte[8];
					int lenApk = fisApk.read(bufApk);
					int lenGdb = fisGdb.read(bufGdb);
					if(lenApk != 8 || lenGdb != 8)
					{
						initializedSys = true;
					}
					else
					{
						for(int i = 0; i < 8; i++)
						{
							if(bufApk[i] != bufGdb[i])
							{
								initializedSys = true;
								break;
							}
						}
					}
					fisApk.close();
					fisGdb.close();
				}
				catch(Exception ex)
				{
					initializedSys = true;
				}
			}
		}
		// A failed database copy reports the install error and stops setup before the cheat,
		// config, BIOS and controller steps.
		if(initializedSys)
		{
			boolean success = copyGameDatabase();
			if(!success)
			{
				showMessage(getResources().getString(R.string.str_err_install).replace("$path$", EmulatorSettings.systemPath), true);
				return;
			}
			else
			{
				EmuUtils.logDebug("Install game_database.xml; successful: " + success);
			}
		}
		
		// usrcheat.dat is copied only when absent, so an existing file is kept.
		File usrCheatFile = new File(EmulatorSettings.systemPath + "/" + "usrcheat.dat");
		if(!usrCheatFile.exists())
		{
			if(copyUsrCheat())
			{
				EmuUtils.logDebug("usrcheat successfully installed");	
			}
			else
			{
				EmuUtils.logDebug("error installing usrcheat");						
			}
		}
		
		File freeDSConfigFile = new File(EmulatorSettings.systemPath + "/config/" + "LC_default.dat");
		// LC_default.dat is overwritten whenever defaultConfigVersion is below 2, even if it is present.
		if(EmulatorSettings.defaultConfigVersion < 2 || !freeDSConfigFile.exists())
			copyLcDefaultConfig();

		boolean updateBios = false;
		File freeDSBiosArm7 = new File(EmulatorSettings.systemPath + "/system/" + "freends_bios_arm7.bin");
		File freeDSBiosArm9 = new File(EmulatorSettings.systemPath + "/system/" + "freends_bios_arm9.bin");
		if(EmulatorSettings.biosVersion < 1 || !freeDSBiosArm7.exists() || !freeDSBiosArm9.exists())
			updateBios = true;
		// A failed BIOS install is reported, but setup continues with the controller files.
		if(updateBios)
		{
			if(!installBios())
			{
				showMessage(getResources().getString(R.string.str_err_install), true);
				EmuUtils.logDebug("error installing bios");
			}
		}
		installVirtualController();
		try
		{

			// Removes a leftover Simple folder from the controller directory. An exception, such
			// as listFiles returning null, is ignored.
			File oldSimpleDir = new File(EmulatorSettings.systemPath + "/" + "virtual_controller" + "/Simple");
			if(oldSimpleDir.exists() && oldSimpleDir.isDirectory())
			{
				for(File f : oldSimpleDir.listFiles())
				{
					f.delete();
				}
				oldSimpleDir.delete();
			}
		}
		catch(Exception ex)
		{
		}
		// Reached only when the flag was false on entry. If the system folder equals the app's
		// external files directory, or its internal one when there is none, the move offer is
		// shown. The flag is set either way, so the question is asked at most once.
		if(!EmulatorSettings.firstMoveSystemDirInfoShown)
		{
		File internalDir =getApplicationContext().getFilesDir();
		File externalFilesDir = getApplicationContext().getExternalFilesDir(null);
			if(externalFilesDir == null) externalFilesDir = internalDir;
			if(externalFilesDir != null && externalFilesDir.getAbsolutePath().equals(EmulatorSettings.systemPath))
			{
				// initStorage runs on InitDeviceRunnable's thread; the dialog must be built on the UI thread.
				runOnUiThread(new Runnable() { public void run() { showMoveSystemFolderDialog(); } });
			}
			EmulatorSettings.firstMoveSystemDirInfoShown = true;
		}
	}
	
	public static Button getContinueButton(MainActivity mainActivity)
	{
		return mainActivity.continueButton;
	}
	
	/**
	 * Copies both database files. It returns true only when EmuUtils.copyStream reports success
	 * for both. It returns false when systemPath is null or an asset cannot be opened.
	 */
	private boolean copyGameDatabase()
	{
		boolean retValue = false;
		if (EmulatorSettings.systemPath != null) {
			try {
				boolean successXmlFile = EmuUtils.copyStream(
						getAssets().open("game_database.xml"),
						new FileOutputStream(EmulatorSettings.systemPath + "/" +
								"game_database.xml"));

				boolean successDatFile = EmuUtils.copyStream(
						getAssets().open("gdb.dat"),
						new FileOutputStream(EmulatorSettings.systemPath + "/" +
								"gdb.dat"));

				retValue = successXmlFile && successDatFile;
			} catch (IOException e) {
				retValue = false;
			}
		}
		return retValue;
	}

	public static Button getNewGameButtonFor(MainActivity mainActivity)
	{
		return mainActivity.newGameButton;
	}
	
	/**
	 * Same pattern as copyGameDatabase, for the single usrcheat.dat asset.
	 */
	private boolean copyUsrCheat()
	{
		boolean retValue = false;
		if (EmulatorSettings.systemPath != null) {
			try {
				boolean successusrcheatFile = EmuUtils.copyStream(
						getAssets().open("usrcheat.dat"),
						new FileOutputStream(EmulatorSettings.systemPath + "/" +
								"usrcheat.dat"));
				retValue = successusrcheatFile;
			} catch (IOException e) {
				retValue = false;
			}
		}
		return retValue;
	}
	
	public static Button getOptionsButtonFor(MainActivity mainActivity)
	{
		return mainActivity.optionsButton;
	}
	
	/**
	 * Creates config first if needed. Failures are ignored, so the caller cannot tell whether the
	 * file was written.
	 */
	private void copyLcDefaultConfig()
	{
		if (EmulatorSettings.systemPath != null) {
			try {
				File configDir = new File(EmulatorSettings.systemPath + "/config");
				if(!configDir.exists()){
					configDir.mkdirs();			
				}
				EmuUtils.copyStream(getAssets().open("LC_default.dat"),
						new FileOutputStream(EmulatorSettings.systemPath + "/config/" +
								"LC_default.dat"));
			} catch (IOException e) {
			}
		}
	}

	public static Button getExitButtonFor(MainActivity mainActivity)
	{
		return mainActivity.exitButton;
	}
	
	/**
	 * Copies each bundled controller asset only when its target name is absent. Then every
	 * subfolder whose name does not end in _backup is retired: its files get a .bak suffix, and
	 * the folder itself gets _backup. For example, Pad/a.xml becomes Pad_backup/a.xml.bak. Renamed
	 * folders now end in _backup, so later runs leave them alone. Rename results are not checked,
	 * and any exception ends the method quietly.
	 */
	private void installVirtualController()
	{
		String dstBase = EmulatorSettings.systemPath;
		try
		{
			if(dstBase != null)
			{
				File btnConfigDir = new File(EmulatorSettings.systemPath + "/" + "virtual_controller");
				btnConfigDir.mkdirs();
				// copy assets
				String[] buttonMappingAssets = getAssets().list("virtual_controller");		
				for(String assetName : buttonMappingAssets)
				{
					File f = new File(btnConfigDir.getAbsolutePath() + "/" + assetName);
					if(!f.exists())
					{
						EmuUtils.copyStream(getAssets().open("virtual_controller/" + assetName), new FileOutputStream(f));
					}
				}
				for(File d : btnConfigDir.listFiles())
				{
					if(d.isDirectory() && !d.getName().endsWith("_backup"))
					{
						for(File f : d.listFiles())
						{
							File bakFile = new File(f.getAbsolutePath() + ".bak");
							f.renameTo(bakFile);
						}
						File newFile = new File(d.getAbsolutePath() + "_backup");
						d.renameTo(newFile);
					}
				}

				return;
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	public static Button getUnusedButton(MainActivity mainActivity)
	{
		return null;
	}
	
	/**
	 * Writes both ARM BIOS files into system and the zip into the folder root. All three copies
	 * run before the results are combined, and the result is true only when every copy succeeded.
	 */
	private boolean installBios()
	{
		boolean retValue = false;
		if (EmulatorSettings.systemPath != null) {
			try {
				File systemDir = new File(EmulatorSettings.systemPath + "/system");
				if(!systemDir.exists())
				{
					systemDir.mkdirs();
				}
				boolean successARM7File = EmuUtils.copyStream(
						getAssets().open("freends_bios_arm7.bin"),
						new FileOutputStream(EmulatorSettings.systemPath + "/system/" +
								"freends_bios_arm7.bin"));

				boolean successARM9File = EmuUtils.copyStream(
						getAssets().open("freends_bios_arm9.bin"),
						new FileOutputStream(EmulatorSettings.systemPath + "/system/" +
								"freends_bios_arm9.bin"));

				boolean successBiosFile = EmuUtils.copyStream(
						getAssets().open("freends_bios.zip"),
						new FileOutputStream(EmulatorSettings.systemPath + "/" +
								"freends_bios.zip"));

				retValue = successBiosFile & successARM7File & successARM9File;
			} catch (IOException e) {
				retValue = false;
			}
		}
		return retValue;
	}
	
	/**
	 * Not cancelable, so the user must pick. Yes goes to OpenMigrationOnClickListener, No to
	 * CancelDialogListener.
	 */
	private void showMoveSystemFolderDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.str_menu_movesysfolder))
		       .setCancelable(false)
		       .setPositiveButton("Yes", new OpenMigrationOnClickListener(this, this))
		       .setNegativeButton("No", new CancelDialogListener(this));
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	public static void runStorageSetup(MainActivity mainActivity)
	{
		mainActivity.initStorage();
	}
	
	public static int getSaveSlotIndex(MainActivity mainActivity)
	{
		return mainActivity.foundSaveSlot;
	}
	
	
	/**
	 * Every key goes through InitDeviceRunnable.remapKeyEvent first. A null result swallows the
	 * event: it returns true without dispatching anything.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		KeyEvent remapKeyEvent = InitDeviceRunnable.remapKeyEvent(event);
		return remapKeyEvent != null ? super.dispatchKeyEvent(remapKeyEvent) : true;
	}

    /**
     * Native method. onCreate calls it only after System.loadLibrary("fds").
     */
    native String gsv(int gw);
	
	/**
	 * Reapplies the pressed state of the key highlight before handling the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(selectedIndex >= 0 && selectedIndex < menuButtons.length)
		{
			for(int i = 0; i < menuButtons.length; i++)
				menuButtons[i].setPressed(i == selectedIndex);
		}
		switch(requestCode)
		{
			// Request 2 is the ROM selector. Result 4101 with data carries GAMEPATH and LOADSLOT.
			// On the very first game, the help screen (request 8) opens first and the slot waits
			// in pendingSlot.
			case 2:
				if(resultCode == 4101 && data != null)
				{
					String path = data.getExtras().getString("GAMEPATH");
					int slot = data.getExtras().getInt("LOADSLOT");
					EmulatorSettings.setCurrentGame(path);
					if(!EmulatorSettings.firstGameMenuInfoShown)
					{
						EmulatorSettings.firstGameMenuInfoShown = true;
						pendingSlot = slot;
						Intent i = new Intent(this, ContextHelp.class);
						i.putExtra("CONTEXTHELPID", R.string.str_ui_help_firstgame);
						startActivityForResult(i, 8);
					}
					else
					{
						launchGame(path, slot);
					}
					
				}
				break;
			// Request 6 is the emulator. Result 4105 closes this menu as well.
			case 6:
				if(resultCode == 4105)
				{
					this.finish();
				}
				break;
			// Request 5 only persists the settings.
			case 5:
				EmulatorSettings.saveSettings(this.getApplicationContext());
				break;
			// Launches lastGamePath, not the path received in case 2, with the slot saved in
			// pendingSlot.
			case 8:
				launchGame(EmulatorSettings.lastGamePath, pendingSlot);
				break;
			// Continues the chain whatever the result code is. Settings are saved only when
			// basePath is set.
			case 17:
				if(EmulatorSettings.basePath != null)
				{
					EmulatorSettings.saveSettings(this.getApplicationContext());
				}
				Intent i = new Intent(this, IconCacheActivity.class);
				i.putExtra("BASEPATH", EmulatorSettings.basePath);
				startActivityForResult(i, 19);
				break;
			case 19:
				Intent e = new Intent(this, RomSelector.class);
				e.putExtra("BASEPATH", EmulatorSettings.basePath);
				startActivityForResult(e, 2);
			default:
				break;
		}
	}
	/**
	 * API 12-18 can only hide the navigation bar. API 19 and up adds full-screen, layout and
	 * immersive flags. Lower levels are left unchanged.
	 */
	public void FullScreencall() {
		if(Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if(Build.VERSION.SDK_INT >= 19) {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int	uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
							| View.SYSTEM_UI_FLAG_IMMERSIVE;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window flags and requestWindowFeature come before setContentView, because requesting a
		// feature after content is added throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initFDS();
		// mContext is the context StartGame passes to EmulatorSettings.putLastGame.
		mContext =this;
		myContext =this;
		// Starts the one-second ShowInterHandler loop, which runs until onDestroy removes its
		// messages.
		showInterHandler = new ShowInterHandler();
		showInterHandler.sendMessageDelayed(new Message(), 1000);
		DisplayInfo di = EmuUtils.getDisplayInfo(this);
		EmulatorSettings.loadSettings(getApplicationContext());
		// Settings must be loaded before the layout is built, because setupMenuLayout reads
		// systemPath and lastGamePath to enable Continue.
		startGamePath = getGamePathFromIntent();
		
		rootLayout = createMenuLayout(di.width, di.height);
		if(rootLayout == null)
		{
			finish();
		}
		else
		{
			FullScreencall();
			setContentView(rootLayout);
			rootLayout.setKeepScreenOn(true);
			rootLayout.setFocusableInTouchMode(true);
			rootLayout.setOnKeyListener(this);
			continueButton.setVisibility(View.VISIBLE);
			newGameButton.setVisibility(View.VISIBLE);
			optionsButton.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.VISIBLE);

			if(startGamePath != null)
			{
				rootLayout.setBackgroundColor(Color.BLACK);
			}


			// Controller, native library and device setup happen only when NLoadJNI.libraryMissing
			// is false. Otherwise, on API 23 and up, the user is sent to the store for the other
			// build.
			if (!NLoadJNI.libraryMissing) {
				if (EmulatorSettings.controllerDetected) {
					// With a controller detected, the highlight starts on Continue, or on New Game
					// when Continue is disabled.
					selectedIndex = continueButton.isEnabled() ? 0 : 1;
					moveSelection(0);
				}

				controller = Controller.getInstance(this.getApplicationContext());
				if (controller != null && controller.init()) {
					controller.setListener(this, handler);
				}
				axisHeld = false;
				iCadeMapper = ICadeMapper.getInstance();


				handler = new Handler();

				this.getIntent();


				if (!EmulatorSettings.firstShortcutInfoShown) {
					EmulatorSettings.firstShortcutInfoShown = true;
				}

			// loadLibrary sits outside the try, so a load failure propagates as an Error. Only
			// exceptions from Dr.lj are ignored.
			System.loadLibrary("fds");
				try {
					Dr.lj(this, gsv(19));
				} catch (Exception e) {
				}
				// InitDeviceRunnable runs on a new background thread, not the UI thread.
				new Thread(new InitDeviceRunnable(this, this)).start();


			} else {
				if (Build.VERSION.SDK_INT >= 23) {
					new AlertDialog.Builder(this).setTitle("Warning... Warning...").setMessage("You're using Android Version 6 (Marshmallow) or later. This version is not compatible with this device.\n Please tap OK button to download the compatibility version on GP, thank you!").setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, final int which) {
							GotoNDSV6();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
				}
			}
		}
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion > android.os.Build.VERSION_CODES.GINGERBREAD){
			// permitAll lets disk and network access on this thread pass without StrictMode
			// penalties.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy); 
		}

		adView = (AdView) findViewById(R.id.adView);		
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}
			@Override
			public void onAdFailedToLoad(final int errorCode) {
			}
		});
		// Closing the interstitial always continues through RunGameFromAd. When it loads, the wait
		// dialog is hidden. The ad is then shown at once only for in-game requests (isQuickLoad
		// non-zero), or the change-game path runs instead.
		mInter = new InterstitialAd(this);
		mInter.setAdUnitId("ca-app-pub-0000000000000000/0000000000");		
		mInter.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				alertDialog.hide();
				if(isChangeGame){
					isChangeGame=false;
					NLoadJNI.kpmihwx();
					ShowInterBeforeStartGame();
				} else {
					if (isQuickLoad != 0) {
						mInter.show();
					}
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				alertDialog.hide();
				// Code 3 is the library's no-fill error. For in-game requests, a ready Unity ad is
				// shown instead, or the load continues directly. At the menu, no fill does nothing
				// further. Any other error shows the network dialog.
				if (errorCode == 3) {
					if (isQuickLoad != 0) {
						if(UnityAds.isReady()){
					   		UnityAds.show((Activity) glViewContext);
						} else {
							RunGameFromAd();
						}
					}
				} else {
					ShowNetworkError();
				}
			}
			@Override
			public void onAdClosed() {
				RunGameFromAd();
			}
		});
		// Unity results come back to this activity's IUnityAdsListener methods, and only
		// onUnityAdsFinish acts on them.
		UnityAds.initialize (this, "UNITY_GAME_ID", this);
		randomInt = new Random().nextInt(50);
		// InitAd shows the wait dialog and, at the menu, starts loading the banner and the
		// interstitial.
		InitAd();
	}
	
	private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			 packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
			return true;
	}
	
   /**
    * The continuation after any ad, checked in priority order: continue the last game, open the
    * ROM list, then the quick-load codes. Each branch clears its own flag first, so a second
    * callback for the same ad falls through to the next pending case or does nothing. Codes 1 and
    * 2 both call jmbezgpru(8), and code 2 also calls bvqxhmdtijn(0). Code 3 uses stateIdGM.
    */
   public void RunGameFromAd(){
		if(isContinueLastGame){
									isContinueLastGame = false;
									StartLastGame();
		} else if(isShowAd4Start){
									isShowAd4Start = false;
									GetRom();
		} else if (isQuickLoad ==1){
									isQuickLoad =0;
									NLoadJNI.jmbezgpru(8);
		} else if (isQuickLoad ==2){
									isQuickLoad =0;
									NLoadJNI.jmbezgpru(8);
									NLoadJNI.bvqxhmdtijn(0);
		} 	else if (isQuickLoad ==3){
									isQuickLoad =0;	
									NLoadJNI.jmbezgpru(stateIdGM);
									stateIdGM =-1;
		}	
	}
	
    /**
     * Silent on the first call after start. Later calls dismiss any dialog still showing and build
     * a new non-cancelable one whose Retry runs InitAd again. For in-game requests it is built on
     * glViewContext.
     */
    public void ShowNetworkError(){
		Context localCont;
			if(!isJustStart){
			isJustStart =true;
		} else {
			if(isQuickLoad ==0){
				localCont =MainActivity.this;
			} else {
				localCont =glViewContext;
			}
				if(netErrDlg !=null&&netErrDlg.isShowing()){
					netErrDlg.dismiss();
				}
				netErrDlgBuilder = null;
				netErrDlg = null;
				netErrDlgBuilder = new AlertDialog.Builder(localCont).setTitle("No network connection!").setCancelable(false).setMessage("No network connection. Please turn on your network and try again!").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						dialog.dismiss();
						InitAd();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert);
				netErrDlg = netErrDlgBuilder.create();
				netErrDlg.show();
		}
	}

	/**
	 * Depends on mInter, which onCreate creates, so it must not run before onCreate.
	 */
	public static void LoadInter(){
			mInter.loadAd(new AdRequest.Builder().build());
	}
	/**
	 * Any previous wait dialog is dismissed first, so only one is tracked in alertDialog. messType
	 * 0 shows the loading text and any other value the ad text. onAdLoaded and onAdFailedToLoad
	 * hide it.
	 */
	public void ShowWaitDlg(int messType){
		Context local;
		if (isQuickLoad == 0) {
			local = this;
		} else{
			local=glViewContext;
		}
		if (alertDialog != null) {
			try{
				alertDialog.dismiss();
			}catch(IllegalArgumentException e) { 
				e.printStackTrace(); 
			} 		
		}
		alertDialogBuilder = null;
		alertDialog = null;
		alertDialogBuilder = new AlertDialog.Builder(local);
		if (messType == 0) {
			alertDialogBuilder.setMessage("Please wait... Now loading ...");
		} else {
			alertDialogBuilder.setMessage("Try to load Ad. Please wait... ");
		}
		
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * At the menu, the banner and interstitial start loading now. In-game, only the request flag
	 * is set, and ShowInterHandler shows or loads the interstitial on its next tick, up to one
	 * second later.
	 */
	public void InitAd(){
		if (isQuickLoad==0) {
			ShowWaitDlg(0);
			adView.loadAd(new AdRequest.Builder().build());
				LoadInter();
		} else {
			ShowWaitDlg(1);
			isInterRequest = true;
		}
	}
	
	/**
	 * Reposts itself every 1000 ms until onDestroy removes it. When an in-game request is
	 * pending, it shows a loaded interstitial or starts loading one. onAdLoaded then shows that
	 * one, because isQuickLoad is non-zero.
	 */
	class ShowInterHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(isQuickLoad != 0 && isInterRequest){
			isInterRequest=false;
			if(mInter.isLoaded()){
				mInter.show();
			} else {
				ShowWaitDlg(1);
				LoadInter();
			}
		}
		showInterHandler.sendMessageDelayed(new Message(), 1000);
		}
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
	
	/**
	 * Opens the store entry for the other build, then closes this menu.
	 */
	public void GotoNDSV6(){
		
			Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_LINKV6));
			startActivity(rate);		
		this.finish();
	}
	/**
	 * Stops the handler loop first and cancels the notification that onPause posted under the same
	 * id 45054. It then releases the controller and saves settings, and exits the whole process
	 * when the activity is finishing.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		showInterHandler.removeCallbacksAndMessages(null);
		NotificationManager notifManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.cancel(45054);
		// Cleanup Controller
		if(controller != null) {
			controller.exit();
			controller = null;
		}
		
		EmulatorSettings.saveSettings(this.getApplicationContext());
		
		System.runFinalization();
		if(isFinishing())
			System.exit(0);
	}

	 // activeKeyMap slots used here: 14 down, 12 up, 2 confirm, 3 back
	 @Override
	 public boolean onKey(View v, int keyCode, KeyEvent event) {
			
		boolean retValue = false;
		int action = event.getAction();
		int keyCode2 = event.getKeyCode();
				try {
					Thread.sleep(1);
		        } catch(InterruptedException e) {
		        }
		if(action == KeyEvent.ACTION_DOWN)
		{
			if(keyCode2 == KeyEvent.KEYCODE_DPAD_DOWN || keyCode2 == EmulatorSettings.activeKeyMap[14])
			{
				if(selectedIndex == -1)
				{
					selectedIndex = continueButton.isEnabled() ? 0 : 1;
					moveSelection(0);
					retValue = true;
				}
				else
				{
					moveSelection(1);
					retValue = true;
				}
			}
			else if(keyCode2 == KeyEvent.KEYCODE_DPAD_UP || keyCode2 == EmulatorSettings.activeKeyMap[12])
			{
				if(selectedIndex == -1)
				{
					selectedIndex = continueButton.isEnabled() ? 0 : 1;
				}
				moveSelection(-1);
				retValue = true;
			}
			else if(keyCode2 == KeyEvent.KEYCODE_ENTER || keyCode2 == EmulatorSettings.activeKeyMap[2])
			{
				// Only indices 0-3 click. Index 4 (Rate) can be highlighted, but Enter then only
				// consumes the key.
				if(selectedIndex >= 0 && selectedIndex <= 3)
				{
					menuButtons[selectedIndex].performClick();
					retValue = true;
				}
				else
				{
					retValue = true;
				}
			}
			else if(keyCode2 == KeyEvent.KEYCODE_BACK || keyCode2 == EmulatorSettings.activeKeyMap[3])
			{
				finish();
			}
		}
		else if(action == KeyEvent.ACTION_UP)
		{
			// Up events of the mapped keys are consumed. Up events of the DPAD and ENTER codes
			// themselves return false.
			if(keyCode2 == EmulatorSettings.activeKeyMap[14] || keyCode2 == EmulatorSettings.activeKeyMap[12] || keyCode2 == EmulatorSettings.activeKeyMap[3])
			{
				retValue = true;
			}
			else if(keyCode2 == EmulatorSettings.activeKeyMap[2]){retValue = true;}

		}

		return retValue;
	}

    /**
     * Same menu navigation as onKey, for the external controller: A clicks indices 0-3 and B
     * finishes the activity.
     */
    @Override
    public void onKeyEvent(com.bda.controller.KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
        		switch (event.getKeyCode())
        		{
        			case KeyEvent.KEYCODE_DPAD_DOWN:
        				if(selectedIndex == -1)
        				{
        					selectedIndex = continueButton.isEnabled() ? 0 : 1;
	        				moveSelection(0);
        				}
        				else
        				{
		        			moveSelection(1);
        				}
        				break;
        			case KeyEvent.KEYCODE_DPAD_UP:
        				if(selectedIndex == -1)
        				{
        					selectedIndex = continueButton.isEnabled() ? 0 : 1;
        				}
        				moveSelection(-1);
        				break;
        			case KeyEvent.KEYCODE_BUTTON_A:
        				if(selectedIndex >= 0 && selectedIndex <= 3)
        				{
        					EmuUtils.logDebug("Pressing button " + selectedIndex);
        					menuButtons[selectedIndex].performClick();
        				}
        				break;

        			case KeyEvent.KEYCODE_BUTTON_B:
        				finish();
        				break;
        		}
        }
    }
	@Override
	public void onLowMemory()
	{
		// Shows at most once per process and never when the warning is disabled. Close goes to
		// FinishAppOnClickListener and the other button to EnableOptionOnClickListener.
		if(!MainActivity.lowMemShown && !EmulatorSettings.lowMemWarningDisabled)
		{
			MainActivity.lowMemShown = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.str_err_lowmem))
			       .setCancelable(false)
			       .setPositiveButton("Close", new FinishAppOnClickListener(this))
			       .setNegativeButton("Don't show again", new EnableOptionOnClickListener(this));
		    AlertDialog lowMemAlert = builder.create();
		    lowMemAlert.show();
		}
	}

	@Override
	public void onMotionEvent(MotionEvent event)
    {

		// Beyond 0.5 moves down and below -0.5 moves up, once per push. Values in between release
		// the hold. For example, 0.7, 0.9, 0.8 moves once; dropping to 0.2 and back to 0.7 moves
		// again.
		float axisY = event.getAxisValue(MotionEvent.AXIS_Y);
		if(axisY > 0.5)
		{
			if(!axisHeld)
			{
				if(selectedIndex == -1)
				{
					selectedIndex = continueButton.isEnabled() ? 0 : 1;
					moveSelection(0);
				}
				else
				{
					moveSelection(1);
				}
				axisHeld = true;
			}
		}
		else if(axisY < -0.5)
		{
			if(!axisHeld)
			{
				if(selectedIndex == -1)
				{
					selectedIndex = continueButton.isEnabled() ? 0 : 1;
				}
				moveSelection(-1);
				axisHeld = true;
			}
		}
		else
		{
			axisHeld = false;
		}
    }

	@Override
	public void onPause() {
		if (controller != null)
			controller.onPause();
		
		// Posts a notification whose tap reopens this activity with a copy of its starting intent.
		// It uses id 45054, the id onDestroy cancels.
		NotificationCompat.Builder noti = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(this.getResources().getString(R.string.app_name)).setContentText(this.getResources().getString(R.string.app_notification_text));
		Intent intent = new Intent(this.getIntent());
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		noti.setContentIntent(pIntent);
		NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(45054, noti.build());
		
        super.onPause();
	}

	@Override
	public void onResume() {
		// The controller is paused and resumed together with the activity.
		if (controller != null)
			controller.onResume();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStateEvent(StateEvent event) { }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if(hasFocus)
		{
			// Continue is refreshed every time focus returns, since state files may have changed
			// while another activity was in front.
			foundSaveSlot = findLatestSaveSlot(EmulatorSettings.lastGamePath);
			continueButton.setEnabled(foundSaveSlot >= 0);
			if(Build.VERSION.SDK_INT >= 19)
			{
				DisplayInfo di = EmuUtils.getDisplayInfo(this);
				// On API 19 and up, when the layout size differs from the display size, positions
				// are recomputed without rewiring the buttons.
				if(di.width != rootLayout.getWidth() || di.height != rootLayout.getHeight())
				{
					setupMenuLayout(rootLayout, rootLayout.getWidth(), rootLayout.getHeight(), true);
				}
			}
		}
	}



	@Override
	public void onUnityAdsReady (String placementId){
	}
	@Override
	public void onUnityAdsStart (String placementId){
	}
	@Override
	public void onUnityAdsFinish (String placementId, UnityAds.FinishState result){
		// Any finish state, including skipped or errored, continues through RunGameFromAd.
		RunGameFromAd();
	}
	@Override
	public void onUnityAdsError (UnityAds.UnityAdsError error, String message){
	}
}
