package com.telbelor;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.OVADGGKHVRQAAJUEHGWRYSCWR.QWOJUIMJDMUVIAEMSGVRCZKN;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgActivity;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgManagerPauseResumeDelegate;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.bfglib.deeplinking.bfgDeferredDeepLinkListener;
import com.telvator.hhabgoogfree.R;

import java.util.Arrays;
import java.util.List;

import unnamed.u5104;

/**
 * Launcher activity. It shows the splash, initializes bfgManager, requests storage read permission
 * on API 23 and up, and opens NeActivity once the start flow and the permission allow it.
 */
public class StartActivity extends bfgActivity implements AlertDialogBuilder.IClickHandler, bfgDeferredDeepLinkListener {
	static {
		// Loads the native library when the class loads. If the library is missing, loading the
		// class fails with UnsatisfiedLinkError.
		System.loadLibrary("bfgCrypto");
	}
	
    /**
     * onRequestPermissionsResult matches on this code.
     */
    private final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 198;
	static private final String TAG = "StartActivity";
    private static List<String> _consumable_skus = Arrays.asList(new String[0]);
    private static List<String> _nonconsumable_skus = Arrays.asList(
    		"ceunlock");
    private bfgManagerPauseResumeDelegate pauseResumeDelegate;
    private static Progressor progressor = null;
	public static StartActivity sStartActivity;
    private boolean bPermissionGranted = false;
    private int sdkInt = 0;
    
    /**
     * Requires onCreate to have created m_Splash first.
     */
    public static void splashHide() {
        m_Splash.dismiss();
    }

    private static Dialog m_Splash = null;
    private boolean bFirstStarted = false;
    private boolean bStoppedWithoutPermission = false;

	public void _handleBrandingComplete(final NSNotification notification) {
		Log.d(TAG, "_handleBrandingComplete"); 
                
        try {
            bfgManager.sharedInstance().showView(NeActivity.class);
        } catch (final Exception e) {
            final String exception = e.getMessage() == null ? "_handleBrandingComplete failed!" : e.getMessage();
        	Log.e("NE", "StartActivity - _handleBrandingComplete:" + exception);
        }
	}
	
	public void _handleColdStart(final NSNotification notification) {
		Log.i(TAG, "_handleColdStart"); 
                
        try {
        	// Below API 23, permissions are granted at install, so NeActivity opens at once.
        	// Otherwise it waits for the permission result or a later warm start.
        	if (bPermissionGranted || sdkInt < Build.VERSION_CODES.M) {
        		bfgManager.sharedInstance().showView(NeActivity.class);
        	}
        	
        	bFirstStarted = true;
        } catch (final Exception e) {
            final String exception = e.getMessage() == null ? "_handleColdStart failed!" : e.getMessage();
        	Log.e("NE", "StartActivity - _handleColdStart:" + exception);
        }
	}

	public void _handleMainMenu(final NSNotification notification) {
		Log.d(TAG, "_handleMainMenu");
		Callback.goToMainMenu();
	}
	
	private volatile boolean _bDestroyed = false;
	public void _handleWarmStart(final NSNotification notification) {
		Log.i(TAG, "_handleWarmStart bFirstStarted = " + bFirstStarted + "; bPermissionGranted = " + bPermissionGranted + "; sdkInt = " + sdkInt + "; bStoppedWithoutPermission = " + bStoppedWithoutPermission);
		
        try {
        	if (bStoppedWithoutPermission) {
				// Opens NeActivity only if the activity stopped while permission was missing, a
				// cold start already happened, and permission has since been granted.
				if (bFirstStarted && bPermissionGranted && sdkInt >= Build.VERSION_CODES.M) {
	        		bfgManager.sharedInstance().showView(NeActivity.class);
				}
        	}
        } catch (final Exception e) {
        	final String exception = e.getMessage() == null ? "_handleWarmStart failed!" : e.getMessage();
        	Log.e("NE", "StartActivity - _handleWarmStart:" + exception);
        }
	}
	
	@Override
	public void didReceiveDeferredDeepLink(final String deepLink, final String error, final int screenIndex, final long launchTime) {
		String provider;
		// The index only picks a label for the log. Unmatched values log as "Unknown".
		switch (screenIndex) {
			case 7:
				provider = "All";
				break;
			case 4:
				provider = "Big Fish";
				break;
			case 2:
				provider = "Kochava";
				break;
			case 1:
				provider = "Tune";
				break;
			default:
				provider = "Unknown";
				break;
		}
		
		// A link takes precedence over an error. When both are empty, nothing is logged.
		if (!TextUtils.isEmpty(deepLink)) {
			bfgLog.d(getLocalClassName(), 
					"Received Deferred Deep link: " + deepLink 
					+ " from provider: " + provider
					+ ", time in millis since provider launch: " + launchTime);
		} else if (!TextUtils.isEmpty(error)) {
			bfgLog.d(getLocalClassName(), 
					"Deferred Deep link retrieve error: " + error 
					+ " from provider: " + provider 
					+ ", time in millis since provider launch: " + launchTime);
		}
	}
	
	@Override
	public void execute(final int i) {
	    Log.d(TAG, "execute: reason = " + i);

		// Only reason 0 acts: it finishes the activity and then ends the process. Other reasons
		// are logged and ignored.
		if (i == 0) {
	    	sStartActivity.finish();
        	// Waits off the UI thread, so that onDestroy can run there and set the flag.
        	new Thread(new Runnable() {
				@Override
				public void run() {
			        Log.d(TAG, "execute::runOnUiThread sStartActivity._bDestroyed = " + sStartActivity._bDestroyed);
			        try {
			        	// Wait up to about a second for onDestroy before killing the process
			        	int nCount = 0;
						while (true) {
					        if (_bDestroyed) break;
							Thread.sleep(100);
							nCount++;
							// The loop exits after 10 sleeps of 100 ms, which is 1000 ms.
							if (nCount > 9) break;
						}

			        	Log.d(TAG, "execute::runOnUiThread call exit sStartActivity._bDestroyed = " + sStartActivity._bDestroyed);
				        // System.exit is reached only if killProcess returns.
				        android.os.Process.killProcess(android.os.Process.myPid());
				        System.exit(0);
					} catch (final InterruptedException e) {
						e.printStackTrace();
				        android.os.Process.killProcess(android.os.Process.myPid());
				        System.exit(0);
					}
				}
			}).start();
	    }
	}

	@Override
	public boolean isChangingConfigurations() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return super.isChangingConfigurations();
		} else {
			return (getChangingConfigurations() != 0);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    u5104.三(this);
	    
	    super.onCreate(savedInstanceState);
	    
		sStartActivity = this;
        // Full-screen translucent splash built from main_layout. onCreate runs on the UI thread,
        // so runOnUiThread shows it right away.
        m_Splash = new Dialog(StartActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        m_Splash.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Splash.setContentView(R.layout.main_layout);
        StartActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                m_Splash.show();
            }
        });
        
		Log.d(TAG, "onCreate");
		try {
			// The loading indicator and the splash stay up until onStop hides both.
			progressor = new Progressor(sStartActivity, TAG, 0);
			progressor.showLoading();
	
			bfgManager.initializeWithActivity(this, savedInstanceState);
			PurchaseController.getInstance().setupService(this, _consumable_skus, _nonconsumable_skus);
	
			NSNotificationCenter.defaultCenter().addObserver(this, "_handleColdStart", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "_handleWarmStart", "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "_handleMainMenu", "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "_handleBrandingComplete", "BFGBRANDING_NOTIFICATION_COMPLETED", null);
			
			pauseResumeDelegate = new bfgManagerPauseResumeDelegate() {
				@Override
				public void bfgManagerShouldPauseGame() {
					Log.d(TAG, "bfgManagerShouldPauseGame: paused");
				}
				@Override
				public void bfgManagerShouldResumeGame() {
					Log.d(TAG, "bfgManagerShouldPauseGame: resumed");					
				}
			};
			bfgManager.setPauseResumeDelegate(pauseResumeDelegate);
	
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onCreate failed!" : e.getMessage();
			Log.e("NE", "StartActivity - onCreate:" + exception);
		}
		
        QWOJUIMJDMUVIAEMSGVRCZKN.SLWSQHGCRCKVIPLENMFPIT(this);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		try {
			Log.d(TAG, "On destroy - Remove observers");
			// Removed on a configuration change too: the recreated activity registers its own.
	        final NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
			if (nc != null) {
	        	nc.removeObserver(this);
	        }
			Log.d(TAG, "onDestroy - call bfgManager.destroy");
			bfgManager.destroy();
			Log.d(TAG, "onDestroy - bfgManager.destroy is called");

		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onDestroy failed!" : e.getMessage();
			Log.e("NE", "StartActivity - onDestroy:" + exception);
		}
		
		try {
			Log.d(TAG, "onDestroy - Destroy Activity");
			// Set before super.onDestroy so the wait loop in execute can stop early. Volatile, so
			// that loop sees the write.
			_bDestroyed = true;
			super.onDestroy();
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onDestroy failed!" : e.getMessage();
			Log.e("NE", "StartActivity - onDestroy:" + exception);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		try {
			super.onPause();
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onPause failed!" : e.getMessage();
			Log.e("NE", "StartActivity - onPause:" + exception);
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: requestCode = " + requestCode);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                Log.i(TAG, "onRequestPermissionsResult: grantResults.length = " + grantResults.length);
                // An empty result, as when the request is cancelled, does nothing.
                if (grantResults.length > 0) {
                	Log.i(TAG, "onRequestPermissionsResult: grantResults[0] = " + grantResults[0]);
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        bPermissionGranted = true;
                        bfgManager.sharedInstance().showView(NeActivity.class);
                    } else {
                        Log.d(TAG, "onRequestPermissionsResult: call AlertDialogBuilder.showFailedDialog");
                        // A false rationale after a denial means the system will not ask again. In
                        // that case the message points the user to the settings screen. The dialog
                        // reports its button through execute.
                        if (shouldShowRequestPermissionRationale(permissions[0])) {
                            AlertDialogBuilder.showFailedDialog(sStartActivity, bfgUtils.getStringFromRes("permlab_denied_extStorage"), bfgUtils.getStringFromRes("permdesc_denied_extStorage"), "OK", sStartActivity);
                        } else {
                        	AlertDialogBuilder.showFailedDialog(sStartActivity, bfgUtils.getStringFromRes("permlab_denied_extStorage"), bfgUtils.getStringFromRes("permdesc_denied_extStorage") + " Go to the Application Manager and allow the permission for this game", "OK", sStartActivity);
                        }
                    }
                }
            }
        }
    }

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		try {
			super.onResume();
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onResume failed!" : e.getMessage();
			Log.e("NE", "StartActivity - onResume:" + exception);
		}
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		try {
			super.onStart();
			
	        String packageName = this.getPackageName();
	        // sdkInt is 0 until the first onStart, and _handleColdStart treats 0 as below 23.
	        sdkInt = Build.VERSION.SDK_INT;
	        
	        Log.d(TAG, "packageName = " + packageName + "; sdkInt = " + sdkInt);
	        // Requests permission on every start until it is granted. The answer arrives in
	        // onRequestPermissionsResult.
	        if (sdkInt >= Build.VERSION_CODES.M) {
	            if (ContextCompat.checkSelfPermission(sStartActivity,
	                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
	                    != PackageManager.PERMISSION_GRANTED) {
	                Log.d(TAG, "!= PackageManager.PERMISSION_GRANTED");
	                ActivityCompat.requestPermissions(sStartActivity,
	                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
	            } else {
	                Log.d(TAG, "= PackageManager.PERMISSION_GRANTED");
	                bPermissionGranted = true;
	            }
	        }
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onStart failed!" : e.getMessage();
			Log.e("NE", "StartActivity - onStart:" + exception);
		}
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		try {
			// Records a stop made while permission was still missing, so _handleWarmStart knows to
			// open NeActivity after a later grant.
			bStoppedWithoutPermission = !bPermissionGranted;
			if (progressor != null) {
				progressor.hideLoading();
			}
            StartActivity.splashHide();
			super.onStop();
		} catch (final Exception e) {
			final String exception = e.getMessage() == null ? "onStop failed!" : e.getMessage();
			Log.e("NE", "StartActivity - onStop:" + exception);
		}
	}
}
