/*
 * Pauses five seconds, then disconnects the SalesReceiptPrinter5's printer and sets it to null; an
 * interrupted sleep is ignored.
 */
package com.rallalin.ireapassistant.printing;

class SimpleSalesPrinterCloser implements Runnable {
	final SalesReceiptPrinter5 printer;

	SimpleSalesPrinterCloser(SalesReceiptPrinter5 receiptPrinter) {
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
