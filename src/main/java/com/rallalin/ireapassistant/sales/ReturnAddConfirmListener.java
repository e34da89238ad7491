/*
 * Dialog confirm handler that has the return activity save its return order; the dialog and the
 * button pressed are not used.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ReturnAddConfirmListener implements DialogInterface.OnClickListener {

	final ReturnAddActivity activity;
	
	ReturnAddConfirmListener(ReturnAddActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveReturnOrder();
	}

}
