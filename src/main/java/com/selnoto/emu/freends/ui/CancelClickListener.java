/*
 * Dialog click handler that cancels the dialog whichever button was pressed.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
	final GameMenu menu;
	
	CancelClickListener(GameMenu menu) 
	{
		this.menu = menu;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
	}
};
