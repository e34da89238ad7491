package com.rallalin.ireapassistant.printing;

// Waits, then disconnects and releases the printer of its ReceiptPrinter13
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
		session.printer.disconnect();
		session.printer = null;
	}
}
