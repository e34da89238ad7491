/*
 * Shows the splash activity's action bar when there is one, makes the controls view visible and
 * takes the content view out of the layout.
 */
package com.rallalin.ireapassistant;

import android.view.View;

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
		androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
		if(actionBar != null)
			actionBar.show();
		activity.controlsView.setVisibility(View.VISIBLE);
		activity.contentView.setVisibility(View.GONE);
	}

}
