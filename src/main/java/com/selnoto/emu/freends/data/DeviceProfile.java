/*
 * Picks a controller profile from the build model and manufacturer and serves the matching key
 * map, display name, mapping array resource and EmulatorSettings overrides. The profile lives in
 * one static field that only detectDevice changes after class load, so detectDevice must run
 * before the other calls to get anything but DEFAULT answers; calling it again switches every
 * later answer at once.
 */
package com.selnoto.emu.freends.data;

import android.os.Build;
import android.view.KeyEvent;

import com.selnoto.free.dsemulator.R;

public class DeviceProfile
{
    
    // Key codes per input slot, -1 means unmapped
    private static final int shieldKeyMap[] = new int[]
    { KeyEvent.KEYCODE_BUTTON_Y, // 0
                    KeyEvent.KEYCODE_BUTTON_X, // 1
                    KeyEvent.KEYCODE_BUTTON_A, // 2
                    KeyEvent.KEYCODE_BUTTON_B, // 3
                    -1, // 4
                    -1, // 5
                    KeyEvent.KEYCODE_BUTTON_START, // 6
                    KeyEvent.KEYCODE_BUTTON_L1, // 7
                    -1, // 8
                    -1, // 9
                    -1, // a
                    -1, // b
                    KeyEvent.KEYCODE_DPAD_UP, // c
                    KeyEvent.KEYCODE_DPAD_RIGHT, // d
                    KeyEvent.KEYCODE_DPAD_DOWN, // e
                    KeyEvent.KEYCODE_DPAD_LEFT, // f
                    KeyEvent.KEYCODE_BUTTON_THUMBL, // 10
                    KeyEvent.KEYCODE_BUTTON_R1, // 11
                    -1, // 12
                    -1, // 13
                    KeyEvent.KEYCODE_BACK, // 14
                    -1, // 15
                    -1, // 16
                    -1, // 17
                    -1, // 18
                    KeyEvent.KEYCODE_BUTTON_THUMBR, // 19
                    -1, // 1a
                    -1, // 1b
    };
    /**
     * Same 28-slot layout as shieldKeyMap, indexed by the hex numbers in the trailing comments,
     * with -1 for unmapped slots; here slot 2 is DPAD_CENTER and slot 3 is BACK where the other
     * map has BUTTON_A and BUTTON_B.
     */
    private static final int xperiaKeyMap[] = new int[]
    { KeyEvent.KEYCODE_BUTTON_Y, // 0
                                                                    KeyEvent.KEYCODE_BUTTON_X, // 1
                                                                    KeyEvent.KEYCODE_DPAD_CENTER, // 2
                                                                    KeyEvent.KEYCODE_BACK, // 3
                                                                    KeyEvent.KEYCODE_BUTTON_R1, // 4
                                                                    KeyEvent.KEYCODE_BUTTON_L1, // 5
                                                                    KeyEvent.KEYCODE_BUTTON_START, // 6
                                                                    KeyEvent.KEYCODE_BUTTON_SELECT, // 7
                                                                    -1, // 8
                                                                    -1, // 9
                                                                    -1, // a
                                                                    -1, // b
                                                                    KeyEvent.KEYCODE_DPAD_UP, // c
                                                                    KeyEvent.KEYCODE_DPAD_RIGHT, // d
                                                                    KeyEvent.KEYCODE_DPAD_DOWN, // e
                                                                    KeyEvent.KEYCODE_DPAD_LEFT, // f
                                                                    -1, // 10
                                                                    -1, // 11
                                                                    -1, // 12
                                                                    -1, // 13 
                                                                    KeyEvent.KEYCODE_MENU, // 14 
                                                                    -1, // 15 
                                                                    -1, // 16 
                                                                    -1, // 17 
                                                                    -1, // 18 
                                                                    -1, // 19 
                                                                    -1, // 1a 
                                                                    -1, // 1b 
    };
    
    /**
     * Read by every getter; written by the static initializer and detectDevice only.
     */
    private static DeviceType currentDevice;
    
    static
    {
        // Starting as DEFAULT keeps the switches below defined before detectDevice runs.
        currentDevice = DeviceType.DEFAULT;
    }
    
    public static boolean detectDevice()
    {
        // Both strings must match exactly here, while the next branch accepts any model starting
        // with R800 from its manufacturer.
        if (Build.MODEL.equals("SHIELD") && Build.MANUFACTURER.equals("NVIDIA"))
        {
            currentDevice = DeviceType.SHIELD;
        }
        else if (Build.MODEL.startsWith("R800") && Build.MANUFACTURER.equals("Sony Ericsson"))
        {
            currentDevice = DeviceType.XPERIA;
        }
        else
        {
            currentDevice = DeviceType.DEFAULT;
        }
        
        // True on every path, so the result can't tell whether a known device was found.
        return true;
    }
    
    public static final boolean isSupported()
    {
        // Constant true: no device is rejected.
        return true;
    }
    
    public static final int[] getKeyMap()
    {
        switch (currentDevice)
        {
            case SHIELD:
            {
                // Returns the array itself, so a caller that writes into it changes the map for
                // every later caller.
                return shieldKeyMap;
            }
            
            case XPERIA:
            {
                return xperiaKeyMap;
            }
            
            // DEFAULT gets the XPERIA map, so an unrecognised device still has a full key layout.
            default:
            {
                return xperiaKeyMap;
            }
        }
    }
    
    public static final String getDeviceName()
    {
        switch (currentDevice)
        {
            case SHIELD:
            {
                return "NVIDIA SHIELD";
            }
            
            case XPERIA:
            {
                return "Xperia Play";
            }
            
            default:
            {
                return "Default";
            }
        }
    }
    
    public static final int getMappingResId()
    {
        // XPERIA and DEFAULT keep this starting value; only SHIELD replaces it.
        int resId = R.array.set_mapping_xperiaplay;
        
        switch (currentDevice)
        {
            case SHIELD:
            {
                resId = R.array.set_mapping_shield;
                break;
            }
            
            default:
            {
                break;
            }
        }
        
        return resId;
    }
    
    public static final void applyDeviceSettings()
    {
        // Writes straight into EmulatorSettings, replacing what those fields held; any later write
        // to them undoes it, and DEFAULT changes nothing.
        switch (currentDevice)
        {
            case SHIELD:
            {
                EmulatorSettings.analogTriggers = true;
                EmulatorSettings.disableMapped = true;
                EmulatorSettings.audioLatency = 1;
                EmulatorSettings.rotationMode = 1;
                break;
            }
            
            case XPERIA:
            {
                // Unlike SHIELD, this turns analogTriggers off, sets micLevel and leaves
                // audioLatency alone.
                EmulatorSettings.analogTriggers = false;
                EmulatorSettings.disableMapped = true;
                EmulatorSettings.rotationMode = 1;
                EmulatorSettings.micLevel = 1;
                break;
            }
            
            default:
            {
                break;
            }
        }
    }
    
}
