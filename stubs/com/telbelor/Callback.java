package com.telbelor;

import android.util.Log;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgutils.bfgUtils;

/**
 * STAND-IN for the native game engine's Java face, which is not part of this source. Strings come
 * from the app's string resources; the calls that would go into the engine are logged under the
 * tag "Callback" as the engine would receive them.
 */
public class Callback
{
	private static final String TAG = "Callback";

	public static String getStringById(String id)
	{
		return bfgUtils.getStringFromRes(id);
	}

	public static void goToMainMenu()
	{
		Log.i(TAG, "goToMainMenu");
	}

	public static void purchaseResult(boolean purchased)
	{
		Log.i(TAG, "purchaseResult " + purchased);
	}

	public static void fullHideWait()
	{
		Log.i(TAG, "fullHideWait");
	}
}
