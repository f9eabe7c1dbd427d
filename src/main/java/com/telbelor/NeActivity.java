/*
 * Hosts the game. onCreate stores the instance in a static field, which PlacementController reads,
 * and creates ExternalTools. It then starts placement tracking and sets the Rave delegate. Each
 * later lifecycle step forwards to PurchaseController's service.
 */
package com.telbelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.telvator.bfglib.bfgreporting.bfgRave;

/**
 * The game's activity: the native engine draws on its surface and calls its ExternalTools. The
 * engine is not part of this source; a plain view stands for its surface.
 */
public class NeActivity extends Activity
{
	private static final String TAG = "NeActivity";
	/**
	 * Null before onCreate and after this activity's own onDestroy. PlacementController checks for
	 * that.
	 */
	private static NeActivity sInstance = null;

	private ExternalTools externalTools;

	public static NeActivity getInstance()
	{
		return sInstance;
	}

	public ExternalTools getExternalTools()
	{
		return externalTools;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Set before ExternalTools exists, so for a moment getInstance returns an activity whose
		// getExternalTools is still null.
		sInstance = this;
		externalTools = new ExternalTools(this);

		View surface = new View(this);
		surface.setBackgroundColor(0xff203040);
		setContentView(surface);

		// start registers for notifications only once per process, so a recreated activity adds no
		// second observer.
		PlacementController.start();
		bfgRave.sharedInstance().setDelegate(new mybfgRaveDelegate());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		PurchaseController.getInstance().startUsingService();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		PurchaseController.getInstance().resumeUsingService();
	}

	@Override
	protected void onPause()
	{
		// Paused before super.onPause, mirroring resume, which runs after super.onResume.
		PurchaseController.getInstance().pauseUsingService();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches PurchaseController, whatever its request code.
		PurchaseController.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		PurchaseController.getInstance().cleanupService();
		// A newer instance may already have replaced the field, so it is cleared only while it
		// still points here.
		if (sInstance == this)
		{
			sInstance = null;
		}
		super.onDestroy();
	}
}
