/*
 * Dialog button handler with an empty body, so pressing the button runs no panel code.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class NoOpOnClickListener implements DialogInterface.OnClickListener {

	NoOpOnClickListener(final SalesPanel panel) {
		this.panel = panel;
	}

	final SalesPanel panel;

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
