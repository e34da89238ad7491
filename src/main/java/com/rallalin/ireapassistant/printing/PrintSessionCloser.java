package com.rallalin.ireapassistant.printing;

// Waits, then disconnects and releases the shared printer of ReceiptPrinter13
class PrintSessionCloser implements Runnable {
	final ReceiptPrinter13 session;

	PrintSessionCloser(ReceiptPrinter13 session) {
		this.session = session;
	}

	@Override
	public void run() {
		try{
			// The delay lets queued data reach the printer before the shared connection is
			// dropped. An interruption just ends the wait early.
			Thread.sleep(5000);
		}
		catch(Exception e) {
		}
		ReceiptPrinter13.printer.disconnect();
		// Clears the static printer so the next ReceiptPrinter13 session starts fresh.
		ReceiptPrinter13.printer = null;
	}
}
