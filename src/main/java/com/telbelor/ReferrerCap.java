package com.telbelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobileapptracker.Tracker;

/**
 * Hands each referrer broadcast to a new Tracker; nothing is kept between broadcasts.
 */
public class ReferrerCap extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Tracker t = new Tracker();
		t.onReceive(context, intent);
	}
}
