/*
 * Dialog button handler that clears the return fragment's barcode field and puts the cursor back
 * in it for the next code.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ReturnClearListener implements DialogInterface.OnClickListener {

	final ReturnAddFragment fragment;

	ReturnClearListener(ReturnAddFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.barcodeField.setText("");
		fragment.barcodeField.requestFocus();
	}

}
