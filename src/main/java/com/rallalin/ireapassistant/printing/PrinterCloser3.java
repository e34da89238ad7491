package com.rallalin.ireapassistant.printing;

/**
 * Releases the printer of the ReceiptPrinter15 passed to the constructor after a delay.
 */
class PrinterCloser3 implements Runnable {
    final ReceiptPrinter15 printer;

    PrinterCloser3(ReceiptPrinter15 printer) {
        this.printer = printer;
    }

    @Override
    public void run() {

        // wait before releasing the printer
        try{
            Thread.sleep(5000);
        }
        catch(Exception e){

        }

        printer.printer.close();
        printer.printer = null;

    }
}
