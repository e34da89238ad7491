/*
 * Dialog button handler for the sales-add screen; the button only closes the dialog, with no
 * effect on the activity.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class SalesAddIgnoreListener implements DialogInterface.OnClickListener {

	final SalesAddActivity activity;
	
	SalesAddIgnoreListener(SalesAddActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
	
}
