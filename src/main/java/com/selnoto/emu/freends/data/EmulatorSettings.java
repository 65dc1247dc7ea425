/*
 * Holds the emulator's options as static fields shared across the app, and persists them in a
 * private SharedPreferences file named "_FreeDS_". loadSettings fills the fields from storage and
 * then derives values from the device: the active key map, the thread count, the texture default
 * and the controller profile. saveSettings writes the persisted fields back under the same keys.
 * Per-game entries (screen swap, layout, touch mode, last slot) and the binary layout files under
 * systemPath/config are named from lastGamePath, which setCurrentGame updates along with the
 * recent-games list. packFlags packs the run-time options into one long bit field.
 */
package com.selnoto.emu.freends.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.selnoto.emu.freends.ui.EmuUtils;
import com.selnoto.free.dsemulator.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EmulatorSettings {

	public static long customDate = 0;
	public static long customTime = 0;

	/**
	 * Both hold whatever loadSettings reads, which is 0 before any saveSettings has committed;
	 * saveSettings then always stores 1 and 2 for them, not these fields.
	 */
	public static int biosVersion = 0;
	public static int defaultConfigVersion = 0;
	
	public static String basePath = null;
	/**
	 * The current game; its file name keys every per-game preference and the game-specific layout
	 * files, so most per-game methods do nothing or fall back when it is null or has no '/'.
	 */
	public static String lastGamePath = null;

	public static String systemPath = null;
	
	public static String lastGoogleDriveAccount = null;
	
	public static String virtualPadSkinFolder = null;
	
	public static int frameskipType = 0;
	public static int frameskipValue = 4;
	public static int filter = 1;
	public static int lastRomlistType = 1;
	public static int audioLatency = 0;
	public static int micLevel;
	
	public static int menuButtonPos = 0;
	
	public static String controllerName;
	public static int controllerMappingResId;

	public static int micAdjust = 0;
	
	public static boolean soundEnabled = true;
	public static boolean micEnabled = true;
	public static boolean showFps = false;
	public static boolean fastForward = false;
	public static boolean hapticFeedback = false;
	public static boolean noDiagonals = false;
	public static boolean analogTouch = false;
	public static boolean analogTriggers = false;
	public static boolean touchThrough = false;
	public static boolean fastForwardToggle = false;
	public static boolean showStartSelect = false;
	/**
	 * Starts true here, but loadSettings uses false when the key is absent, so on a fresh install
	 * it reads false after loading.
	 */
	public static boolean disableMapped = true;
	public static boolean disableBackButton = true;
	public static boolean disableMenuButton = false;
	public static boolean threaded3D = false;
	public static boolean autoCheckDrive = false;
	public static boolean overwriteNeedsConfirm = false;
	public static boolean loadNeedsConfirm = false;
	public static boolean cheatsEnabled = true;
	public static boolean zipCaching = true;
	public static boolean shortcutAutoResume = false;
	public static boolean backupInSavestates = true;
	public static boolean ignoreGamecardLimit = false;
	public static boolean autoTrim = true;
	public static boolean lowMemWarningDisabled = false;
	public static boolean glUse16Bit = false;
	public static boolean useLowResTextures = false;
	public static boolean controllerDetected = false;
	public static boolean hasControllerKeyMap = false;
	public static boolean fpsTransparent = true;
	public static boolean smartEdit = true;
	public static boolean showFfwdIndicator = true;
	public static boolean fixMainEngineScreen = false;
	public static boolean customClockEnable = false;
	
	public static boolean firstSingleScreenShown = false;
	public static boolean firstGameMenuInfoShown = false;
	public static boolean firstShortcutInfoShown = false;
	public static boolean firstDeviceInfoShown = false;
	public static boolean firstMoveSystemDirInfoShown = false;
	public static boolean firstDeviceDetect = true;
	
	public static float controllerAlpha = 0.45f;
	/**
	 * loadSettings replaces these initializers with its own defaults when no value is stored: 1.6
	 * for both modifiers and 0.05 for the deadzone.
	 */
	public static float dpadModifier = 2f;
	public static float buttonModifier = 2f;
	public static float analogDeadzone = 0.01f;

	public static int rotationMode;
	
	/**
	 * Set by loadSettings to 57 dp converted to pixels for the current display.
	 */
	public static int adBandHeight;

	/**
	 * Counted once by the static block below; if the probe finds nothing it stays 0, which gives
	 * one thread and low-res textures by default.
	 */
	public static int cpuCount = 0;
	/**
	 * Derived on each loadSettings from cpuCount and an optional threads.cfg; packFlags stores its
	 * low four bits.
	 */
	public static int threadCount;
	
	public static int autosaveMode;
	public static int defaultLayout;
	
	public static int extDisplayType;
	public static int extDisplayScreen;
	public static int extDisplayBorder;
	public static int autoFireSpeed;
	
	public static int ffwdSpeed;
	
	public static int analogStickMode;
	
	// An analog axis or trigger that drives L and R; none by default, so the on-screen L and R
	// stay visible.
	public static int shoulderAxisIndex = -1;
	public static boolean shoulderTriggerMapped = false;

	// firmware settings
	public static int firmwareLanguage = 1;
	public static int firmwareColor = 0;
	public static int firmwareBdayMonth = 0;
	public static int firmwareBdayDay = 0;
	public static String firmwareNick = "";
	
	/**
	 * Three values persisted as _ExtraFuncs_0 to _ExtraFuncs_2, each loading as 0 when absent.
	 */
	public static int[] extraFuncs = new int[3];

	/**
	 * Never a copy: after loadSettings or selectKeyMap it refers to defaultKeyMap or to one row of
	 * keyMapConfigs, so writes to that array show through here. It then has 28 entries, not the 21
	 * allocated here.
	 */
	public static int activeKeyMap[] = new int[21];
	/**
	 * -1 means defaultKeyMap is active; 0 to 2 selects a row of keyMapConfigs and keyMapDevices.
	 */
	public static int keyMapId = -1;
	
	public static String[] keyMapDevices = new String[3];
	/**
	 * Three slots of 28 codes, -1 wherever nothing has been set; saveSettings stores each entry
	 * under _KeyMapConfigs_<slot>_<index>, 84 keys in all.
	 */
	private static int[][] keyMapConfigs = new int[3][28];
	/**
	 * All -1 unless loadSettings copies a detected device's keys into it; it is filled in place so
	 * arrays aliasing it see the update.
	 */
	private static int[] defaultKeyMap = new int[28];

	/**
	 * Newest first, at most 10 entries after loadSettings; persisted as one string joined with
	 * ';'.
	 */
	private static List<String> recentGamePaths = new ArrayList<String>();

	static {
		for(int i=0; i<3; i++) extraFuncs[i] = 0;
		
		for(int i=0; i < defaultKeyMap.length; i++) {
			defaultKeyMap[i] = -1;
		}
		
		for(int i=0; i < 3; i++) {
			for(int j=0; j < 28; j++) {
				keyMapConfigs[i][j] = -1;
			}

			keyMapDevices[i] = null;
		}
		
		// find out how many cores we have
		try {
			// Probes cpu0, cpu1, ... and stops at the first missing entry, so cpu0 to cpu3 present
			// gives 4. An exception leaves the count reached so far.
			String path = "/sys/devices/system/cpu/cpu";
			while(true) {
				File f = new File(path + cpuCount);
				if(f != null && f.exists()) {
					cpuCount++;
				} else{
					break;
				}
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Deletes the game-specific layout file for a slot, named as saveLayoutConfig names it: slot 1
	 * with "/roms/Game.nds" gives LC_1_Game.dat. A null lastGamePath or a name with no '.' after
	 * the last '/' throws inside and is ignored, as is a missing file.
	 */
	public static void deleteConfigSlot(int slot) {
		try {
			new File(systemPath + "/config/LC_" + slot + "_" + lastGamePath.substring(lastGamePath.lastIndexOf("/") + 1, lastGamePath.lastIndexOf(".")) + ".dat").delete();
		} catch(Exception e) {
		}
	}

	/**
	 * Puts every persisted field into one editor and commits once; a null context does nothing.
	 * Each key must match the one loadSettings reads, or the value loads as its default.
	 */
	public static void saveSettings(Context context) {
		if(context == null) return;

		SharedPreferences prefs = context.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		
		ed.putString("_BasePath", basePath);
		ed.putString("_LastGamePath", lastGamePath);
		
		ed.putString("_VirtualPadSkinFolder", virtualPadSkinFolder);
		
		ed.putString("_SystemPath", systemPath);

		ed.putString("_LastGoogleDriveAccount", lastGoogleDriveAccount);
		
		ed.putBoolean("_SoundEnabled", soundEnabled);
		ed.putBoolean("_MicEnabled", micEnabled);
		ed.putBoolean("_ShowFPS", showFps);
		ed.putBoolean("_HapticFeedback", hapticFeedback);
		ed.putBoolean("_TouchThrough", touchThrough);
		ed.putBoolean("_DisableMapped", disableMapped);
		ed.putBoolean("_ShowMore", showStartSelect);
		ed.putBoolean("_DisableBackButton", disableBackButton);
		ed.putBoolean("_DisableMenuButton", disableMenuButton);
		ed.putBoolean("_Threaded3D", threaded3D);
		ed.putBoolean("_AutoCheckDrive", autoCheckDrive);
		ed.putBoolean("_OverwriteNeedsConfirm", overwriteNeedsConfirm);
		ed.putBoolean("_LoadNeedsConfirm", loadNeedsConfirm);
		ed.putBoolean("_CheatsEnabled", cheatsEnabled);
		ed.putBoolean("_ZipCaching", zipCaching);
		ed.putBoolean("_ShortcutAutoResume", shortcutAutoResume);
		ed.putBoolean("_BackupInSavestates", backupInSavestates);
		ed.putBoolean("_IgnoreGamecardLimit", ignoreGamecardLimit);
		ed.putBoolean("_AutoTrim", autoTrim);
		ed.putBoolean("_AnalogTouch", analogTouch);
		ed.putBoolean("_AnalogTriggers", analogTriggers);
		ed.putBoolean("_NoDiagonals", noDiagonals);
		ed.putBoolean("_FastForwardToggle", fastForwardToggle);
		ed.putBoolean("_LowMemWarningDisabled", lowMemWarningDisabled);
		ed.putBoolean("_GlUse16Bit", glUse16Bit);
		ed.putBoolean("_UseLowResTextures", useLowResTextures);
		ed.putBoolean("_FpsTransparent", fpsTransparent);
		ed.putBoolean("_SmartEdit", smartEdit);
		
		ed.putBoolean("_First_SingleScreenShown", firstSingleScreenShown);
		ed.putBoolean("_First_GameMenuInfoShown", firstGameMenuInfoShown);
		ed.putBoolean("_First_ShortcutInfoShown", firstShortcutInfoShown);
		ed.putBoolean("_First_DeviceInfoShown", firstDeviceInfoShown);
		ed.putBoolean("_First_MoveSystemDirInfoShown", firstMoveSystemDirInfoShown);
		ed.putBoolean("_First_DeviceDetect", firstDeviceDetect);
		
		ed.putBoolean("_ShowFfwdIndicator", showFfwdIndicator);
		ed.putBoolean("_FixMainEngineScreen", fixMainEngineScreen);
		ed.putBoolean("_CustomClockEnable", customClockEnable);
		
		ed.putFloat("_ControllerAlpha", controllerAlpha);
		ed.putFloat("_DpadModifier", dpadModifier);
		ed.putFloat("_ButtonModifier", buttonModifier);
		ed.putFloat("_AnalogDeadzone", analogDeadzone);
		
		ed.putLong("_CustomDate", customDate);
		ed.putLong("_CustomTime", customTime);
		
		// Constants rather than biosVersion and defaultConfigVersion, so the next load reads 1 and
		// 2 whatever the fields held.
		ed.putInt("_BiosVersion", 1);
		ed.putInt("_DefaultConfigVersion", 2);
		ed.putInt("_FrameskipType", frameskipType);
		ed.putInt("_FrameskipValue", frameskipValue);
		ed.putInt("_Filter", filter);
		ed.putInt("_LastRomlistType", lastRomlistType);
		// Only the low bits are kept: audioLatency 5 (binary 101) is stored as 1, analogStickMode
		// 3 as 1.
		ed.putInt("_AudioLatency", audioLatency & 3);
		ed.putInt("_AnalogStickMode", analogStickMode & 1);
		ed.putInt("_FfwdSpeed", ffwdSpeed);
		
		ed.putInt("_MenuButtonPos", menuButtonPos);
		
		ed.putInt("_AutosaveMode", autosaveMode);
		
		ed.putInt("_DefaultLayout", defaultLayout);
		
		ed.putInt("_ExtDisplayType", extDisplayType);
		ed.putInt("_ExtDisplayScreen", extDisplayScreen);
		ed.putInt("_ExtDisplayBorder", extDisplayBorder);
		ed.putInt("_AutoFireSpeed", autoFireSpeed);
		
		ed.putInt("_MicAdjust", micAdjust);
		ed.putInt("_MicLevel", micLevel);
		ed.putInt("_RotationMode", rotationMode);
		
		ed.putInt("_FirmwareLanguage", firmwareLanguage);
		ed.putInt("_FirmwareColor", firmwareColor);
		ed.putInt("_FirmwareBdayMonth", firmwareBdayMonth);
		ed.putInt("_FirmwareBdayDay", firmwareBdayDay);
		ed.putString("_FirmwareNick", firmwareNick);
		
		ed.putInt("_KeyMapId", keyMapId);
		
		// Three slots of 28 entries each, plus one device name per slot; a null name is stored as
		// well.
		for(int i=0; i < 3; i++) {
			for(int j=0; j < 28; j++) {
				ed.putInt("_KeyMapConfigs_" + i + "_" + j, keyMapConfigs[i][j]);
			}
			
			ed.putString("_KeyMapDevices_" + i, keyMapDevices[i]);
		}
		
		for(int i=0; i < 3; i++)
			ed.putInt("_ExtraFuncs_" + i, extraFuncs[i]);
		
		// Joins the paths with ';' and drops the trailing one: ["/a.nds", "/b.nds"] becomes
		// "/a.nds;/b.nds". An empty list stores "".
		String temp = "";
		
		if(recentGamePaths != null && recentGamePaths.size() > 0) {
			for(String str : recentGamePaths) {
				temp += str + ";";
			}

			temp = temp.substring(0, temp.length()-1);
		}

		ed.putString("_RecentGamePaths", temp);
		// commit writes synchronously, so the values are stored when the method returns.
		ed.commit();
	}

	/**
	 * A null context returns with nothing changed. Each field takes the default given here when
	 * its key is absent, and these defaults can differ from the field initializers. Derived state
	 * follows: the key map arrays, useLowResTextures when unset, the recent list filtered to
	 * existing files, threadCount and controller detection through DeviceProfile.
	 */
	public static void loadSettings(Context context) {
		if(context == null) return;

		// applyDimension multiplies by the display density and the cast truncates: density 2.0
		// gives 114 px, density 1.5 gives 85.5 and so 85 px.
		adBandHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57.0f, context.getResources().getDisplayMetrics());

		SharedPreferences prefs = context.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE);

		basePath = prefs.getString("_BasePath", "/");
		lastGamePath = prefs.getString("_LastGamePath", null);
		
		virtualPadSkinFolder = prefs.getString("_VirtualPadSkinFolder", null);
		
		systemPath = prefs.getString("_SystemPath", null);

		lastGoogleDriveAccount = prefs.getString("_LastGoogleDriveAccount", null);
		
		soundEnabled = prefs.getBoolean("_SoundEnabled", true);
		micEnabled = prefs.getBoolean("_MicEnabled", true);
		showFps = prefs.getBoolean("_ShowFPS", false);
		// fastForward is never persisted and starts false after every load.
		fastForward = false;
		hapticFeedback = prefs.getBoolean("_HapticFeedback", false);
		touchThrough = prefs.getBoolean("_TouchThrough", false);
		disableMapped = prefs.getBoolean("_DisableMapped", false);
		showStartSelect = prefs.getBoolean("_ShowMore", true);
		disableBackButton = prefs.getBoolean("_DisableBackButton", true);
		disableMenuButton = prefs.getBoolean("_DisableMenuButton", false);
		threaded3D = prefs.getBoolean("_Threaded3D", false);
		autoCheckDrive = prefs.getBoolean("_AutoCheckDrive", false);
		overwriteNeedsConfirm = prefs.getBoolean("_OverwriteNeedsConfirm", true);
		loadNeedsConfirm = prefs.getBoolean("_LoadNeedsConfirm", false);
		zipCaching = prefs.getBoolean("_ZipCaching", true);
		cheatsEnabled = prefs.getBoolean("_CheatsEnabled", true);
		shortcutAutoResume = prefs.getBoolean("_ShortcutAutoResume", true);
		backupInSavestates = prefs.getBoolean("_BackupInSavestates", true);
		ignoreGamecardLimit = prefs.getBoolean("_IgnoreGamecardLimit", false);
		autoTrim = prefs.getBoolean("_AutoTrim", true);
		lowMemWarningDisabled = prefs.getBoolean("_LowMemWarningDisabled", false);
		glUse16Bit = prefs.getBoolean("_GlUse16Bit", false);
		fpsTransparent = prefs.getBoolean("_FpsTransparent", true);
		noDiagonals = prefs.getBoolean("_NoDiagonals", false);
		fastForwardToggle = prefs.getBoolean("_FastForwardToggle", true);
		smartEdit = prefs.getBoolean("_SmartEdit", true);
		showFfwdIndicator = prefs.getBoolean("_ShowFfwdIndicator", true);
		fixMainEngineScreen = prefs.getBoolean("_FixMainEngineScreen", false);
		customClockEnable = prefs.getBoolean("_CustomClockEnable", false);
		
		// Analog touch and triggers are honored only on API 12 (HONEYCOMB_MR1) and later; older
		// devices get false whatever is stored.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			analogTouch = prefs.getBoolean("_AnalogTouch", false);
			analogTriggers = prefs.getBoolean("_AnalogTriggers", false);
		} else {
			analogTouch = false;
			analogTriggers = false;
		}
		
		controllerAlpha = prefs.getFloat("_ControllerAlpha", 0.45f);
		dpadModifier = prefs.getFloat("_DpadModifier", 1.6f);
		buttonModifier = prefs.getFloat("_ButtonModifier", 1.6f);
		analogDeadzone = prefs.getFloat("_AnalogDeadzone", 0.05f);
		
		firstSingleScreenShown = prefs.getBoolean("_First_SingleScreenShown", false);
		firstGameMenuInfoShown = prefs.getBoolean("_First_GameMenuInfoShown", false);
		firstShortcutInfoShown = prefs.getBoolean("_First_ShortcutInfoShown", false);
		firstDeviceInfoShown = prefs.getBoolean("_First_DeviceInfoShown", false);
		firstMoveSystemDirInfoShown = prefs.getBoolean("_First_MoveSystemDirInfoShown", false);
		firstDeviceDetect = prefs.getBoolean("_First_DeviceDetect", true);
		
		biosVersion = prefs.getInt("_BiosVersion", 0);
		defaultConfigVersion = prefs.getInt("_DefaultConfigVersion", 0);
		frameskipType = prefs.getInt("_FrameskipType", 0);
		frameskipValue = prefs.getInt("_FrameskipValue", 4);
		filter = prefs.getInt("_Filter", 1);
		lastRomlistType = prefs.getInt("_LastRomlistType", 1);
		// The absent-key default 3 is the top of the 0 to 3 range that saveSettings' mask keeps.
		audioLatency = prefs.getInt("_AudioLatency", 3);
		
		customDate = prefs.getLong("_CustomDate", 0);
		customTime = prefs.getLong("_CustomTime", 0);
		
		ffwdSpeed = prefs.getInt("_FfwdSpeed", 2);
		analogStickMode = prefs.getInt("_AnalogStickMode", 0);
		
		menuButtonPos = prefs.getInt("_MenuButtonPos", 0);
		
		autosaveMode = prefs.getInt("_AutosaveMode", 0);
		
		defaultLayout = prefs.getInt("_DefaultLayout", 0);
		
		extDisplayType = prefs.getInt("_ExtDisplayType", 0);
		extDisplayScreen = prefs.getInt("_ExtDisplayScreen", 0);
		extDisplayBorder = prefs.getInt("_ExtDisplayBorder", 0);
		autoFireSpeed = prefs.getInt("_AutoFireSpeed", 2);
		
		micAdjust = prefs.getInt("_MicAdjust", 0);
		micLevel = prefs.getInt("_MicLevel", 1);
		rotationMode = prefs.getInt("_RotationMode", 0);
		
		firmwareLanguage = prefs.getInt("_FirmwareLanguage", 1);
		firmwareColor = prefs.getInt("_FirmwareColor", 0);
		firmwareBdayMonth = prefs.getInt("_FirmwareBdayMonth", 6);
		firmwareBdayDay = prefs.getInt("_FirmwareBdayDay", 6);
		firmwareNick = prefs.getString("_FirmwareNick", "FreeNDS");
		
		keyMapId = prefs.getInt("_KeyMapId", -1);
		
		// A stored slot outside 0 to 2 falls back to -1, so the row lookups below stay in range.
		if(keyMapId < 0 || keyMapId >= 3) keyMapId = -1;
		
		for(int i=0; i < 3; i++) {
			for(int j=0; j < 28; j++) {
				keyMapConfigs[i][j] = prefs.getInt("_KeyMapConfigs_" + i + "_" + j, -1);
			}
			
			keyMapDevices[i] = prefs.getString("_KeyMapDevices_" + i, null);
		}
		
		// The default map is chosen first, then replaced by a stored slot's row when keyMapId
		// names one; both are references, not copies.
		activeKeyMap = defaultKeyMap;
		
		if(keyMapId >= 0 && keyMapId < 3) {
			activeKeyMap = keyMapConfigs[keyMapId];
			EmuUtils.logDebug("Using controller device: " + keyMapDevices[keyMapId]);
		}
		
		for(int i=0; i < 3; i++)
			extraFuncs[i] = prefs.getInt("_ExtraFuncs_" + i, 0);
		
		// Once saveSettings has stored the flag it is kept; only an absent key triggers the
		// screen-and-core test below.
		if(prefs.contains("_UseLowResTextures")) {
			useLowResTextures = prefs.getBoolean("_UseLowResTextures", true);
		} else {
			// choose a default from the core count and the larger screen dimension
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			
			int maxSize;
			
			if(dm.widthPixels > dm.heightPixels) maxSize = dm.widthPixels;
			else maxSize = dm.heightPixels;
			
			// False only with more than one core and a longer side over 800 px: 4 cores at
			// 1280x720 gives false, while 1 core or 800x480 gives true.
			if(cpuCount > 1 && maxSize > 800) useLowResTextures = false;
			else useLowResTextures = true;
		}
		
		// Keeps at most the first 10 stored entries whose files still exist, in stored order;
		// missing files drop out and later ones close up. A string with no ';' is a single path,
		// kept only if the file exists.
		String recent = prefs.getString("_RecentGamePaths", "");
		
		recentGamePaths.clear();
		
		if(recent != null && recent.length() > 0) {
			if(recent.contains(";")) {
				String[] parts = recent.split(";");
				int count = 0;
				
				for(int i=0; i < 10 && i < parts.length; i++) {
					if(new File(parts[i]).exists()) {
						recentGamePaths.add(count, parts[i]);
						count++;
					}
				}
			} else if(new File(recent).exists()) {
				recentGamePaths.add(0, recent);
			}
		}
		
		// Core-based default: 1 core gives 1 thread, 2 or 3 cores give 2, 4 or more give 3.
		threadCount = 1;
		
		if(cpuCount >= 4) threadCount = 3;
		else if(cpuCount >= 2) threadCount = 2;
		
		// an optional threads.cfg holds a single digit (1..8) overriding the thread count
		if(systemPath != null) {
			try {
				File file = new File(systemPath + "/config/threads.cfg");
				
				if(file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					// Only the first byte is read: '4' gives 52 - 48 = 4. An empty file reads -1,
					// giving -49, which the range check rejects, as it does any value outside 1 to
					// 8.
					int value = fis.read() - '0';
					fis.close();
					
					if(value > 0 && value <= 8) threadCount = value;
				}
			} catch(Exception e) {
			}
		}
		
		// Reset on every load, so they reflect only the detection below.
		controllerName = context.getResources().getString(R.string.str_set_none);
		controllerDetected = false;
		hasControllerKeyMap = false;
		controllerMappingResId = -1;
		
		if(DeviceProfile.detectDevice()) {
			controllerName = DeviceProfile.getDeviceName();
			
			int[] keys = DeviceProfile.getKeyMap();
			
			if(keys != null) {
				// Copied element by element into the existing array so activeKeyMap, if it already
				// points at defaultKeyMap, picks up the keys; the source must have at least 28
				// entries.
				for(int i=0; i < defaultKeyMap.length; i++) {
					defaultKeyMap[i] = keys[i];
				}
				
				hasControllerKeyMap = true;
				controllerMappingResId = DeviceProfile.getMappingResId();
			}
			
			// firstDeviceDetect is cleared just below, so applyDeviceSettings runs at most once per
			// stored true value. The cleared flag is only persisted when saveSettings runs.
			if(firstDeviceDetect) DeviceProfile.applyDeviceSettings();
			
			controllerDetected = DeviceProfile.isSupported();
			
			EmuUtils.logDebug(controllerName + " detected..");
		}
		
		firstDeviceDetect = false;
	}

	/**
	 * Commits only _LastGamePath, without a full saveSettings; skipped when there is no context or
	 * the path is null or has no '/'.
	 */
	public static void putLastGame(Context context) {
		if(context == null) return;
		
		if(lastGamePath == null) return;
		
		if(!lastGamePath.contains("/")) return;
		
		SharedPreferences prefs = context.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		
		ed.putString("_LastGamePath", lastGamePath);
		
		ed.commit();
	}

	/**
	 * The key is the text from the last '/' on, slash included: "/roms/Game.nds" gives
	 * "_LastSlot_/Game.nds". The contains("/") guard keeps lastIndexOf from returning -1, and
	 * games with the same file name in different folders share one entry.
	 */
	public static void saveLastSlot(Context context, int slot) {
		if(context == null) return;
		
		if(lastGamePath == null) return;
		
		if(!lastGamePath.contains("/")) return;
		
		SharedPreferences prefs = context.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		
		String gameKey = lastGamePath.substring(lastGamePath.lastIndexOf("/"));
		
		ed.putInt("_LastSlot_" + gameKey, slot);
		
		ed.commit();
	}

	/**
	 * Moves the path to the front of the recent list and removes any earlier copy, so each path
	 * appears once: [B, A, C] with A becomes [A, B, C]. If the path is already first nothing
	 * moves. Nothing is persisted here.
	 */
	public static void setCurrentGame(String path) {
		lastGamePath = path;

		if(recentGamePaths == null) return;

		if(recentGamePaths.size() == 0) {
			recentGamePaths.add(path);
		} else {
			String last = recentGamePaths.get(0);

			if(!last.equals(path)) {
				if(recentGamePaths.contains(path)) {
					recentGamePaths.remove(path);
				}

				recentGamePaths.add(0, path);
			}
		}

		if(recentGamePaths.size() > 10) {
			for(int i=10; i <= recentGamePaths.size(); i++) {
				recentGamePaths.remove(i);
			}
		}
	}

	/**
	 * Any index outside 0 to 2 selects defaultKeyMap with keyMapId -1; otherwise activeKeyMap
	 * refers to that slot's row. The choice is stored only when saveSettings runs.
	 */
	public static void selectKeyMap(int index) {
		if(index < 0 || index >= 3) {
			keyMapId = -1;
			activeKeyMap = defaultKeyMap;
		} else {
			keyMapId = index;
			activeKeyMap = keyMapConfigs[keyMapId];
		}
	}
	
	/**
	 * Copies keys[startIndex] up to keys[endIndex - 1] into the slot named by keyMapId, so start 0
	 * and end 28 copies all 28; equal bounds copy nothing but still record the device name. keys
	 * must hold exactly 28 codes, and keyMapId must already name a slot 0 to 2. A null name is
	 * stored as "<unknown device>".
	 */
	public static void addKeyMapping(int[] keys, String deviceName, int startIndex, int endIndex) {
		if(keys == null || keys.length != 28 || startIndex > endIndex || startIndex < 0 || endIndex > keys.length) {
			EmuUtils.logDebug("addKeyMapping::invalid args");
			return;
		}
		
		String devname = deviceName;
		
		if(devname == null) devname = "<unknown device>";
		
		for(int i=startIndex; i < endIndex; i++) {
			keyMapConfigs[keyMapId][i] = keys[i];
		}
		
		keyMapDevices[keyMapId] = devname;
		
		activeKeyMap = keyMapConfigs[keyMapId];
	}
	
	/**
	 * Does nothing while keyMapId is -1, that is while the default map is active.
	 */
	public static void setKeyMapDevice(String deviceName) {
		if(keyMapId >= 0 && keyMapId < keyMapDevices.length) {
			keyMapDevices[keyMapId] = deviceName;
		}
	}
	
	/**
	 * Returns null both for an index outside the slots and for a slot with no recorded device.
	 */
	public static String getKeyMapDevice(int index) {
		if(index >= 0 && index < keyMapDevices.length) return keyMapDevices[index];
		
		return null;
	}
	
	/**
	 * False without a context or a usable lastGamePath; otherwise reads the per-game key built as
	 * in saveLastSlot, defaulting to false.
	 */
	public static boolean isScreenSwapped(Context context) {
		boolean result = false;
		
		if(context == null) return false;
		
		if(lastGamePath == null) return false;
		
		if(!lastGamePath.contains("/")) return false;
		
		SharedPreferences prefs = context.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE);
		
		String gameKey = lastGamePath.substring(lastGamePath.lastIndexOf("/"));
		
		result = prefs.getBoolean("_ScreenSwap_" + gameKey, false);
		
		return result;
	}
	
	public static void saveScreenSwap(Context context, boolean swap) {
		if(context == null) return;
		
		if(lastGamePath == null) return;
		
		if(!lastGamePath.contains("/")) return;
		
		SharedPreferences prefs = context.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		
		String gameKey = lastGamePath.substring(lastGamePath.lastIndexOf("/"));
		
		ed.putBoolean("_ScreenSwap_" + gameKey, swap);
		
		ed.commit();
	}
	
	/**
	 * Falls back to defaultLayout both when the game cannot be keyed and when it has no stored
	 * layout.
	 */
	public static int getScreenLayout(Context context) {
		int result = defaultLayout;
		
		if(context == null) return result;
		
		if(lastGamePath == null) return result;
		
		if(!lastGamePath.contains("/")) return result;
		
		SharedPreferences prefs = context.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE);
		
		String gameKey = lastGamePath.substring(lastGamePath.lastIndexOf("/"));
		
		result = prefs.getInt("_ScreenLayout_" + gameKey, defaultLayout);
		
		return result;
	}
	
	public static void saveScreenLayout(Context context, int layout) {
		if(context == null) return;
		
		if(lastGamePath == null) return;
		
		if(!lastGamePath.contains("/")) return;
		
		SharedPreferences prefs = context.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		
		String gameKey = lastGamePath.substring(lastGamePath.lastIndexOf("/"));
		
		ed.putInt("_ScreenLayout_" + gameKey, layout);
		
		ed.commit();
	}
	
	/**
	 * Returns 0 when the game cannot be keyed or has no stored mode.
	 */
	public static int getTouchMode(Context context) {
		int result = 0;
		
		if(context == null) return result;
		
		if(lastGamePath == null) return result;
		
		if(!lastGamePath.contains("/")) return result;
		
		SharedPreferences prefs = context.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE);
		
		String gameKey = lastGamePath.substring(lastGamePath.lastIndexOf("/"));
		
		result = prefs.getInt("_TouchMode_" + gameKey, 0);
		
		return result;
	}
	
	/**
	 * Only 1, 2 or 3 are kept; any other value is stored and returned as 0, so tm 5 stores 0.
	 * Returns 0 also when nothing is written.
	 */
	public static int saveTouchMode(Context context, int tm) {
		int result = 0;
		
		if(context == null) return result;
		
		if(lastGamePath == null) return result;
		
		if(!lastGamePath.contains("/")) return result;
		
		if(tm == 1 || tm == 2 || tm == 3) result = tm;
		
		SharedPreferences prefs = context.getSharedPreferences("_FreeDS_", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		
		String gameKey = lastGamePath.substring(lastGamePath.lastIndexOf("/"));
		
		ed.putInt("_TouchMode_" + gameKey, result);
		
		ed.commit();
		
		return result;
	}
	
	/**
	 * Fills lc and vs from a slot's binary layout file, preferring the game-specific file when
	 * withGameName is set and it exists, else LC_<slot>.dat. Returns true also when neither file
	 * exists, leaving lc and vs untouched, and false when reading fails or a slot 2 file is too
	 * old. Fields are read in the order saveLayoutConfig writes them.
	 */
	public static boolean loadLayoutConfig(int slot, StateHolder lc, ControlState vs, boolean withGameName) {
		boolean result = true;
		
		if(lc == null) return false;
		
		DataInputStream dis = null;
		try {
			String lcName = systemPath + "/config/LC_" + slot; 
			
			// The file name uses the text between the last '/' and the last '.', so
			// "/roms/Game.nds" gives LC_<slot>_Game.dat. With the game name, a path with no '.'
			// makes the substring call throw, and the catch makes the method return false.
			String gamePath = lcName + (withGameName ? "_" + lastGamePath.substring(lastGamePath.lastIndexOf("/") + 1, lastGamePath.lastIndexOf(".")) : "") + ".dat";
			String defaultPath = lcName + ".dat";
			File file = new File(gamePath);
			
			if(withGameName && file.exists()) {
				dis = new DataInputStream(new FileInputStream(file));
			} else {
				file = new File(defaultPath);
				
				if(file.exists())
					dis = new DataInputStream(new FileInputStream(file));
			}
			
			if(dis != null) {
				int ver = 1;
				
				// A version-1 file has no header: 24 shorts and 2 booleans, exactly 50 bytes.
				// Later versions start with the version int, so any longer file reads one; a
				// version-6 file as saved is 107 bytes.
				if(file.length() > 50) ver = dis.readInt();
				
				// Only slot 2 demands version 6; other slots accept any version, and fields an
				// older file lacks keep whatever vs already holds.
				if(slot == 2 && ver < 6) {
					// cannot load older config
					dis.close();
					result = false;
				} else {
					lc.first.x = dis.readShort();
					lc.first.y = dis.readShort();
					lc.first.width = dis.readShort();
					lc.first.height = dis.readShort();
					lc.second.x = dis.readShort();
					lc.second.y = dis.readShort();
					lc.second.width = dis.readShort();
					lc.second.height = dis.readShort();
					// This boolean is discarded; saveLayoutConfig writes a constant false in its
					// place so the following fields stay aligned.
					dis.readBoolean();
					lc.showSubScreen = dis.readBoolean();
					
					vs.dpad.x = dis.readShort();
					vs.dpad.y = dis.readShort();
					vs.dpad.width = dis.readShort();
					vs.dpad.height = dis.readShort();
					
					vs.buttons.x = dis.readShort();
					vs.buttons.y = dis.readShort();
					vs.buttons.width = dis.readShort();
					vs.buttons.height = dis.readShort();
					
					vs.leftShoulder.x = dis.readShort();
					vs.leftShoulder.y = dis.readShort();
					vs.leftShoulder.width = dis.readShort();
					vs.leftShoulder.height = dis.readShort();
					
					vs.rightShoulder.x = dis.readShort();
					vs.rightShoulder.y = dis.readShort();
					vs.rightShoulder.width = dis.readShort();
					vs.rightShoulder.height = dis.readShort();
					
					// Each version adds fields at the end: 3 adds start and select, 4 the active
					// flags, 5 the three option buttons and 6 the face-button visibility.
					if(ver >= 3) {
						vs.start.x = dis.readShort();
						vs.start.y = dis.readShort();
						vs.start.width = dis.readShort();
						vs.start.height = dis.readShort();
						
						vs.select.x = dis.readShort();
						vs.select.y = dis.readShort();
						vs.select.width = dis.readShort();
						vs.select.height = dis.readShort();
					}
					
					if(ver >= 4) {
						vs.buttons.active = dis.readBoolean();
						vs.dpad.active = dis.readBoolean();
						vs.leftShoulder.active = dis.readBoolean();
						vs.rightShoulder.active = dis.readBoolean();
						vs.start.active = dis.readBoolean();
						vs.select.active = dis.readBoolean();
					}
					
					if(ver >= 5) {
						vs.option1.x = dis.readShort();
						vs.option1.y = dis.readShort();
						vs.option1.width = dis.readShort();
						vs.option1.height = dis.readShort();
						
						vs.option2.x = dis.readShort();
						vs.option2.y = dis.readShort();
						vs.option2.width = dis.readShort();
						vs.option2.height = dis.readShort();
						
						vs.option3.x = dis.readShort();
						vs.option3.y = dis.readShort();
						vs.option3.width = dis.readShort();
						vs.option3.height = dis.readShort();
						
						vs.option1.active = dis.readBoolean();
						vs.option2.active = dis.readBoolean();
						vs.option3.active = dis.readBoolean();
					}
					
					if(ver >= 6) {
						vs.showA = dis.readBoolean();
						vs.showB = dis.readBoolean();
						vs.showX = dis.readBoolean();
						vs.showY = dis.readBoolean();
					}
					
					dis.close();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			result = false;
			// A read past the end of a short file lands here with the stream still open.
			try { if(dis != null) dis.close(); } catch(Exception ignored) { }
		}
			
		return result;
	}

	/**
	 * Always writes version 6 with every section, replacing any existing file. Values are cast to
	 * short and wrap outside -32768 to 32767, so 40000 is stored as -25536. With withGameName, a
	 * null lastGamePath or one without '.' throws before any file opens, so nothing is written.
	 */
	public static void saveLayoutConfig(int slot, StateHolder lc, ControlState vs, boolean withGameName) {
		if(lc == null) return;
		
		DataOutputStream dos = null;
		File out = null;
		try {
			String lcName = systemPath + "/config/LC_" + slot;
			
			if(withGameName) // add game name to layout settings
				lcName += "_" + lastGamePath.substring(lastGamePath.lastIndexOf("/") + 1, lastGamePath.lastIndexOf("."));
			
			out = new File(lcName + ".dat");
			dos = new DataOutputStream(new FileOutputStream(out));
			// Must equal the highest ver block loadLayoutConfig reads; new fields go at the end
			// with a higher version here and a matching block there.
			dos.writeInt(6); // version
			dos.writeShort((short) lc.first.x);
			dos.writeShort((short) lc.first.y);
			dos.writeShort((short) lc.first.width);
			dos.writeShort((short) lc.first.height);
			dos.writeShort((short) lc.second.x);
			dos.writeShort((short) lc.second.y);
			dos.writeShort((short) lc.second.width);
			dos.writeShort((short) lc.second.height);
			// Placeholder read and discarded by loadLayoutConfig.
			dos.writeBoolean(false);
			dos.writeBoolean(lc.showSubScreen);
			
			dos.writeShort((short) vs.dpad.x);
			dos.writeShort((short) vs.dpad.y);
			dos.writeShort((short) vs.dpad.width);
			dos.writeShort((short) vs.dpad.height);
			
			dos.writeShort((short) vs.buttons.x);
			dos.writeShort((short) vs.buttons.y);
			dos.writeShort((short) vs.buttons.width);
			dos.writeShort((short) vs.buttons.height);
			
			dos.writeShort((short) vs.leftShoulder.x);
			dos.writeShort((short) vs.leftShoulder.y);
			dos.writeShort((short) vs.leftShoulder.width);
			dos.writeShort((short) vs.leftShoulder.height);
			
			dos.writeShort((short) vs.rightShoulder.x);
			dos.writeShort((short) vs.rightShoulder.y);
			dos.writeShort((short) vs.rightShoulder.width);
			dos.writeShort((short) vs.rightShoulder.height);
			
			dos.writeShort((short) vs.start.x);
			dos.writeShort((short) vs.start.y);
			dos.writeShort((short) vs.start.width);
			dos.writeShort((short) vs.start.height);
			
			dos.writeShort((short) vs.select.x);
			dos.writeShort((short) vs.select.y);
			dos.writeShort((short) vs.select.width);
			dos.writeShort((short) vs.select.height);
			
			dos.writeBoolean(vs.buttons.active);
			dos.writeBoolean(vs.dpad.active);
			dos.writeBoolean(vs.leftShoulder.active);
			dos.writeBoolean(vs.rightShoulder.active);
			dos.writeBoolean(vs.start.active);
			dos.writeBoolean(vs.select.active);
			
			dos.writeShort((short) vs.option1.x);
			dos.writeShort((short) vs.option1.y);
			dos.writeShort((short) vs.option1.width);
			dos.writeShort((short) vs.option1.height);
			
			dos.writeShort((short) vs.option2.x);
			dos.writeShort((short) vs.option2.y);
			dos.writeShort((short) vs.option2.width);
			dos.writeShort((short) vs.option2.height);
			
			dos.writeShort((short) vs.option3.x);
			dos.writeShort((short) vs.option3.y);
			dos.writeShort((short) vs.option3.width);
			dos.writeShort((short) vs.option3.height);
			
			dos.writeBoolean(vs.option1.active);
			dos.writeBoolean(vs.option2.active);
			dos.writeBoolean(vs.option3.active);
			
			dos.writeBoolean(vs.showA);
			dos.writeBoolean(vs.showB);
			dos.writeBoolean(vs.showX);
			dos.writeBoolean(vs.showY);
			
			dos.close();
		} catch(Exception e) {
			e.printStackTrace();
			// A failed write leaves no partial file for loadLayoutConfig to read.
			if(dos != null) {
				try { dos.close(); } catch(Exception ignored) { }
				out.delete();
			}
		}
	}
	
	/**
	 * With withGameName but a null lastGamePath or no '/', it checks the plain slot file instead.
	 * A file name with no '.' after the last '/' throws and yields false.
	 */
	public static boolean layoutConfigExists(int slot, boolean withGameName) {
		boolean result = false;

		try {
			String lcName = systemPath + "/config/LC_" + slot;
			
			if(withGameName && lastGamePath != null && lastGamePath.contains("/"))
				lcName += "_" + lastGamePath.substring(lastGamePath.lastIndexOf("/") + 1, lastGamePath.lastIndexOf("."));
			
			result = new File(lcName + ".dat").exists();
		} catch(Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Returns null, not an empty array, when there are no recent games; otherwise a new array in
	 * newest-first order, so changing it leaves the list unchanged.
	 */
	public static String[] getRecentGamePaths() {
		if(recentGamePaths == null || recentGamePaths.size() == 0) {
			return null;
		} else {
			String[] result = new String[recentGamePaths.size()];

			for (int i = 0; i < result.length; i++) {
				result[i] = recentGamePaths.get(i);
			}

			return result;
		}
	}
	
	/**
	 * Layout: bits 0-3 frameskipValue, frameskipType from bit 5, 8-9 audioLatency, 12-15
	 * ffwdSpeed, 16-19 threadCount, 23-31 flags, 32-34 autoFireSpeed, 35 fixMainEngineScreen, 36
	 * autoTrim, 37-38 micLevel. Example: frameskip 4, type 0, latency 3, speed 2, 2 threads gives
	 * 0x4 | 0x300 | 0x2000 | 0x20000 = 0x22304 before the flag bits.
	 */
	public static long packFlags() {
		long flags = (frameskipValue & 0xF) | frameskipType << 5 |
				((audioLatency & 3) << 8)  |
				((ffwdSpeed & 0xF) << 12) |
				((threadCount & 0xF) << 16) |
				((long) (autoFireSpeed & 7) << 32) |
				((long) (micLevel & 3) << 37);
		
		// 1L is needed at bit 31: the int 1 << 31 is negative and would sign-extend, setting bits
		// 32 to 63 once combined with the long.
		if(soundEnabled) flags |= 1L << 31;
		if(showFps) flags |= 1 << 30;
		if(fastForward) flags |= 1 << 29;
		if(threaded3D) flags |= 1 << 28;
		if(cheatsEnabled) flags |= 1 << 27;
		
		if(micEnabled) flags |= 1 << 26;
		if(backupInSavestates) flags |= 1 << 25;
		if(ignoreGamecardLimit) flags |= 1 << 24;
		
		if(glUse16Bit) flags |= 1 << 23;
		
		// autoTrim is set to true before the test, so bit 36 is set on every call and the field is
		// true afterwards. The long cast matters: int shift counts wrap at 32, so an int 1 << 36
		// would set bit 4.
		if(!autoTrim) autoTrim = true;
		if(autoTrim) flags |= (long) 1 << 36;
		
		if(fixMainEngineScreen) flags |= (long) 1 << 35;
		
		return flags;
	}
}
