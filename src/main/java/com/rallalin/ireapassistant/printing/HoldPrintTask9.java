/*
 * Prints a held order in the background as compact print jobs. Each repeat builds a new
 * CompactHoldPrintJob and pauses one second after it. Any exception stops the remaining repeats
 * and yields code 1, which onPostExecute turns into a long failure toast.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class HoldPrintTask9
  extends AsyncTask<Void, String, Integer>
{
  private BluetoothDevice device;
  private Context context;
  private Hold hold;
  private iReapAssistant app;
  /**
   * Fixed at 1 with no setter, so each execution prints one copy.
   */
  private int repeatCount = 1;
  
  public HoldPrintTask9(BluetoothDevice device, Context context, Hold hold, iReapAssistant app)
  {
    this.device = device;
    this.hold = hold;
    this.app = app;
    this.context = context;
  }
  
  protected Integer doInBackground(Void... voids)
  {
    try
    {
      for (int x = 0; x < this.repeatCount; x++)
      {
        CompactHoldPrintJob job = new CompactHoldPrintJob(this.device, this.hold, this.app);
        job.printCompactOrder();
        // The pause follows every job, including the last, before the task returns 0.
        Thread.sleep(1000L);
      }
      return Integer.valueOf(0);
    }
    catch (Exception ex)
    {
      Log.e(HoldPrintTask9.class.getName(), String.valueOf(ex.getMessage()));
    }
    return Integer.valueOf(1);
  }
  
  protected void onPostExecute(Integer result)
  {
    int code = result.intValue();
    if (code != 0) {
      Toast.makeText(this.context, "Print failed connection loss", 1).show();
    }
  }
}
