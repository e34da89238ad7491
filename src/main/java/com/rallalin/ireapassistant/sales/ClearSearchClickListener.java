/*
 * Click handler that clears the panel's barcode field and refocuses it. It acts only when the
 * field holds text; on an empty field it does nothing.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {

	final PartnerSalesPanel fragment;

	ClearSearchClickListener(PartnerSalesPanel fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		String code = fragment.barcodeField.getText().toString();
		if (!code.isEmpty()) {
			fragment.barcodeField.setText("");
			fragment.barcodeField.requestFocus();
		}
	}
}
