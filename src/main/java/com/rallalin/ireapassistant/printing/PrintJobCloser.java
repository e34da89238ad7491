/*
 * Runs on a background thread for a ReceiptPrinter2 job: it sleeps five seconds, ignoring
 * interruption, then disconnects that job's printer and sets the field to null.
 */
package com.rallalin.ireapassistant.printing;

class PrintJobCloser implements Runnable {
    final ReceiptPrinter2 job;

    PrintJobCloser(ReceiptPrinter2 printJob) {
        job = printJob;
    }

    @Override
    public void run() {
        // Wait before closing the printer connection
        try {
            Thread.sleep(5000L);
        } catch (Exception e1) {
        }
        job.printer.disconnect();
        job.printer = null;
    }
}
