/*
 * Runs on its own thread after a compact hold printout: it waits five seconds, then disconnects
 * the job's printer and clears the job's printer field.
 */
package com.rallalin.ireapassistant.printing;

class CompactHoldPrintCloser implements Runnable {
    final CompactHoldPrintJob job;

    CompactHoldPrintCloser(CompactHoldPrintJob job) {
        this.job = job;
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
