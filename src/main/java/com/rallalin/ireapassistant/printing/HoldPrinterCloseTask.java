package com.rallalin.ireapassistant.printing;

/**
 * Releases the static ReceiptPrinter17.printer after a 5-second delay; the owner field is kept but
 * never read.
 */
class HoldPrinterCloseTask implements Runnable {
	final ReceiptPrinter17 owner;
	
	HoldPrinterCloseTask(ReceiptPrinter17 rp) {
		owner = rp;
	}
	
	/**
	 * After this runs the static printer is null, so every ReceiptPrinter17 user sees the release,
	 * not just the owner.
	 */
	public void run() {
        // Wait for 5s to close the printer
        try { Thread  .sleep(5000); } catch (Exception e) {}
        // Free printer
        ReceiptPrinter17.printer.close();
        ReceiptPrinter17.printer = null;
	}
}
