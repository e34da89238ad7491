package com.rallalin.ireapassistant.sales;

import android.view.View;

import com.rallalin.ireapassistant.CustomScannerActivity;

/**
 * Opens the barcode scanner on the custom capture screen.
 */
class ScanButtonListener implements View.OnClickListener {

	final PartnerSalesPanel fragment;

	ScanButtonListener(PartnerSalesPanel fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// start the barcode scanner with the custom capture screen
		b.e.c.e.a.a_2 integrator = new b.e.c.e.a.a_2(fragment.e());
		integrator.a(false);
		integrator.a(CustomScannerActivity.class);
		integrator.d();
	}

}
