/*
 * Blocks its thread for 5 seconds and then disconnects the printer of the given
 * HoldReceiptPrinter2. It must run off the UI thread, and only once per printer, because a second
 * run would find the field null.
 */
package com.rallalin.ireapassistant.printing;

/**
 * Waits 5 seconds after a HoldReceiptPrinter2 print so the output can finish, then disconnects and
 * clears its printer.
 */
class HoldDisconnectTask implements Runnable{
	final HoldReceiptPrinter2 plainPrinter;
	
	
	HoldDisconnectTask(HoldReceiptPrinter2 plainPrinter) {
		this.plainPrinter = plainPrinter;
	}
	
	@Override
	public void run() {
		try {
			// If the sleep is interrupted, the disconnect happens early.
			Thread.sleep(5000);
		}catch(Exception ex) {
			//do nothing
		}		
		//disconnect printer
		plainPrinter.printer.disconnect();
		// The printer object cannot print again after this.
		plainPrinter.printer = null;
	}
	
}
