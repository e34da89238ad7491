package com.rallalin.ireapassistant.printing;

/**
 * Closes the printer of the ReceiptPrinter11 passed in after a wait.
 */
class SalesPrinterCloser implements Runnable {
	final ReceiptPrinter11 printer;

	SalesPrinterCloser(ReceiptPrinter11 receiptPrinter) {
		printer = receiptPrinter;
	}

	@Override
	public void run() {
		// give the printer time to finish before closing
		try {
			Thread.sleep(5000L);
		} catch (Exception e) {}
		printer.printer.close();
		printer.printer = null;
	}
}
