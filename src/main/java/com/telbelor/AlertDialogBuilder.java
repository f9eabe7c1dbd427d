package com.telbelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogBuilder
{
	/**
	 * Told which way a dialog was left; 0 is its button.
	 */
	public interface IClickHandler
	{
		void execute(int reason);
	}

	/**
	 * An alert that can't be cancelled; its button reports execute(0).
	 */
	public static void showFailedDialog(Activity activity, String title, String message, String button, final IClickHandler handler)
	{
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(button, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					handler.execute(0);
				}
			})
			.show();
	}

	/**
	 * An alert whose button closes it.
	 */
	public static void operationFailedDialog(Activity activity, String title, String message, String button)
	{
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(button, null)
			.show();
	}
}
