package com.rallalin.ireapassistant.printing;

/**
 * Closes the shared printer of HoldTextPrinter2 5 seconds after printing.
 */
class DelayedPrinterReleaseTask implements Runnable {				
											
	final HoldTextPrinter2 printer;

	
	DelayedPrinterReleaseTask( HoldTextPrinter2 printer )
	{
		this.printer = printer;
	}

	@Override
	public void run() {
		try{ Thread.sleep(5000);}catch (Exception ex){}
		// Works on the static field, not on the instance passed in, so it closes whichever printer
		// is there after the wait.
		HoldTextPrinter2.printer.close();
		HoldTextPrinter2.printer = null;
	}
	
	
}
