/*
 * Click listener that hands the click to MainActivity's second-button handler, so the handling
 * stays in the activity.
 */
package com.rallalin.ireapassistant;

import android.view.View;

class MainSecondClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	MainSecondClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onSecondButtonClick();
	}
	
}
