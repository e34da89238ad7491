/*
 * Prints a hold slip over Bluetooth off the UI thread. doInBackground creates a new
 * HoldSlipPrinter for each copy and prints it, then returns 0, or 1 after any exception.
 * onPostExecute gets only that code and shows a toast when it is non-zero.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class HoldPrintTask3 extends AsyncTask<Void, String, Integer> {

    private BluetoothDevice device;
    private Hold hold;
    private iReapAssistant app;
    private Context context;
    /**
     * Fixed at one; nothing in this class changes it, so the loop below runs once.
     */
    private int copies = 1;

    public HoldPrintTask3(BluetoothDevice device, Context context, Hold hold, iReapAssistant app){
        this.device = device;
        this.hold = hold;
        this.app = app;
        this.context = context;

    }

    @Override
    protected Integer doInBackground(Void... voids) {

        try{
            for(int i=0;i<copies;i++) {
                HoldSlipPrinter printer = new HoldSlipPrinter(device, hold, app);
                printer.print();
                // Waits one second after each copy before the next printer instance is created.
                Thread.sleep(1000);
            }
            return 0;
        }catch (Exception ex){
            Log.e(HoldPrintTask3.class.getName(), String.valueOf(ex.getMessage()));
            return  1;
        }


    }

    @Override
    protected void onPostExecute(Integer result) {
        if(result != 0)
        {
            Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
        }
    }
}
