/*
 * Starts a barcode scan from the panel's host activity when the scan button is clicked.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

import com.rallalin.ireapassistant.CustomScannerActivity;

class ScanButtonListener implements View.OnClickListener {

	final PartnerSalesPanel fragment;

	ScanButtonListener(PartnerSalesPanel fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// start the barcode scanner with the custom capture screen
		com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator(fragment.getActivity());
		// Orientation is unlocked so the scan screen can rotate, and the custom capture activity
		// replaces the library's default screen; the result comes back to the host activity.
		integrator.setOrientationLocked(false);
		integrator.setCaptureActivity(CustomScannerActivity.class);
		integrator.initiateScan();
	}

}
