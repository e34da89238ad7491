package com.rallalin.ireapassistant;

import android.view.View;

/**
 * Shows the controls view and hides the content view. The action-bar call is skipped when there is
 * no action bar.
 */
class SplashUiRunnable implements Runnable
{
	final SplashActivity activity;
	SplashUiRunnable(SplashActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		androidx.appcompat.app.a_2 actionBar = activity.k();
		if(actionBar != null)
			actionBar.m();
		activity.controlsView.setVisibility(View.VISIBLE);
		activity.contentView.setVisibility(View.GONE);
	}

}
