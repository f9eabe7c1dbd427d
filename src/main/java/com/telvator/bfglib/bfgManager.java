/*
 * Keeps one static instance built from the launcher activity. initializeWithActivity replaces any
 * earlier instance, loads bfgSettings, initializes bfgRave and registers lifecycle callbacks.
 * Those callbacks post an application-resumed notification when the app comes back from the
 * background. The static getters dereference sInstance, so they need initializeWithActivity first.
 * Instance methods open views, web pages and alerts from the parent activity, with their URLs
 * taken from bfgSettings. Pause and resume are passed to an optional delegate.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.bfglib.deeplinking.bfgDeferredDeepLinkListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's entry point. initializeWithActivity starts it from the launcher activity, which
 * becomes the parent view controller that the library's views start from.
 */
public class bfgManager
{
	private static final String TAG = "bfgManager";

	/**
	 * Index that didReceiveDeferredDeepLink is given for a link from the launching intent.
	 */
	private static final int DEEP_LINK_PROVIDER = 4;

	private static bfgManager sInstance;
	/**
	 * Static and separate from sInstance, so it survives destroy and re-initialization.
	 */
	private static bfgManagerPauseResumeDelegate pauseResumeDelegate;

	/**
	 * Views and dialogs start from this activity. destroy also uses its application to unregister
	 * the callbacks.
	 */
	private final Activity parentViewController;
	private final Context baseContext;
	private final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

	private bfgManager(Activity activity)
	{
		parentViewController = activity;
		baseContext = activity.getApplicationContext();
		lifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
		{
			// Counts the application's activities between onStart and onStop. It is 0 only when
			// none of them is started.
			private int startedActivities = 0;
			private boolean wentToBackground = false;

			@Override
			public void onActivityStarted(Activity activity)
			{
				// The post-increment compares the count from before this start. Example: a stop
				// takes the count from 1 to 0 and sets wentToBackground. The next start sees 0,
				// posts the resumed notification and leaves the count at 1. Without an earlier
				// background, nothing is posted.
				if (startedActivities++ == 0 && wentToBackground)
				{
					wentToBackground = false;
					NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null), 0);
				}
			}

			@Override
			public void onActivityStopped(Activity activity)
			{
				if (--startedActivities == 0)
				{
					wentToBackground = true;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

			@Override
			public void onActivityResumed(Activity activity) {}

			@Override
			public void onActivityPaused(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

			@Override
			public void onActivityDestroyed(Activity activity) {}
		};
	}

	/**
	 * Loads the settings, initializes the social SDK, hands the launching intent's link to an
	 * activity that listens for one, and on a fresh start (no saved state) shows the branding and
	 * then continues past the promo dashboard, which has no content here.
	 */
	public static void initializeWithActivity(Activity activity, Bundle savedInstanceState)
	{
		// Taken first, so the deep link callback gets the milliseconds spent in initialization
		// before it.
		long launchTime = SystemClock.elapsedRealtime();
		if (sInstance != null)
		{
			// Unregisters the earlier instance's callbacks, so two counters can't both post
			// resumed notifications.
			destroy();
		}
		sInstance = new bfgManager(activity);
		bfgSettings.load(sInstance.baseContext);
		bfgRave.sharedInstance().initialize(sInstance.baseContext);
		// Registered on the application, so every activity's starts and stops are counted, not
		// only the launcher's.
		activity.getApplication().registerActivityLifecycleCallbacks(sInstance.lifecycleCallbacks);

		Uri deepLink = activity.getIntent() == null ? null : activity.getIntent().getData();
		// The link is the launching intent's data URI. Only a launcher activity that implements
		// the listener receives it.
		if (activity instanceof bfgDeferredDeepLinkListener && deepLink != null)
		{
			((bfgDeferredDeepLinkListener) activity).didReceiveDeferredDeepLink(deepLink.toString(), null, DEEP_LINK_PROVIDER, SystemClock.elapsedRealtime() - launchTime);
		}

		// Saved state means the activity is being recreated, so branding and the continue
		// notification are skipped.
		if (savedInstanceState == null)
		{
			Object branding = bfgSettings.get(bfgBrandingViewController.BFGBRANDING_BRANDING_RULES);
			// The setting must be a non-empty List. It is copied into an ArrayList because that
			// type is Serializable, as the putExtra overload used here needs.
			if (branding instanceof List && !((List<?>) branding).isEmpty())
			{
				Intent intent = new Intent(activity, bfgBrandingViewController.class);
				intent.putExtra(bfgBrandingViewController.BRANDING_LIST_EXTRA_KEY, new ArrayList<Object>((List<?>) branding));
				activity.startActivity(intent);
			}
			// Posted with no delay but delivered later on the main thread. It is posted whether or
			// not branding started.
			NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null), 0);
		}
	}

	public static boolean isInitialized()
	{
		return sInstance != null;
	}

	public static bfgManager sharedInstance()
	{
		return sInstance;
	}

	public static Activity getParentViewController()
	{
		// Throws NullPointerException before initialization or after destroy. getBaseContext does
		// the same.
		return sInstance.parentViewController;
	}

	public static Context getBaseContext()
	{
		return sInstance.baseContext;
	}

	public static void destroy()
	{
		if (sInstance != null)
		{
			sInstance.parentViewController.getApplication().unregisterActivityLifecycleCallbacks(sInstance.lifecycleCallbacks);
			sInstance = null;
		}
	}

	public static void setPauseResumeDelegate(bfgManagerPauseResumeDelegate delegate)
	{
		pauseResumeDelegate = delegate;
	}

	public static void pauseApp()
	{
		if (pauseResumeDelegate != null)
		{
			pauseResumeDelegate.bfgManagerShouldPauseGame();
		}
	}

	public static void resumeApp()
	{
		if (pauseResumeDelegate != null)
		{
			pauseResumeDelegate.bfgManagerShouldResumeGame();
		}
	}

	/**
	 * Starts that activity from the parent; a running one is brought to the front.
	 */
	public void showView(Class<? extends Activity> activityClass)
	{
		Intent intent = new Intent(parentViewController, activityClass);
		// Brings an existing instance of that activity in the task to the front instead of
		// stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		parentViewController.startActivity(intent);
	}

	/**
	 * @param showAlert when there is no connection, tell the user so
	 */
	public boolean checkForInternetConnection(boolean showAlert)
	{
		// Any reachability other than NotReachable counts as connected.
		boolean connected = bfgReachability.reachabilityForInternetConnection() != bfgReachability.NotReachable;
		if (!connected && showAlert)
		{
			new AlertDialog.Builder(parentViewController)
				.setTitle("No Internet Connection")
				.setMessage("Please check your internet connection and try again.")
				.setPositiveButton(android.R.string.ok, null)
				.show();
		}
		return connected;
	}

	public void showWebBrowser(String url)
	{
		Log.d(TAG, "showWebBrowser " + url);
		try
		{
			// When no activity can show the URL, the failure is logged rather than thrown.
			parentViewController.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (ActivityNotFoundException e)
		{
			Log.e(TAG, "No activity shows " + url);
		}
	}

	public void showPrivacy()
	{
		// These URLs come from bfgSettings keys, with a null default.
		showWebBrowser(bfgSettings.getString("privacy_url", null));
	}

	public void showTerms()
	{
		showWebBrowser(bfgSettings.getString("terms_url", null));
	}

	public void showSupport()
	{
		showWebBrowser(bfgSettings.getString("support_url", null));
	}

	/**
	 * Opens the more games page; the promo dashboard then sends the game back to its main menu.
	 */
	public void showMoreGames()
	{
		showWebBrowser(bfgSettings.getString("more_games_url", null));
		// Posted whether or not a browser opened.
		NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null), 0);
	}
}
