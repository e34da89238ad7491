package com.rallalin.ireapassistant.printing;

/**
 * Releases the owner's printer after a 5-second delay.
 */
class HoldPrinterCloseTask implements Runnable {
	final ReceiptPrinter17 owner;
	
	HoldPrinterCloseTask(ReceiptPrinter17 rp) {
		owner = rp;
	}
	
	public void run() {
        // Wait for 5s to close the printer
        try { Thread  .sleep(5000); } catch (Exception e) {}
        // Free printer
        owner.printer.close();
        owner.printer = null;
	}
}
