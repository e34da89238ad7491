/*
 * Waits five seconds, then closes the given ReceiptPrinter5's printer connection and clears its
 * reference.
 */
package com.rallalin.ireapassistant.printing;

class CloseConnectionRunnable implements Runnable {
	final ReceiptPrinter5 printer;
	
	CloseConnectionRunnable(ReceiptPrinter5 printer) {
		this.printer = printer;
	}
	
	public void run() {
		try {
			Thread.sleep(5000);
		} catch (Exception e) {}
		printer.printer.close();
		printer.printer = null;
	}
}
