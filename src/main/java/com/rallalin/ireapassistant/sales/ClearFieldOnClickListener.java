/*
 * Dialog button handler that empties the sales panel's barcode field and gives it focus, ready for
 * the next code.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ClearFieldOnClickListener implements DialogInterface.OnClickListener {

	final SalesPanel panel;

	ClearFieldOnClickListener(SalesPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.panel.barcodeField.setText("");
		this.panel.barcodeField.requestFocus();
	}

}
