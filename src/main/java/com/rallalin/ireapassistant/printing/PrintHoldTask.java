/*
 * Prints a hold on a Bluetooth printer off the UI thread. doInBackground builds a
 * BluetoothHoldPrinter for the stored device and hold, then calls printHold. Any exception becomes
 * result 1, and onPostExecute then shows a long toast through the stored context.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class PrintHoldTask extends AsyncTask<Void,String, Integer> {

    private BluetoothDevice device;
    private iReapAssistant app;
    private Hold hold;
    private Context context;

    public PrintHoldTask(BluetoothDevice device, Context context, Hold hold, iReapAssistant app){

        this.device = device;
        this.hold = hold;
        this.app = app;
        this.context = context;

    }

    @Override
    protected Integer doInBackground(Void... unused) {

        try {

            BluetoothHoldPrinter printer = new BluetoothHoldPrinter(device, hold, app);
            printer.printHold();

        } catch (Exception e){

            Log.e(PrintHoldTask.class.getName(), String.valueOf(e.getMessage()), e);
            return 1;

        }

        return 0;

    }

    @Override
    protected void onPostExecute(Integer result) {

        if (result != 0){

            // The toast text is the same for every failure, because only the result code reaches
            // this method and the exception does not.
            Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();

        }

    }



}
