/*
 * Waits five seconds on its own thread, then disconnects the CompactHoldReceiptPrinter's printer
 * and clears its field.
 */
package com.rallalin.ireapassistant.printing;

class PrinterDisconnector implements Runnable {
    final CompactHoldReceiptPrinter modules;

    PrinterDisconnector(CompactHoldReceiptPrinter module) {
        modules = module;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000l);
        } catch (Exception ex) {

        }
        modules.printer.disconnect();
        modules.printer = null;
    }
}
