/*
 * AsyncTask that prints a hold order on a worker thread and reports failure on the UI thread.
 * doInBackground returns 0 or 1, and onPostExecute receives that value.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

/**
 * Background print of one hold order; the result is 0 on success and 1 on any exception, which
 * onPostExecute turns into a toast.
 */
public class HoldPrintTask10 extends AsyncTask<Void, String, Integer> {

    /**
     * device, hold and app go to each HoldOrderPrinter, and context serves only the failure toast.
     */
    private BluetoothDevice device;
    private iReapAssistant app;
    private Hold hold;
    private int attempts = 1;
    private Context context;

    public HoldPrintTask10(BluetoothDevice device, Context context, Hold hold, iReapAssistant app) {
        this.device = device;
        this.hold = hold;
        this.app = app;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // attempts is fixed at 1, so each run prints once; a new printer object is built per
            // pass.
            for(int i=0; i< attempts; i++) {
                HoldOrderPrinter po = new HoldOrderPrinter(device, hold, app);
                po.print();
            }
        } catch (Exception e) {
            // Log.e rejects a null message, and some exceptions carry none.
            Log.e(HoldPrintTask10.class.getName(), String.valueOf(e.getMessage()), e);
            // Returning at once skips any attempts still left in the loop.
            return 1;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(final Integer error) {
        // Runs on the UI thread, so the toast is shown here and not in doInBackground.
        if(error != 0 ) {
            // Every kind of exception shows this same message; the cause appears only in the log.
            Toast.makeText(context,"Print failed connection loss", Toast.LENGTH_LONG).show();
        }
    }
}
