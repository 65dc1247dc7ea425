/*
 * Profiles DeviceProfile.detectDevice recognises; DEFAULT stands for any other model.
 */
package com.selnoto.emu.freends.data;

enum DeviceType
{
    DEFAULT, SHIELD, XPERIA,
    ;
}
