/*
 * A dialog click listener that keeps a SalesLineLongClickListener2 reference but ignores the click
 * and which button was pressed.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final SalesLineLongClickListener2 host;

	DismissClickListener(SalesLineLongClickListener2 host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}

}
