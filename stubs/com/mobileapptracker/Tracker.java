package com.mobileapptracker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * STAND-IN for the attribution service's install referrer receiver, which is not part of this
 * source: it keeps the broadcast's referrer in the preferences "com.mobileapptracker", where the
 * service would read it.
 */
public class Tracker
{
	public void onReceive(Context context, Intent intent)
	{
		String referrer = intent.getStringExtra("referrer");
		Log.d("Tracker", "referrer " + referrer);
		if (referrer != null)
		{
			context.getSharedPreferences("com.mobileapptracker", Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
		}
	}
}
