/*
 * Dialog button handler that has the partner sales panel print its current sales document,
 * whichever button was pressed.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class FocusFieldOnClickListener implements DialogInterface.OnClickListener {

	FocusFieldOnClickListener(final PartnerSalesPanel panel) {
		this.panel = panel;
	}

	final PartnerSalesPanel panel;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.panel.printSales(panel.sales);
	}

}
