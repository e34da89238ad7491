/*
 * Dialog button handler with an empty body: the button only closes the dialog and leaves the
 * return activity unchanged.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ReturnAddNoopListener implements DialogInterface.OnClickListener {

	final ReturnAddActivity activity;

	ReturnAddNoopListener(ReturnAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
