/*
 * Holds a SalesActivity but ignores every dialog button click, leaving the dialog to its default
 * handling.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ActivityNoOpDialogListener implements DialogInterface.OnClickListener {

	final SalesActivity activity;

	ActivityNoOpDialogListener(SalesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}

}
