/*
 * Runnable that calls the splash activity's navigate when run.
 */
package com.rallalin.ireapassistant;

class SplashNavigateRunnable implements Runnable
{
	final SplashActivity activity;
	SplashNavigateRunnable(SplashActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.navigate();
	}

}
