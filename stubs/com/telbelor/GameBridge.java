package com.telbelor;

import android.util.Log;

/**
 * STAND-IN for the native game engine's purchase bridge, which is not part of this source: each
 * call is logged under the tag "GameBridge" as the engine would receive it.
 */
public class GameBridge
{
	public static void purchaseResult(boolean purchased, String productId)
	{
		Log.i("GameBridge", "purchaseResult " + purchased + " " + productId);
	}
}
