package com.rallalin.ireapassistant.printing;

// Closes the print job's printer a few seconds after printing has been queued.
class EposPrinterCloseTask implements Runnable {
    /**
     * The job whose printer is closed and cleared once the delay has passed.
     */
    final HoldPrintJob printJob;

    EposPrinterCloseTask(HoldPrintJob holdPrintJob)  {
        printJob = holdPrintJob;
    }

    @Override
    public void run()
    {
        // The pause gives queued output time to reach the printer; an interrupt or other exception
        // just ends the wait early.
        try  { Thread.sleep(5000); } catch(Exception e) {}
        printJob.printer.close();
        // Cleared after closing, so this job cannot reuse the closed printer.
        printJob.printer = null;
    }
}
