/*
 * Runnable that waits five seconds, then disconnects the HoldSlipPrinter's printer and clears the
 * field. An interrupted sleep only makes the disconnect happen early.
 */
package com.rallalin.ireapassistant.printing;

class DisconnectDelayed implements Runnable {

	final HoldSlipPrinter printer;

	DisconnectDelayed(HoldSlipPrinter printer) {
		this.printer = printer;
	}

	@Override
	public void run() {
		try {

			// give it 5 seconds to properly print
			Thread.sleep(5000);

		} catch (Exception ex) {

		}
		printer.printer.disconnect();
		printer.printer = null;

	}
}
