package com.rallalin.ireapassistant.printing;

/**
 * Disconnects a HoldPrinter4 after a fixed wait.
 */
class HoldPrinterCloser implements Runnable {
	final HoldPrinter4 printer;

	HoldPrinterCloser(HoldPrinter4 holdPrinter) {
		printer = holdPrinter;
	}

	@Override
	public void run() {
		// give the printer time to finish before disconnecting
		try {
			// Closing right after finish() could cut off data that the printer has not yet
			// received.
			Thread.sleep(5000L);
		} catch (Exception e) {}
		printer.printer.disconnect();
		// Nulls the field, so that HoldPrinter4 instance cannot print again.
		printer.printer = null;
	}
}
