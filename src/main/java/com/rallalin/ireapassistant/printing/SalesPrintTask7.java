/*
 * Runs a sales receipt print on a background thread and reports failure with a toast. The logo
 * path is read once, at construction, from the default shared preferences under "pathLogo",
 * defaulting to an empty string. The simple flag picks the printer: SalesReceiptPrintJob receives
 * the copy flag, logo path and pay method, while BluetoothSalesPrinter receives only the copy
 * flag.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

public class SalesPrintTask7
  extends AsyncTask<Void, String, Integer>
{
  private BluetoothDevice device;
  private Context context;
  private Sales sales;
  private iReapAssistant app;
  private String logoPath;
  private boolean copy;
  private boolean simple;
  private PayMethod payMethod;
  
  public SalesPrintTask7(BluetoothDevice device, Context context, Sales sales, iReapAssistant app)
  {
    this.copy = false;
    this.simple = false;
    
    this.device = device;
    this.sales = sales;
    this.app = app;
    this.context = context;
    SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
    this.logoPath = sharePref.getString("pathLogo", "");
  }
  
  public void setCopy(boolean copy)
  {
    this.copy = copy;
  }
  
  public void setSimple(boolean simple)
  {
    this.simple = simple;
  }
  
  public void setPayMethod(PayMethod payMethod)
  {
    this.payMethod = payMethod;
  }
  
  protected Integer doInBackground(Void... voids)
  {
    try
    {
      // A null sales skips printing yet still returns 0, so no toast appears.
      if (this.sales != null)
      {
        BluetoothSalesPrinter salesPrinter;
        if (!this.simple)
        {
          SalesReceiptPrintJob job = new SalesReceiptPrintJob(this.device, this.sales, this.app);
          job.setCopy(this.copy);
          job.setLogoPath(this.logoPath);
          job.setPayMethod(this.payMethod);
          job.printReceipt();
        }
        else
        {
          salesPrinter = new BluetoothSalesPrinter(this.device, this.sales, this.app);
          salesPrinter.setCopy(this.copy);
          salesPrinter.printReceipt();
        }
      }
      // Code 0 means the chosen printer returned without throwing.
      return Integer.valueOf(0);
    }
    catch (Exception ex)
    {
      // getMessage can be null, so it is logged through String.valueOf.
      Log.e(SalesPrintTask7.class.getName(), String.valueOf(ex.getMessage()), ex);
    }
    // Any exception, including one thrown while constructing a printer, ends here with code 1.
    return Integer.valueOf(1);
  }
  
  protected void onPostExecute(Integer result)
  {
    int code = result.intValue();
    // Only non-zero codes show the long failure toast.
    if (code != 0) {
      Toast.makeText(this.context, "Print failed connection loss", 1).show();
    }
  }
}
