package com.telbelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

/**
 * A loading indicator over an activity.
 */
public class Progressor
{
	private final Activity activity;
	private final String tag;
	private final int theme;
	private ProgressDialog dialog;

	/**
	 * @param theme the indicator's dialog theme, 0 for the activity's default
	 */
	public Progressor(Activity activity, String tag, int theme)
	{
		this.activity = activity;
		this.tag = tag;
		this.theme = theme;
	}

	public void showLoading()
	{
		Log.d(tag, "showLoading");
		if (dialog == null)
		{
			dialog = new ProgressDialog(activity, theme);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	/**
	 * Hiding an indicator that isn't shown does nothing.
	 */
	public void hideLoading()
	{
		Log.d(tag, "hideLoading");
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
