/*
 * Prints a sales receipt in the background through a PrinterDriver opened with the app's
 * configured Bluetooth printer name. The caller sets the copy, alternative and pay-method options
 * before executing. doInBackground hands the driver, sales and app to one of two receipt printers
 * and returns that printer's result code, or 1 if anything throws. onPostExecute runs on the UI
 * thread and shows a short failure toast for any non-zero code.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.sprt.PrinterDriver;

public class DocumentPrintTask
  extends AsyncTask<Void, String, Integer>
{
  private iReapAssistant app;
  private Context context;
  private Sales sales;
  private PayMethod payMethod;
  private boolean copy = false;
  
  /**
   * When true, SalesReceiptPrinter11 is used instead of EposReceiptPrinter, and the pay method is
   * not passed on.
   */
  private boolean alternative = false;

  public DocumentPrintTask(iReapAssistant app, Context context, Sales sales)
  {
    this.app = app;

    this.sales = sales;
    this.context = context;
  }

  public void setCopy(boolean isCopy)
  {
    this.copy = isCopy;
  }
  
  public void setAlternative(boolean alternative)
  {
    this.alternative = alternative;
  }

  public void setPayMethod(PayMethod payMethod)
  {
    this.payMethod = payMethod;
  }
  
  protected Integer doInBackground(Void... voids)
  {
    try {
      
      PrinterDriver driver = new PrinterDriver(this.app.getPrinterBtName());
      // The code page is set on the driver before either receipt printer is given it.
      driver.setCodePage(PrinterDriver.PrinterCodePage.T9);
      
      if (!this.alternative) {

        EposReceiptPrinter receiptPrinter = new EposReceiptPrinter(driver, this.sales, this.app);
        receiptPrinter.setCopy(this.copy);
        receiptPrinter.setPayMethod(this.payMethod);
        
        return receiptPrinter.printWhenReady();
      } else {
        SalesReceiptPrinter11 salesReceiptPrinter = new SalesReceiptPrinter11(driver, this.sales, this.app);
        salesReceiptPrinter.setCopy(this.copy);
        return salesReceiptPrinter.print();
      }
    }
    catch (Exception ex) {
      Log.e(DocumentPrintTask.class.getSimpleName(), "printing failed", ex);
    }
    // Reached only after an exception was caught and logged.
    return Integer.valueOf(1);
  }
  
  protected void onPostExecute(Integer result)
  {
    int code = result.intValue();
    if (code != 0)
    {
      Toast.makeText(this.context, "Printing failed, connection loss", 0).show();
    }
  }
}
