/*
 * Reports whether any network is connected, using the connectivity service of bfgManager's base
 * context.
 */
package com.telvator.bfglib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class bfgReachability
{
	public static final int NotReachable = 0;
	public static final int Reachable = 1;

	/**
	 * @return NotReachable (0) when no network is connected, else Reachable
	 */
	public static int reachabilityForInternetConnection()
	{
		ConnectivityManager manager = (ConnectivityManager) bfgManager.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// There is no active network info when nothing is connected.
		return (info != null && info.isConnected()) ? Reachable : NotReachable;
	}
}
