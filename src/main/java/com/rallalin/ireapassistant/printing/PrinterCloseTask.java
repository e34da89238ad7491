package com.rallalin.ireapassistant.printing;

/**
 * Closes a BluetoothHoldPrinter's connection after a delay, so the data already written has time
 * to print.
 */
class PrinterCloseTask implements Runnable {
	final BluetoothHoldPrinter owner;
	
	PrinterCloseTask(BluetoothHoldPrinter bhp) {
		owner = bhp;
	}
	
	/**
	 * If the sleep is interrupted, it is ignored and the connection is closed at once. Afterwards
	 * owner.printer is null, so that owner must not print again.
	 */
	public void run() {
        // Wait for 5s to close the printer
        try { Thread  .sleep(5000); } catch (Exception e) {}
        // Free printer
        owner.printer.close();
        owner.printer = null;
	}
}
