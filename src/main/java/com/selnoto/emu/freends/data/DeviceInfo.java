/*
 * Decides from free storage and memory how a ROM is loaded, and shows a one-time warning for
 * listed models. checkRomLoad yields a RomLoadResult, preferring the unzip cache and falling back
 * to RAM. showDeviceWarning sets EmulatorSettings.firstDeviceInfoShown, so its dialog shows at
 * most once while that flag stays set, and it always returns model and manufacturer.
 */
package com.selnoto.emu.freends.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.free.dsemulator.R;

import java.io.File;
import java.util.Locale;

public class DeviceInfo
{
	private static ModelMessage knownDevices[] = new ModelMessage[] { new ModelMessage("HTC One", R.string.str_dev_htcone) };
	
	public static long getFreeSpaceMb()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Cast to long before multiplying so large volumes don't overflow int.
		long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
		return bytesAvailable / (1024 * 1024);
	}
	
	public static long getAvailableMemoryMb(Activity act)
	{
		ActivityManager actManager = (ActivityManager) act.getSystemService(Activity.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem / (1024 * 1024);
	}
	
	public static RomLoadResult checkRomLoad(Activity activity, String romPath)
	{
		if(!EmulatorSettings.zipCaching)
		{
			return RomLoadResult.UseRam;
		}
		
		RomLoadResult result = RomLoadResult.GeneralError;
		
		try
		{
			// Plain .nds files, matched case-insensitively, skip every size check.
			if(romPath.toLowerCase(Locale.US).endsWith(".nds"))
				return RomLoadResult.UseRam;
			
			//Check rom size
			long romSize = NLoadJNI.glcfbbxxej(romPath);
			
			if(romSize <= 0)
			{
				return RomLoadResult.RomError;
			}
			
			romSize = romSize / (1024 * 1024);
			
			//Check free space
			long availableSpace = getFreeSpaceMb();
			
			//Subtract 64 MB as reserve
			availableSpace -= 64;
			
			//Check if cache exists
			File unzippedRom = new File(EmulatorSettings.systemPath + "/unzip_cache/unzipped_rom.nds");
			
			// An old cache file would be replaced, so its size counts as free. Example: 500 MB
			// free minus 64 plus a 200 MB cache gives 636 MB, so a 600 MB ROM returns UseCache.
			if(unzippedRom.exists())
			{
				availableSpace += unzippedRom.length() / (1024 * 1024);
			}
			
			if(romSize > availableSpace)
			{
				// Make sure we can load the whole uncompressed ROM into RAM
				long availableMemory = getAvailableMemoryMb(activity);
				
				//Subtract 64 MB as reserve
				availableMemory -= 64;
				
				// Too big for the cache, so RAM is tried next with the same 64 MB reserve; NoSpace
				// only when neither fits.
				if(romSize > availableMemory)
				{
					result = RomLoadResult.NoSpace;
				}
				else
				{
					result = RomLoadResult.UseRam;
				}
			}				
			else
			{
				result = RomLoadResult.UseCache;
			}
		}
		catch (Exception e)
		{
			// Any exception, such as from a null romPath, becomes GeneralError.
			result = RomLoadResult.GeneralError;
		}
		
		return result;
	}
	
	public static String showDeviceWarning(Context context)
	{
		//Show note once if the device model is in the known list
		if(!EmulatorSettings.firstDeviceInfoShown)
		{
			EmulatorSettings.firstDeviceInfoShown = true;
			
			String dev = null;
			for(ModelMessage know : knownDevices)
			{
				if(know.model.equals(Build.MODEL))
				{
					dev = context.getString(know.messageId);
					break;
				}
			}
			
			if(dev != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Not cancelable, so only the OK button, through CancelOnClickListener, closes it.
				builder.setMessage(dev)
					.setCancelable(false)
					.setPositiveButton("OK", new CancelOnClickListener());
				
				AlertDialog alert = builder.create();
				alert.show();
			}			
		}
		
		return Build.MODEL + "," + Build.MANUFACTURER;
	}
	
}
