package com.telbelor;

import android.util.Log;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;

/**
 * Follows the library's placement content (ads): whether one is open, and when one closes, tells
 * the game's ExternalTools.
 */
public class PlacementController
{
	private static final String TAG = "PlacementController";
	private static PlacementController instance = null;

	public static boolean isPlacementContentOpened = false;

	/**
	 * Starts following the placement notifications; later calls do nothing.
	 */
	synchronized public static void start()
	{
		if (instance == null)
		{
			instance = new PlacementController();
			NSNotificationCenter.defaultCenter().addObserver(instance, "notification_placement_content_opened", "BFG_NOTIFICATION_PLACEMENT_CONTENT_OPENED", null);
			NSNotificationCenter.defaultCenter().addObserver(instance, "notification_placement_content_closed", "BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", null);
		}
	}

	public void notification_placement_content_opened(NSNotification notification)
	{
		Log.d(TAG, "placement content opened");
		isPlacementContentOpened = true;
	}

	public void notification_placement_content_closed(NSNotification notification)
	{
		Log.d(TAG, "placement content closed");
		isPlacementContentOpened = false;
		NeActivity activity = NeActivity.getInstance();
		if (activity != null)
		{
			activity.getExternalTools().onPlacementContentClosed();
		}
	}
}
