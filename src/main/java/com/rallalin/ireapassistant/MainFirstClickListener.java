/*
 * Click listener that hands the click to MainActivity's first-button handler, so the handling
 * stays in the activity.
 */
package com.rallalin.ireapassistant;

import android.view.View;

class MainFirstClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	MainFirstClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onFirstButtonClick();
	}
	
}
