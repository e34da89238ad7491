/*
 * Run on its own thread, it waits five seconds, then closes the owner's printer and clears that
 * reference.
 */
package com.rallalin.ireapassistant.printing;

class PrinterCloser implements Runnable
{
	final HoldOrderPrinter2 owner;
	
	PrinterCloser (HoldOrderPrinter2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void run ()
	{
		try
		{
			Thread.sleep (5000);
		}
		catch (Exception err)
		{
		}
		
		this.owner.printer.close ();
		this.owner.printer = null;
	}	
}
