/*
 * Checks the system folder under EmulatorSettings.systemPath for BIOS files and returns an integer
 * mask, reading the file system anew on each call; a null systemPath or a missing folder gives 0.
 */
package com.selnoto.emu.freends.data;

import java.io.File;

public class BiosChecker
{
	// Bit 1: ARM7 BIOS, bit 2: ARM9 BIOS, each set only when the file exists solely under its alternative name
	public static final int checkBiosFlags()
	{
		int biosFlags = 0;
		
		if(EmulatorSettings.systemPath != null)
		{
			File biosPathFile = new File(EmulatorSettings.systemPath + "/system");
			
			if(biosPathFile.exists())
			{
				final String arm7name = "nds_bios_arm7.bin";
				final String arm9name = "nds_bios_arm9.bin";
				final String arm7altName = "freends_bios_arm7.bin";
				final String arm9altName = "freends_bios_arm9.bin";
				
				if(!(new File(biosPathFile.getAbsolutePath() + "/" + arm7name).exists()))
				{
					if(new File(biosPathFile.getAbsolutePath() + "/" + arm7altName).exists())
					{
						biosFlags |= 1;
					}
				}
				
				if(!(new File(biosPathFile.getAbsolutePath() + "/" + arm9name).exists()))
				{
					if(new File(biosPathFile.getAbsolutePath() + "/" + arm9altName).exists())
					{
						// The two checks are independent: with both alternative files present and
						// neither primary one, the result is 1 | 2 = 3.
						biosFlags |= 2;
					}
				}
			}
			
		}
		
		return biosFlags;
	}
}
