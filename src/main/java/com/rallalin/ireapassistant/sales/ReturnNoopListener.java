/*
 * Dialog button handler for the return fragment; the button only closes the dialog and changes
 * nothing.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ReturnNoopListener implements DialogInterface.OnClickListener {

	final ReturnAddFragment fragment;

	ReturnNoopListener(ReturnAddFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}

}
