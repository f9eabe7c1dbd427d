package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

/**
 * The newsletter sign-up form. The newsletter service is not part of the app: a valid address is
 * only recorded as sent.
 */
public class bfgSplash
{
	private static final String NEWSLETTER_SENT = "newsletter_sent";

	/**
	 * Shows the form; an empty or malformed address keeps it open with an error.
	 */
	public static void displayNewsletter(Activity activity)
	{
		final EditText email = new EditText(activity);
		email.setHint("Email address");
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle("Newsletter")
			.setMessage("Sign up for news about our games.")
			.setView(email)
			.setPositiveButton("Send", null)
			.setNegativeButton(android.R.string.cancel, null)
			.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String address = email.getText().toString().trim();
				if (!Patterns.EMAIL_ADDRESS.matcher(address).matches())
				{
					email.setError("Please enter a valid email address");
					return;
				}
				bfgSettings.set(NEWSLETTER_SENT, true);
				dialog.dismiss();
			}
		});
	}

	public static boolean getNewsletterSent()
	{
		return bfgSettings.getBoolean(NEWSLETTER_SENT, false);
	}
}
