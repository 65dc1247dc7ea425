/*
 * Checks the ROM folder for entries whose cached icon is missing or the wrong size. When there are
 * any, it shows a message and starts IconCacheWriter on a new thread; otherwise the activity
 * finishes at once. The scan itself runs on the UI thread inside onCreate.
 */
package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IconCacheActivity extends Activity
{
	/**
	 * Makes sure the icon_cache folder under systemPath exists, then queues each entry accepted by
	 * NLoadJNI.xzxgcfhey whose icon file is absent or not exactly 1344 bytes long. Any exception
	 * makes the whole scan return null instead of a partial list.
	 */
	private List<File> findUnconvertedIcons(File path)
	{
		try
		{
			List<File> queue = new ArrayList<File>();
			
			File[] contents = path.listFiles();
			
			File cacheDirFile = null;
			String cacheDir = null;
			String iconDir = EmulatorSettings.systemPath+"/"+"icon_cache";
			
			cacheDir = iconDir;
			cacheDirFile = new File(cacheDir);
			
			if(!cacheDirFile.exists())
			{
				cacheDirFile.mkdirs();
			}
			
			for(File item : contents)
			{
				if(NLoadJNI.xzxgcfhey(item.getAbsolutePath()))
				{
					// The icon name drops the last extension, so game.nds becomes game.ico in the
					// cache folder.
					File iconFile = new File(cacheDir+"/"+item.getName().substring(0, item.getName().lastIndexOf("."))+".ico");
					if ((!iconFile.exists()) || (iconFile.length() != 1344))
						queue.add(item);
				}
			}
			
			return queue;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	private void startIconExtraction(List<File> queue)
	{
		new Thread(new IconCacheWriter(this, queue)).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		boolean closeOnStart = true;
		
		// The activity stays open only when basePath is set, is an existing directory and the scan
		// returns a non-empty queue.
		if(EmulatorSettings.basePath != null)
		{
			File basePath = new File(EmulatorSettings.basePath);
			
			if(basePath.exists())
			{
				if(basePath.isDirectory())
				{
					List<File> work = findUnconvertedIcons(basePath);
					
					if((work != null) && (work.size() > 0))
					{
						closeOnStart = false;
					
						this.setContentView(R.layout.driveactivity);
					
						((TextView)this.findViewById(R.id.tw_drivemsg)).setTypeface(TypefaceHelper.getTypeface(getApplicationContext()));
						((TextView)this.findViewById(R.id.tw_drivemsg)).setText(this.getResources().getString(R.string.str_menu_iconcache));
						
						startIconExtraction(work);
					}
				}
			}
		}
		
		if (closeOnStart)
		{
			this.finish();
		}
	}
}
