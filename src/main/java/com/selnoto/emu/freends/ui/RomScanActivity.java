package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

/**
 * Shows a "scanning" message while RomScanTask looks for the default ROM folder on its own thread;
 * the task finishes this activity (request 17, which goes on to the icon cache and the selector).
 */
public class RomScanActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(R.layout.driveactivity);
		
		((TextView)this.findViewById(R.id.tw_drivemsg)).setTypeface(TypefaceHelper.getTypeface(getApplicationContext()));
		((TextView)this.findViewById(R.id.tw_drivemsg)).setText(this.getResources().getString(R.string.str_menu_romscan));
		
		new Thread(new RomScanTask(this)).start();
	}
}
