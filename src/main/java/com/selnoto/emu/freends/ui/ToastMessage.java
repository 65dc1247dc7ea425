/*
 * Runnable that shows the message given at construction as a short toast on the activity's
 * application context.
 */
package com.selnoto.emu.freends.ui;

import android.widget.Toast;

class ToastMessage implements Runnable
{
	final DriveActivity activity;
	final String message;
	
	ToastMessage(DriveActivity activity, String message)
	{
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public void run()
	{
		Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
};
