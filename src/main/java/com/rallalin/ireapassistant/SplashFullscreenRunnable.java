/*
 * Hides the system bars on the splash screen by giving its content and controls views the same
 * immersive-sticky fullscreen flags.
 */
package com.rallalin.ireapassistant;

import android.annotation.SuppressLint;
import android.view.View;

class SplashFullscreenRunnable implements Runnable
{
	final SplashActivity activity;
	SplashFullscreenRunnable(SplashActivity activity)
	{
		this.activity = activity;
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void run()
	{
		// The layout flags keep content laid out as if the bars were hidden, so it does not shift
		// when they reappear.
		activity.contentView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				);
		activity.controlsView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				);
	}

}
