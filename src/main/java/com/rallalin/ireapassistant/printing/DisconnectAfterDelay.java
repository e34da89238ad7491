/*
 * Runnable that sleeps five seconds, then disconnects the given HoldPrinter2's printer and sets
 * that field to null.
 */
package com.rallalin.ireapassistant.printing;

class DisconnectAfterDelay implements Runnable {
	final HoldPrinter2 printer;

	DisconnectAfterDelay(HoldPrinter2 printer) {
		this.printer = printer;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5000);
		} catch (Exception e) {

		}
		printer.printer.disconnect();
		printer.printer = null;

	}
};
