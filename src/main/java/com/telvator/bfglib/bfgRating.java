/*
 * Shows the rating and feedback prompts and remembers in bfgSettings whether the user has rated.
 * userDidSignificantEvent and mainMenuGiveFeedback both go through showPrompt, which checks the
 * stored flag, builds a three-button dialog, posts an opened notification after showing it and a
 * closed one when it is dismissed. mainMenuRateApp skips the dialog and opens the store page
 * through bfgManager. Every path that stores rating_happened makes canShowMainMenuRateButton
 * false, and that in turn stops any later prompt.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * The rating prompt. Once the user rates or declines, "rating_happened" is stored and the prompt is
 * not shown again.
 */
public class bfgRating
{
	private static final String TAG = "bfgRating";
	private static final String RATING_HAPPENED = "rating_happened";

	/**
	 * Both are posted by showPrompt with a null object. OPENED is posted right after show and
	 * CLOSED from the dismiss listener, so each prompt that is shown yields one of each.
	 */
	public static final String BFGRATING_NOTIFICATION_RATING_ALERT_OPENED = "BFGRATING_NOTIFICATION_RATING_ALERT_OPENED";
	public static final String BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED = "BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED";

	/**
	 * Created lazily by sharedInstance. The method is synchronized so that concurrent first calls
	 * share one instance.
	 */
	private static bfgRating sInstance;

	public static synchronized bfgRating sharedInstance()
	{
		if (sInstance == null)
		{
			sInstance = new bfgRating();
		}
		return sInstance;
	}

	public boolean canShowMainMenuRateButton()
	{
		// Gives true when neither the preferences nor the settings file hold the key.
		return !bfgSettings.getBoolean(RATING_HAPPENED, false);
	}

	/**
	 * Opens the app's store page.
	 */
	public void mainMenuRateApp()
	{
		bfgManager.sharedInstance().showWebBrowser(bfgSettings.getString("store_url", null));
		// The flag is stored right after the request to open the page, whether or not a browser
		// opens.
		bfgSettings.set(RATING_HAPPENED, true);
	}

	public void userDidSignificantEvent(Activity activity)
	{
		showPrompt(activity, "Enjoying the game? Please take a moment to rate it.", "Rate It", "store_url");
	}

	public void mainMenuGiveFeedback(Activity activity)
	{
		showPrompt(activity, "We would love to hear what you think of the game.", "Give Feedback", "support_url");
	}

	/**
	 * The positive button opens the page that urlKey names; it and "No, Thanks" store
	 * rating_happened, "Later" does not.
	 */
	private void showPrompt(final Activity activity, String message, String positive, final String urlKey)
	{
		// The same flag that hides the main-menu button also stops the prompt.
		if (!canShowMainMenuRateButton())
		{
			Log.d(TAG, "Not showing the rating prompt: rating_happened");
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle("Rate Us")
			.setMessage(message)
			.setPositiveButton(positive, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					bfgSettings.set(RATING_HAPPENED, true);
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bfgSettings.getString(urlKey, null))));
				}
			})
			.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					bfgSettings.set(RATING_HAPPENED, true);
				}
			})
			.setNeutralButton("Later", null)
			.create();
		// Runs for each of the three buttons and for any other dismissal.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED, null), 0);
			}
		});
		dialog.show();
		NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(BFGRATING_NOTIFICATION_RATING_ALERT_OPENED, null), 0);
	}
}
