package com.rallalin.ireapassistant.printing;

/**
 * Closes a SalesReceiptPrinter7's connection on a background thread 5 seconds after it
 * starts, so buffered output can finish sending before the link drops.
 */
class DelayedPrinterClose implements Runnable {

    final SalesReceiptPrinter7 printer;

    DelayedPrinterClose(SalesReceiptPrinter7 printer) {
        this.printer = printer;
    }

    @Override
    public void run() {
        try {
            // An interrupt only cuts the wait short, and the close still happens.
            Thread.sleep(5000);
        } catch (Exception ex) {

        }
        printer.printer.close();
        printer.printer = null;
    }
}
