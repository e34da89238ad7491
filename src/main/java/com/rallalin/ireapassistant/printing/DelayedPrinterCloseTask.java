/*
 * Sleeps five seconds, ignoring interruptions, then closes the printer of the given
 * BluetoothReceiptPrinter5 and sets that field to null.
 */
package com.rallalin.ireapassistant.printing;

class DelayedPrinterCloseTask implements Runnable {
	final BluetoothReceiptPrinter5 printer;

	
	DelayedPrinterCloseTask( BluetoothReceiptPrinter5 printer )
	{
		this.printer = printer;
	}

	@Override
	public void run() {
		try{ Thread.sleep(5000);}catch (Exception ex){}
		this.printer.printer.close();
		this.printer.printer =null;
	}
	
	
}
