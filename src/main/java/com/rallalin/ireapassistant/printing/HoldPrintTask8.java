/*
 * Background task that opens a Bluetooth connection to the printer through HoldPrinter5, waits
 * briefly, and prints the held order. If that work throws, onPostExecute shows a toast on the UI
 * thread.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.util.Date;

public class HoldPrintTask8 extends AsyncTask<Void, String, Integer> {

    private boolean started = false;

    private BluetoothDevice device;
    private Hold hold;
    private Context context;
    private iReapAssistant app;

    public HoldPrintTask8(BluetoothDevice device, Context context, Hold hold, iReapAssistant app) {
        this.device = device;
        this.hold = hold;
        this.app = app;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer ret = 0;
        try {

            // Constructing HoldPrinter5 already opens the Bluetooth connection, so connection
            // errors thrown there land in the outer catch.
            HoldPrinter5 holdPrinter = new HoldPrinter5(device, hold, this.app);
            Log.d("STEMLOG", "Dari Task" + new Date().toString());
            try {
                // Pauses 2.5 seconds after connecting and before any text is sent; an interrupted
                // sleep is ignored and printing starts at once.
                Thread.sleep(2500);
            } catch (Exception e) {
            }
            holdPrinter.print();

        } catch (Exception e) {
            Log.e(HoldPrintTask8.class.getName(), String.valueOf(e.getMessage()));
            ret = 1;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Only exceptions that escape HoldPrinter5 produce 1. print() catches and logs its own
        // failures, including a failed connect, so those show no toast.
        if (result != 0) {
            Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
        }
    }
}
