/*
 * Waits 5 seconds on its own thread, carrying on if interrupted, then disconnects a
 * SalesReceiptPrinter3's printer and sets that field to null.
 */
package com.rallalin.ireapassistant.printing;

class SlipDisconnectTask implements Runnable{
	final SalesReceiptPrinter3 slip;
	
	SlipDisconnectTask(SalesReceiptPrinter3 slip) {
		this.slip = slip;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(5000);
		}catch(Exception ex) {
			//do nothing
		}		
		//disconnect printer
		slip.printer.disconnect();
		slip.printer = null;
	}
	
}
