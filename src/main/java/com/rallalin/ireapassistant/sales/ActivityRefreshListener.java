/*
 * A dialog button listener that calls startSalesFlow on its SalesActivity whenever any button it
 * is attached to is pressed.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ActivityRefreshListener implements DialogInterface.OnClickListener {

	final SalesActivity activity;

	ActivityRefreshListener(SalesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startSalesFlow();
	}

}
