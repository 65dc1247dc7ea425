/*
 * Outcomes of DeviceInfo.checkRomLoad: use cache, use RAM, or failure.
 */
package com.selnoto.emu.freends.data;

public enum RomLoadResult
{
	UseCache,
	UseRam,
	NoSpace,
	RomError,
	GeneralError,
}
