/*
 * When run, empties the panel's barcode field and moves focus back to it for new input.
 */
package com.rallalin.ireapassistant.sales;

class ClearAndFocusRunnable implements Runnable {

	final SalesPanel screen;

	ClearAndFocusRunnable(SalesPanel screen) {
		super();
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.barcodeField.setText("");
		screen.barcodeField.requestFocus();
	}

}
