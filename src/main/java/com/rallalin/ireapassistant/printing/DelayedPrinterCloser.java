/*
 * Waits about five seconds on its own thread, then disconnects the given BluetoothSalesPrinter's
 * printer and sets that field to null.
 */
package com.rallalin.ireapassistant.printing;

class DelayedPrinterCloser
  implements Runnable
{
  final BluetoothSalesPrinter printTask;
  
  DelayedPrinterCloser(BluetoothSalesPrinter salesPrinter)
  {
    this.printTask = salesPrinter;
  }
  
  public void run()
  {
    try
    {
      Thread.sleep(5000L);
    }
    catch (Exception ex) {}
    this.printTask.printer.disconnect();
    this.printTask.printer = null;
  }
}
