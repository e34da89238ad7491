/*
 * Dialog button handler that erases the barcode field's text and puts the cursor back in it for
 * another entry.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class EraseTextDialogListener implements DialogInterface.OnClickListener {
	final SalesAddFragment owner;

	EraseTextDialogListener(SalesAddFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.barcodeField.setText("");
		owner.barcodeField.requestFocus();
	}

}
