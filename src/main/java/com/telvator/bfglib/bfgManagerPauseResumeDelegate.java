package com.telvator.bfglib;

/**
 * Told by bfgManager.pauseApp and bfgManager.resumeApp, for example while branding shows.
 */
public interface bfgManagerPauseResumeDelegate
{
	void bfgManagerShouldPauseGame();

	void bfgManagerShouldResumeGame();
}
