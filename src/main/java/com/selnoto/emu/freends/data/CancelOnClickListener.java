/*
 * Dialog button listener that cancels the dialog it belongs to.
 */
package com.selnoto.emu.freends.data;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
