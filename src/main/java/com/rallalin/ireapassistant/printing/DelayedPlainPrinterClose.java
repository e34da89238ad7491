/*
 * Blocks its thread for 5 seconds, so it belongs off the UI thread, and then closes and nulls the
 * printer field it shares with PlainReceiptPrinter.
 */
package com.rallalin.ireapassistant.printing;

/**
 * Closes a PlainReceiptPrinter connection 5 seconds later, so buffered output can finish before
 * the link is dropped.
 */
class DelayedPlainPrinterClose implements Runnable{
    final PlainReceiptPrinter task;
    
    DelayedPlainPrinterClose(PlainReceiptPrinter task){
        this.task = task;
    }

    @Override
    public void run() {
        try{
            // An interruption is ignored, and the printer is closed anyway.
            Thread.sleep(5000);
        }catch(Exception ex){
            
        }
        task.printer.close();
        // Run it once per print: a second run on the same task would meet a null printer.
        task.printer = null;
    }
}
