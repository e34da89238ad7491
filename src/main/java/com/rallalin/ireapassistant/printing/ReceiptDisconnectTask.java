/*
 * Closes a ReceiptPrinter9's Bluetooth connection from its own thread. It waits 5 seconds,
 * carrying on if interrupted, then disconnects and sets the printer field to null.
 */
package com.rallalin.ireapassistant.printing;

class ReceiptDisconnectTask implements Runnable{
	final ReceiptPrinter9 receipt;
	
	ReceiptDisconnectTask(ReceiptPrinter9 receipt) {
		this.receipt = receipt;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(5000);
		}catch(Exception ex) {
			//do nothing
		}		
		//disconnect printer
		receipt.printer.disconnect();
		receipt.printer = null;
	}
	
}
