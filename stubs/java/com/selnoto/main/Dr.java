/*
 * Stand-in for com.selnoto.main.Dr, the reader of the string that libfds hands to MainActivity
 * (part of the libfds stand-in, stubs/native/fds.c). It reads nothing from the string and does
 * nothing.
 */
package com.selnoto.main;

import android.content.Context;

public class Dr
{
	public static void lj(Context context, String value)
	{
	}
}
