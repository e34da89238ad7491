/*
 * Dialog button handler that restarts the sales flow on the sales activity, whichever button or
 * dialog fires it.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class SalesCancelListener implements DialogInterface.OnClickListener {

	final SalesActivity activity;
	
	SalesCancelListener(SalesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startSalesFlow();
	}
	
}
