/*
 * Restarts the customer-price pass from the first line. The index goes back to zero and collected
 * article partners are cleared before applyCustomerPrices runs, so no entries from the earlier
 * pass remain.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ReturnResetListener implements DialogInterface.OnClickListener {

	final ReturnAddFragment fragment;
	
	ReturnResetListener(ReturnAddFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.lineIndex = 0;
		fragment.articlePartners.clear();
		fragment.applyCustomerPrices();
	}
	
}
