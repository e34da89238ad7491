/*
 * Runnable that waits five seconds, then disconnects the holder's printer and sets that field to
 * null; an interrupted sleep only shortens the wait.
 */
package com.rallalin.ireapassistant.printing;

class DelayedPrinterClose2  implements Runnable {
    final ReceiptPrinter14 printerHolder;

    DelayedPrinterClose2(ReceiptPrinter14 printerHolder ) {
        this.printerHolder = printerHolder;
    }


    @Override
    public void run() {
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
        }
        printerHolder.printer.disconnect();
        printerHolder.printer = null;
    }
}
