package com.telvator.bfglib.bfgreporting;

import android.util.Log;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;

import java.util.Hashtable;

/**
 * STAND-IN for the library's analytics service, which is not part of this source: each event is
 * logged with its values under the tag "bfgGameReporting". The service would also show placement
 * content (ads) for the screens that the game reports; none shows here, so after each of those the
 * placement content is reported closed at once.
 */
public class bfgGameReporting
{
	private static final String TAG = "bfgGameReporting";
	private static bfgGameReporting sInstance;

	public static synchronized bfgGameReporting sharedInstance()
	{
		if (sInstance == null)
		{
			sInstance = new bfgGameReporting();
		}
		return sInstance;
	}

	private void log(String event, Object... values)
	{
		StringBuilder text = new StringBuilder(event);
		for (Object value : values)
		{
			text.append(' ').append(value);
		}
		Log.i(TAG, text.toString());
	}

	private void placement(String event, Object... values)
	{
		log(event, values);
		NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", null), 0);
	}

	public void logGameCompleted()
	{
		log("logGameCompleted");
	}

	public void logCustomEvent(String name, Integer value, Integer level, String details1, String details2, String details3, Hashtable data)
	{
		log("logCustomEvent", name, value, level, details1, details2, details3, data);
	}

	public void logAchievementEarned(String achievementId)
	{
		log("logAchievementEarned", achievementId);
	}

	public void logPurchasePayWallShown(String payWall)
	{
		placement("logPurchasePayWallShown", payWall);
	}

	public void logPurchasePayWallClosed(String payWall)
	{
		placement("logPurchasePayWallClosed", payWall);
	}

	public void logMainMenuShown()
	{
		placement("logMainMenuShown");
	}

	public void logOptionsShown()
	{
		placement("logOptionsShown");
	}

	public void logPurchaseMainMenuShown()
	{
		placement("logPurchaseMainMenuShown");
	}

	public void logPurchaseMainMenuClosed()
	{
		placement("logPurchaseMainMenuClosed");
	}

	public void logGameHintRequested()
	{
		placement("logGameHintRequested");
	}

	public void logMiniGameStart(String miniGameId)
	{
		log("logMiniGameStart", miniGameId);
	}

	public void logMiniGameFinished(String miniGameId)
	{
		log("logMiniGameFinished", miniGameId);
	}

	public void logMiniGameSkipped(String miniGameId)
	{
		log("logMiniGameSkipped", miniGameId);
	}

	public void logLevelStart(String levelId)
	{
		log("logLevelStart", levelId);
	}

	public void logLevelFinished(String levelId)
	{
		log("logLevelFinished", levelId);
	}
}
