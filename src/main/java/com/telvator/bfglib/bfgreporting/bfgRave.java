/*
 * Links the game to the MidaLor SDK. initialize registers this singleton as the SDK's current-user
 * observer and then initializes the SDK. The delegate is told of a login whenever the user's
 * raveId changes, and also when it is set while a current user already exists. Of the delegate
 * interface, only bfgRaveUserDidLogin is called here.
 */
package com.telvator.bfglib.bfgreporting;

import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;

import java.util.Collection;

/**
 * The library's link to the social SDK: initializes it and tells the game's delegate about the
 * current user.
 */
public class bfgRave implements RaveUsersManager.RaveCurrentUserObserver
{
	public interface bfgRaveDelegate
	{
		void bfgRaveUserDidLogin(LoginDetails loginDetails);

		void bfgRaveUserLoginError(Exception error);

		void bfgRaveUserDidLogout();

		void bfgRaveSignInSucceeded();

		void bfgRaveSignInCancelled();

		void bfgRaveSignInFailedWithError(Exception e);

		void bfgRaveProfileSucceeded();

		void bfgRaveProfileCanceled();

		void bfgRaveProfileFailedWithError(Exception e);

		void bfgRaveChangeDisplayNameDidSucceed();

		void bfgRaveChangeDisplayNameDidFailWithError(Exception e);

		void bfgRaveSignInCOPPAResult(boolean agree);
	}

	public static class LoginDetails
	{
		public final String raveId;

		public LoginDetails(String raveId)
		{
			this.raveId = raveId;
		}
	}

	private static bfgRave sInstance;
	/**
	 * Holds a single delegate; setting a new one replaces the old one.
	 */
	private bfgRaveDelegate delegate;

	public static synchronized bfgRave sharedInstance()
	{
		if (sInstance == null)
		{
			sInstance = new bfgRave();
		}
		return sInstance;
	}

	public void initialize(Context context)
	{
		RaveUsers.addCurrentUserObserver(this);
		MidaLor.initialize(context);
	}

	/**
	 * A delegate registered after the current user got a raveId is told of that login at once.
	 */
	public void setDelegate(bfgRaveDelegate delegate)
	{
		this.delegate = delegate;
		if (delegate != null && MidaLor.getCurrentUser() != null)
		{
			delegate.bfgRaveUserDidLogin(new LoginDetails(MidaLor.getCurrentUser().getRaveId()));
		}
	}

	@Override
	public void userChanged(Collection<String> changedKeys)
	{
		// Only a change set that includes the "raveId" key counts as a login. Other user changes
		// are ignored, and with no delegate the change is dropped.
		if (delegate != null && changedKeys.contains("raveId"))
		{
			delegate.bfgRaveUserDidLogin(new LoginDetails(MidaLor.getCurrentUser().getRaveId()));
		}
	}
}
