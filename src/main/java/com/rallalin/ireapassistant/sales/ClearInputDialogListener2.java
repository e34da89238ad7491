/*
 * Dialog button handler that empties the owning fragment's barcode field and returns focus to it
 * for new input.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ClearInputDialogListener2 implements DialogInterface.OnClickListener {
	final SalesAddFragment owner;
	
	ClearInputDialogListener2(SalesAddFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.barcodeField.setText("");
		owner.barcodeField.requestFocus();
		
	}

}
