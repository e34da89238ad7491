/*
 * Dialog button handler that only hides the partner sales panel's loading indicator, whichever
 * button was pressed.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class CancelOnClickListener implements DialogInterface.OnClickListener {

	CancelOnClickListener(final PartnerSalesPanel panel) {
		this.panel = panel;
	}

	final PartnerSalesPanel panel;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.panel.hideLoading();
	}

}
