package com.telbelor;

import android.app.Activity;
import android.util.Log;

/**
 * STAND-IN for the game's debug store, which is not part of this source. It answers unpaid: only a
 * test's own call to setBoughtForTest makes it report the full version bought.
 */
public class DebugPurchase
{
	private static final String TAG = "DebugPurchase";
	private static DebugPurchase sInstance;
	private boolean bought = false;

	public static synchronized DebugPurchase getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new DebugPurchase();
		}
		return sInstance;
	}

	public void buy(Activity activity, String sku)
	{
		Log.d(TAG, "buy " + sku + ": not paid");
		Callback.purchaseResult(false);
		Callback.fullHideWait();
	}

	public boolean isBought()
	{
		return bought;
	}

	/** For tests only. */
	public void setBoughtForTest(boolean bought)
	{
		this.bought = bought;
	}

	public void restore(String sku)
	{
		Callback.purchaseResult(isBought());
	}
}
