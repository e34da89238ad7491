/*
 * Prints a hold order on a background thread and warns the user on the main thread if printing
 * threw. doInBackground creates a new HoldOrderPrinter2 for each pass and calls printOrder,
 * returning 0 on success or 1 on any exception; onPostExecute reads that value and shows a toast
 * for a non-zero result.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class HoldPrintTask2 extends AsyncTask<Void, String, Integer>{

    private BluetoothDevice device;
    private iReapAssistant app;
    private Hold hold;
    /**
     * Number of print passes; at 1 the loop below prints once.
     */
    private int attempts = 1;
    private Context context;

    public HoldPrintTask2(BluetoothDevice device, Context context, Hold hold, iReapAssistant app){
        this.device = device;
        this.hold = hold;
        this.app = app;
        this.context = context;
    }
    @Override
    protected Integer doInBackground(Void... voids) {

        try{
            HoldOrderPrinter2 printer;

            // The try surrounds the whole loop, so an exception in one pass also cancels every
            // later pass.
            for(int i=0; i<attempts; i++) {
                printer = new HoldOrderPrinter2(device, hold, app);
                printer.printOrder();
                // Waits one second after every pass, including the last one, before the next
                // printer is created or the task returns.
                Thread.sleep(1000);
            }

        }catch (Exception e){
            Log.e(HoldPrintTask2.class.getName(), String.valueOf(e.getMessage()), e);
            return 1;

        }

        return 0;

    }

    @Override
    protected void onPostExecute(Integer result){
        if(result!=0){
            Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
        }

    }
}
