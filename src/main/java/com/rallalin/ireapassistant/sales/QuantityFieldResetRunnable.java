package com.rallalin.ireapassistant.sales;

/**
 * Clears the barcode field and returns focus to it for the next scan.
 */
class QuantityFieldResetRunnable implements Runnable {

	QuantityFieldResetRunnable(ReturnAddFragment fragment) {
		this.fragment = fragment;
	}

	final ReturnAddFragment fragment;

	@Override
	public void run() {
		fragment.barcodeField.setText("");
		fragment.barcodeField.requestFocus();
	}

}
