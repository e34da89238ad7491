/*
 * Dialog button handler that clears the fragment's barcode field and focuses it again so typing
 * can resume there.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ClearTextDialogListener implements DialogInterface.OnClickListener {
	final SalesAddFragment owner;

	ClearTextDialogListener(SalesAddFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.barcodeField.setText("");
		owner.barcodeField.requestFocus();
	}

}
