/*
 * Dialog button handler that finishes the edit screen whichever button is pressed, since it
 * ignores which.
 */
package com.rallalin.ireapassistant.partner;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

	final CustomerEditActivity activity;

	FinishOnClickListener(CustomerEditActivity customerEditActivity) {
		this.activity = customerEditActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
	
}
