package com.rallalin.ireapassistant.printing;

/**
 * Closes the shared printer of SalesPanel 5 seconds after printing.
 */
class DelayedPrinterReleaseTask implements Runnable {				
											
	final SalesPanel printer;

	
	DelayedPrinterReleaseTask( SalesPanel printer )
	{
		this.printer = printer;
	}

	@Override
	public void run() {
		try{ Thread.sleep(5000);}catch (Exception ex){}
		// Works on the static field, not on the instance passed in, so it closes whichever printer
		// is there after the wait.
		SalesPanel.printer.close();
		SalesPanel.printer = null;
	}
	
	
}
