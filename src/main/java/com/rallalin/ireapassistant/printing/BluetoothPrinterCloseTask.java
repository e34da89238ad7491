package com.rallalin.ireapassistant.printing;

// Closes the bluetooth printer a few seconds after printing has been queued.
class BluetoothPrinterCloseTask implements Runnable {
    /**
     * Shared with the owning receipt printer so this task can close and clear its printer field
     * once the delay ends.
     */
    final BluetoothReceiptPrinter printer;

    BluetoothPrinterCloseTask(BluetoothReceiptPrinter receiptPrinter)  {
        printer = receiptPrinter;
    }

    @Override
    public void run()
    {
        // The five-second pause lets queued output reach the printer before the connection is
        // closed; an interrupt only shortens the wait.
        try  { Thread.sleep(5000); } catch(Exception e) {}
        printer.printer.close();
        // Cleared after closing, so any later use of this printer from the owner fails with a
        // NullPointerException.
        printer.printer = null;
    }
}
