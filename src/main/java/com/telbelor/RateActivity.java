package com.telbelor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgRating;

/**
 * Hosts a bfgRating prompt (a rating alert or the feedback survey) and finishes itself once the
 * alert flow ends. The flags below decide whether a finish is due; finishIfNeeded is the only
 * place that calls finish().
 */
public class RateActivity extends FragmentActivity {
    private static final String TAG = "RateActivity";
	/**
	 * The most recently created instance. OnStartActivity and finishIfNeeded reach the activity
	 * through it, and it is never cleared.
	 */
	private static RateActivity sRateActivity = null;

	private String sCommand = "";
    /**
     * Set by OnStartActivity while an alert is open. It blocks one finish unless a close rule
     * applies, and every finishIfNeeded call resets it.
     */
    private boolean bLockFinish = false;
    /**
     * Volatile, so a write from one thread is visible to another. bRatingEnabled starts true and
     * changes only when an alert closes.
     */
    private volatile boolean bAlertOpened = false, bAlertClosed = false, bRatingEnabled = true, bSurvey = false, bRatingEnabledIfSurvey = true, bHasFocus = false, bAlertClosing = false;
    /**
     * True from onResume to onPause. It is also cleared when a finish is posted.
     */
    public static boolean IsActive = false;

	/**
	 * Has an effect only when an instance exists and its alert is open. In that case it locks the
	 * next finishIfNeeded call.
	 */
	public static void OnStartActivity() {
		Log.d(TAG, "OnStartActivity");
		if (sRateActivity != null) {
            if (sRateActivity.bAlertOpened) {
            	Log.d(TAG, "OnStartActivity sRateActivity.bLockFinish = " + sRateActivity.bLockFinish);
                sRateActivity.bLockFinish = true;
            }
		}
	}
	
    /**
     * A finish is posted only when three things hold: the activity is active, an alert was opened
     * or closed, and either a close rule matched or no lock is set.
     */
    private void finishIfNeeded() {
        Log.d(TAG, "finishIfNeeded bAlertOpened = " + bAlertOpened + "; bAlertClosed = " + bAlertClosed);
        boolean bStopped = false;
        if (!IsActive) {
        	bStopped = true;
        }
    	Log.d(TAG, "finishIfNeeded bStopped = " + bStopped + "; bLockFinish = " + bLockFinish);
    	Log.d(TAG, "finishIfNeeded bRatingEnabled = " + bRatingEnabled + "; bRatingEnabledIfSurvey = " +  bRatingEnabledIfSurvey + "; bHasFocus = " + bHasFocus);
        
        boolean bCloseIfNeeded = false;
        if (bStopped && !bHasFocus) {
            if (!bRatingEnabledIfSurvey) {
                bCloseIfNeeded = true;
            }
        }
        if (!bRatingEnabled && !bRatingEnabledIfSurvey) {
            bCloseIfNeeded = true;
        }
        if (!bCloseIfNeeded) {
            if (bAlertClosed) {
                if (!bRatingEnabled && bRatingEnabledIfSurvey) {
                    bCloseIfNeeded = true;
                }
            }
            if (bAlertClosing) {
            	if (bRatingEnabled) {
            		bCloseIfNeeded = true;
            	}
            }
        }
        
    	Log.d(TAG, "finishIfNeeded bCloseIfNeeded = " + bCloseIfNeeded);
        
        if ((bCloseIfNeeded || !bLockFinish) && !bStopped && (bAlertOpened || bAlertClosed)) {
        	Log.d(TAG, "finishIfNeeded start... ");
            // The open and closed flags are cleared before posting, so a second call made before
            // finish() runs fails the check and posts nothing more.
            bAlertOpened = bAlertClosed = false;
            IsActive = false;
            sRateActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
        // The lock is consumed on every call, whether or not a finish was posted.
        bLockFinish = false;
    }
	
    @Override
	public boolean isChangingConfigurations() {
		// Below API 11, a nonzero changing-configurations mask stands in for the framework check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return super.isChangingConfigurations();
		} else {
			return (getChangingConfigurations() != 0);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		OnStartActivity();
		super.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		sRateActivity = this;
		
		try {
			final Intent intent = getIntent();
			final String message = intent.getStringExtra(ExternalTools.EXTRA_MESSAGE);
        	Log.d(TAG, "onCreate message = " + message);
			sCommand = message;
			
			// The selector strings name the public handlers below. Keep them in step if a handler
			// is renamed.
			NSNotificationCenter.defaultCenter().addObserver(this, "_ratingAlertOpened",  "BFGRATING_NOTIFICATION_RATING_ALERT_OPENED",  null);
			NSNotificationCenter.defaultCenter().addObserver(this, "_ratingAlertClosed",  "BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED",  null);
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onCreate failed!" : e.getMessage();
			Log.e(TAG, " - onCreate:" + exception);
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Observers are removed before super.onDestroy, outside the try block.
		NSNotificationCenter.defaultCenter().removeObserver(this);
		
		try {
			Log.d(TAG, "On destroy - Destroy Activity");
			super.onDestroy();
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onDestroy failed!" : e.getMessage();
			Log.e(TAG, " - onDestroy:" + exception);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		try {
			super.onPause();
			IsActive = false;
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onPause failed!" : e.getMessage();
			Log.e(TAG, " - onPause:" + exception);
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		try {
			super.onResume();
            IsActive = true;
			
			// Re-read on every resume. Each resume also re-sends the command, so coming back to
			// this activity triggers the prompt again.
			bRatingEnabledIfSurvey = bfgRating.sharedInstance().canShowMainMenuRateButton();
			Log.d(TAG, "onResume sCommand = " + sCommand + "; bRatingEnabledIfSurvey = " + bRatingEnabledIfSurvey);			
            // "mainMenuGiveFeedback" opens the survey and marks bSurvey. Any other command counts
            // as a significant event.
            if (sCommand.compareTo("mainMenuGiveFeedback") == 0) {
                bfgRating.sharedInstance().mainMenuGiveFeedback(sRateActivity);
                bSurvey = true;
            } else {
                bfgRating.sharedInstance().userDidSignificantEvent(sRateActivity);
            }
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onResume failed!" : e.getMessage();
			Log.e(TAG, " - onResume:" + exception);
		}
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		try {
			super.onStart();
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onStart failed!" : e.getMessage();
			Log.e(TAG, " - onStart:" + exception);
		}
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		try {
			super.onStop();
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onStop failed!" : e.getMessage();
			Log.e(TAG, " - onStop:" + exception);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);
		
	    if (hasFocus) {
	        Log.d(TAG, "onWindowFocusChanged bRatingEnabled = " + bRatingEnabled + " bSurvey = " + bSurvey);

	        // The first focus gain after the rating was disabled outside a survey only sets
	        // bSurvey. This skips one finish check.
	        if (!bSurvey && !bRatingEnabled) {
                bSurvey = true;
	        } else {
	            finishIfNeeded();
	        }
        }
	    // Updated after the check, so finishIfNeeded sees the focus state from before this change.
	    bHasFocus = hasFocus;
	}
	
	public void _ratingAlertOpened(final NSNotification notification) {
		Log.d(TAG, "_ratingAlertOpened");
		
	    bAlertOpened = true;
	}

	public void _ratingAlertClosed(final NSNotification notification) {
        // Set first so the closing rule in finishIfNeeded applies to this call.
        bAlertClosing = true;
		bRatingEnabled = bfgRating.sharedInstance().canShowMainMenuRateButton();
		Log.d(TAG, "_ratingAlertClosed bRatingEnabled = " + bRatingEnabled);
		
		// When rating is no longer available, no finish is tried here; the next focus gain makes
		// the check.
		if (bRatingEnabled) {
            finishIfNeeded();
        }
		
	    // Set after the check, so this call finishes only if an open or an earlier close was
	    // already seen.
	    bAlertClosed = true;
	}
}
