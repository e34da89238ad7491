package com.rallalin.ireapassistant.printing;

/**
 * Closes the printer held in ReceiptPrinter11's static field after a wait. The instance passed in
 * is not used.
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
		ReceiptPrinter11.printer.close();
		// Because the field is static, closing it affects every ReceiptPrinter11.
		ReceiptPrinter11.printer = null;
	}
}
