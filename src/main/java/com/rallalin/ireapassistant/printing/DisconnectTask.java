/*
 * Runnable that waits five seconds, then disconnects the owner's printer and clears the owner's
 * reference to it.
 */
package com.rallalin.ireapassistant.printing;

class DisconnectTask implements Runnable {
	DisconnectTask(ReceiptPrinter10 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5000l);
		} catch (Exception ex) {
		}
		owner.printer.disconnect();
		owner.printer = null;
	}

	final ReceiptPrinter10 owner;
}
