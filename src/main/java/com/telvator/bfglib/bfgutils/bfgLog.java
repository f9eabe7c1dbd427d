/*
 * Forwards debug messages straight to Log.d.
 */
package com.telvator.bfglib.bfgutils;

import android.util.Log;

public class bfgLog
{
	public static void d(String tag, String message)
	{
		Log.d(tag, message);
	}
}
