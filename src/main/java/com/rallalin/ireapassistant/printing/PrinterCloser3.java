package com.rallalin.ireapassistant.printing;

/**
 * Releases the printer shared by ReceiptPrinter15 after a delay; it uses the static field and not
 * the printer passed to the constructor.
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

        ReceiptPrinter15.printer.close();
        // Clearing the shared field causes a second closer to throw a NullPointerException.
        ReceiptPrinter15.printer = null;

    }
}
