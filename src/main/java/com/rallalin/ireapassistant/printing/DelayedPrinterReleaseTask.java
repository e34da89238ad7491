package com.rallalin.ireapassistant.printing;

/**
 * Closes the printer of its HoldTextPrinter2 5 seconds after printing.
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
		printer.printer.close();
		printer.printer = null;
	}
	
	
}
