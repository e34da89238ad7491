/*
 * Dialog button handler that empties the barcode field and refocuses it, so the user can enter a
 * code once more.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ClearSearchRetryListener implements DialogInterface.OnClickListener {

	final PartnerSalesPanel fragment;

	ClearSearchRetryListener(PartnerSalesPanel fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.barcodeField.setText("");
		fragment.barcodeField.requestFocus();
	}

}
