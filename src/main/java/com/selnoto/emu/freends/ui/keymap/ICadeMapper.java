package com.selnoto.emu.freends.ui.keymap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.KeyEvent;

import java.util.Iterator;
import java.util.Set;

/**
 * Translates letter keys and scancodes from a paired iCade-style Bluetooth controller into other
 * key events.
 */
public class ICadeMapper
{
	private static ICadeMapper instance = null; // singleton instance
	private boolean iCadeActive; // true if iCade controller is in use
	private InputMode inputMode; // controller type
		
	// keycode translation map for the letter keys KEYCODE_A to KEYCODE_Z;
	// each entry holds (action << 8) | keyCode, 0 means not mapped
	static final int[] keyCodeMap = 
	{
		21, 0, 278, 22, 275, 364, 352, 102, 99, 103,
		100, 97, 355, 359, 96, 356, 277, 358, 0, 365,
		108, 353, 19, 20, 109, 276
	};
	
	// keycode translation map for scancodes 16 to 50;
	// each entry holds (action << 8) | keyCode, 0 means not mapped
	static final int[] scanCodeMap = 
	{
		277, 19, 275, 358, 365, 109, 108, 100, 99, 353,
		0, 0, 0, 0, 21, 0, 22, 364, 355, 102,
		103, 97, 96, 0, 0, 0, 0, 0, 276, 20,
		278, 352, 0, 359, 356
	};
	
	private ICadeMapper()
	{
		detectICade();
	}
	
	// returns singleton instance of ICadeMapper 
	public static ICadeMapper getInstance()
	{
		// Lazily created; Bluetooth detection runs once, on the first call.
		if(instance == null)
			instance = new ICadeMapper();
		
		return instance;
	}
	
	// enables iCade input if the first paired Bluetooth device is an iCade
	private void detectICade()
	{
		// Flags are reset first, so any exception below leaves translation off.
		iCadeActive = false;
		inputMode = InputMode.None;
		
		try
		{
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if(btAdapter != null)
			{
				Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
				if(pairedDevices != null)
				{
					Iterator<BluetoothDevice> it = pairedDevices.iterator();
					
					// iCade controller or iCade Mobile,
					// only the first paired device is looked at
					BluetoothDevice device;
					// With no paired device, translation stays off.
					if(it.hasNext())
						device = it.next();
					else
						return;
					
					if(device.getName().contains(" iCade ")) // iCade
					{
					}
					else if(device.getName().contains(" 8-bitty ")) // iCade Mobile
					{
					}
					else
						return;
					
					iCadeActive = true;
					inputMode = InputMode.iCade;
				}
			}
		}
		catch(Exception ex) 
		{
			// fail silently
		}
	}
	
	/**
	 * Returns ev unchanged when inactive or unmapped; returns null for the key-down of a mapped
	 * key, so callers must handle null.
	 */
	public KeyEvent translateKeyEvent(KeyEvent ev)
	{
		KeyEvent e = ev;
		
		if(iCadeActive 
				&& inputMode == InputMode.iCade)
		{
			// translate key to iCade compatible event
			int keyCode = ev.getKeyCode();
			
			if(keyCode == KeyEvent.KEYCODE_UNKNOWN) // either iCade Mobile or nothing at all
			{
				int scanCode = ev.getScanCode();
				if(scanCode >= 16 && scanCode <= 50) // iCade Mobile scancode
				{
					// Index 0 is scancode 16 and index 34 is scancode 50, matching the 35 entries.
					int translatedCode = scanCodeMap[scanCode - 16];
					if(translatedCode != KeyEvent.KEYCODE_UNKNOWN)
					{
						int keyAction = ev.getAction() == KeyEvent.ACTION_DOWN ? 0 : 1;
						// Only the release yields an event: its action is the entry's high byte,
						// its key code the low byte.
						e = keyAction == 0 ? null : new KeyEvent(translatedCode >>> 8, translatedCode & 0xFF);
					}
				}				
			}
			else if(keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) // iCade letter keys
			{				
				// KEYCODE_A maps to index 0, KEYCODE_Z to index 25.
				int translatedCode = keyCodeMap[keyCode - KeyEvent.KEYCODE_A];
				if(translatedCode != KeyEvent.KEYCODE_UNKNOWN)
				{
					int keyAction = ev.getAction() == KeyEvent.ACTION_DOWN ? 0 : 1;
					e = keyAction == 0 ? null : new KeyEvent(translatedCode >>> 8, translatedCode & 0xFF);
				}
			}
		}		
		return e;
	}
}
