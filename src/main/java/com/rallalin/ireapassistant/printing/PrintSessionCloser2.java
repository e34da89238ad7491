/*
 * Waits five seconds on its own thread, then closes the given session's printer and sets that
 * field to null. An exception from the sleep is swallowed, so the close still happens.
 */
package com.rallalin.ireapassistant.printing;

class PrintSessionCloser2 implements Runnable {

	final ReceiptPrinter18 session;

	PrintSessionCloser2(ReceiptPrinter18 session) {

		this.session = session;

	}

	public void run() {
	
		try{
			Thread.sleep(5000);
		}catch(Exception e){}
		
		this.session.printer.close();
		this.session.printer = null;
	}
}
