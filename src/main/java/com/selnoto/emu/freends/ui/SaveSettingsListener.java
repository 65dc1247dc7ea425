/*
 * Dialog click handler that packs the firmware settings from EmulatorSettings into one int and
 * hands it with firmwareNick to NLoadJNI.pwccdgglyssbxpxjvgq. It then calls NLoadJNI.kpmihwx and
 * ends the menu activity with result 4103.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.data.EmulatorSettings;

class SaveSettingsListener implements DialogInterface.OnClickListener
{
	final GameMenu menu;
	
	SaveSettingsListener(GameMenu menu)
	{
		this.menu = menu;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{					
		int lang = (EmulatorSettings.firmwareLanguage & 0xFF);
		int favoriteColor = (EmulatorSettings.firmwareColor & 0xFF) << 8;
		int bdayMonth = (EmulatorSettings.firmwareBdayMonth & 0xFF) << 16;
		int bdayDay = (EmulatorSettings.firmwareBdayDay & 0xFF) << 24;
		// Each field keeps its low 8 bits in its own byte: language 1, color 3, month 12 and day
		// 25 pack to 0x190C0301.
		int settings = lang | favoriteColor | bdayMonth | bdayDay;
		NLoadJNI.pwccdgglyssbxpxjvgq(EmulatorSettings.firmwareNick, settings);
		
		NLoadJNI.kpmihwx();
		
		// return result
		menu.setResult(4103, menu.getIntent());
		
		// exit
		menu.finish();
		
		dialog.cancel();
	}
}
