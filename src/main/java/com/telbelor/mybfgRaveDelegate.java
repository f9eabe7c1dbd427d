package com.telbelor;

import com.telvator.bfglib.bfgreporting.bfgRave;

/**
 * Every bfgRave callback is empty. Login, sign-in, profile, display-name and COPPA results are
 * accepted and dropped without changing any state.
 */
public class mybfgRaveDelegate implements bfgRave.bfgRaveDelegate {

	@Override
	public void bfgRaveUserDidLogin(bfgRave.LoginDetails loginDetails) {}

	@Override
	public void bfgRaveUserLoginError(Exception error) {}

	@Override
	public void bfgRaveUserDidLogout() {}

	@Override
	public void bfgRaveSignInSucceeded() {}

	@Override
	public void bfgRaveSignInCancelled() {}

	@Override
	public void bfgRaveSignInFailedWithError(Exception e) {}

	@Override
	public void bfgRaveProfileSucceeded() {}

	@Override
	public void bfgRaveProfileCanceled() {}

	@Override
	public void bfgRaveProfileFailedWithError(Exception e) {}

	@Override
	public void bfgRaveChangeDisplayNameDidSucceed() {}

	@Override
	public void bfgRaveChangeDisplayNameDidFailWithError(Exception e) {}
	@Override
	public void bfgRaveSignInCOPPAResult(boolean agree) {}

}
