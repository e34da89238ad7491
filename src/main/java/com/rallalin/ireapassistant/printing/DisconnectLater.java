/*
 * Runnable started by BluetoothReceiptPrinter3.print that waits five seconds, then disconnects its
 * connection and sets it to null.
 */
package com.rallalin.ireapassistant.printing;

class DisconnectLater implements Runnable {
	final BluetoothReceiptPrinter3 printer;

	DisconnectLater(BluetoothReceiptPrinter3 printer) {
		this.printer = printer;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5000);
		} catch (Exception e) {

		}
		printer.connection.disconnect();
		printer.connection = null;

	}
};
