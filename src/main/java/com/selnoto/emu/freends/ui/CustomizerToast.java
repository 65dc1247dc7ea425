/*
 * Shows a Customizer message as a short toast, wrapped in a Runnable so it can be posted to the UI
 * thread.
 */
package com.selnoto.emu.freends.ui;

import android.widget.Toast;

class CustomizerToast implements Runnable
{
	final Customizer customizer;
	final String message;
	
	CustomizerToast(Customizer customizer, String message)
	{
		this.customizer = customizer;
		this.message = message;
	}
	
	@Override
	public void run()
	{
		Toast.makeText(customizer.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
}
