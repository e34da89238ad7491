/*
 * Dialog button handler that resets the barcode field to empty and gives it focus again for
 * further input.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ResetTextDialogListener implements DialogInterface.OnClickListener {
	final SalesAddFragment owner;

	ResetTextDialogListener(SalesAddFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.barcodeField.setText("");
		owner.barcodeField.requestFocus();
	}

}
