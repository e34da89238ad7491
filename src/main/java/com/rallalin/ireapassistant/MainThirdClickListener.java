/*
 * Click listener that hands the click to MainActivity's third-button handler, so the handling
 * stays in the activity.
 */
package com.rallalin.ireapassistant;

import android.view.View;

class MainThirdClickListener implements View.OnClickListener {

	final MainActivity activity;

    MainThirdClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
        activity.onThirdButtonClick();
	}

}
