/* Stand-in for the DS emulation core behind com.selnoto.emu.freends.NLoadJNI (to be written). */
