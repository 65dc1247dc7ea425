/*
 * Runnable that shows the str_err_nospace string from the menu's resources as a long toast on the
 * application context.
 */
package com.selnoto.emu.freends.ui;

import android.content.res.Resources;
import android.widget.Toast;

import com.selnoto.free.dsemulator.R;

class NoSpaceToast implements Runnable
{
	final GameMenu menu;
	
	NoSpaceToast(GameMenu menu) 
	{
		this.menu = menu;
	}
	
	@Override
	public void run()
	{
		Resources r = menu.getResources();
		String writeError = r.getString(R.string.str_err_nospace);
		Toast toast = Toast.makeText(menu.getApplicationContext(), writeError, Toast.LENGTH_LONG);
		toast.show();
	}
};
