package com.OVADGGKHVRQAAJUEHGWRYSCWR;

import android.app.Activity;

/**
 * STAND-IN for obfuscated outside code that StartActivity calls at the end of onCreate. What it
 * does is hidden and not part of this source, so this one does nothing.
 */
public class QWOJUIMJDMUVIAEMSGVRCZKN
{
	public static void SLWSQHGCRCKVIPLENMFPIT(Activity activity)
	{
	}
}
