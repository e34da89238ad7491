/*
 * Waits five seconds, then disconnects the BluetoothReceiptPrinter4's printer and clears that
 * field; an interrupted sleep still proceeds to disconnect.
 */
package com.rallalin.ireapassistant.printing;

class SalesSlipPrinterCloser implements Runnable {
	final BluetoothReceiptPrinter4 printer;

	SalesSlipPrinterCloser(BluetoothReceiptPrinter4 receiptPrinter) {
		printer = receiptPrinter;
	}

	@Override
	public void run() {
		// give the printer time to finish before disconnecting
		try {
			Thread.sleep(5000L);
		} catch (Exception e) {}
		printer.printer.disconnect();
		printer.printer = null;
	}
}
