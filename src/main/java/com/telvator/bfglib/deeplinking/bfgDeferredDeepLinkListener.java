package com.telvator.bfglib.deeplinking;

/**
 * Receives the deep link that launched the app.
 */
public interface bfgDeferredDeepLinkListener
{
	/**
	 * @param screenIndex the link's provider
	 * @param launchTime milliseconds since the launch
	 */
	void didReceiveDeferredDeepLink(String deepLink, String error, int screenIndex, long launchTime);
}
