/*
 * Dialog click handler that opens Customizer with the chosen item index as the "LAYOUT" extra,
 * starts it from source for a result with request code 16, then dismisses the dialog.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.content.Intent;

class LayoutChooserListener implements DialogInterface.OnClickListener
{
	final GameMenu source;
	final GameMenu context;
	
	LayoutChooserListener(GameMenu source, GameMenu context) 
	{
		this.source = source;
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		Intent i = new Intent(context, Customizer.class);
		i.putExtra("LAYOUT", which);
		source.startActivityForResult(i, 16);
		dialog.dismiss();
	}
}
