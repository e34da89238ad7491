/*
 * Dialog button handler that does nothing; the dialog simply closes.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class SalesNoopListener implements DialogInterface.OnClickListener {

	final SalesActivity activity;

	SalesNoopListener(SalesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
