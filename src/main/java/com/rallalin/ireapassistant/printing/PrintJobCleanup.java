/*
 * Runnable that waits five seconds, then disconnects the printer held by a ReceiptPrinter8 job and
 * clears that reference.
 */
package com.rallalin.ireapassistant.printing;

class PrintJobCleanup implements Runnable{
    final ReceiptPrinter8 job;
    PrintJobCleanup(ReceiptPrinter8 job){ this.job = job;}

    @Override
    public void run(){

        // Give the printer time to finish before disconnecting.
        try{
            Thread.sleep(5000);
        }catch (Exception ex)
        {

        }

        // Still reached if the sleep is interrupted, because that exception is swallowed.
        job.printer.disconnect();
        job.printer = null;
    }
}
