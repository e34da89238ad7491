/*
 * Runs one receipt print off the UI thread as an AsyncTask. doInBackground uses ReceiptPrinter2 by
 * default, or BluetoothReceiptPrinter when simple mode is set, and onPostExecute shows a toast
 * when the result is not 0. Copy, simple mode and pay method must be set before execute, since
 * doInBackground reads those fields. The logo path is read from the default shared preferences
 * when the task is built.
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

public class PrintTask7 extends AsyncTask<Void, String, Integer> {

    private BluetoothDevice device;
    private iReapAssistant app;
    private Sales sales;
    private boolean copy = false;
    private boolean simpleMode = false;
    private PayMethod payMethod;
    private String logoPath;
    private Context context;

    public PrintTask7(BluetoothDevice device, Context context, Sales sales, iReapAssistant app){
        this.device = device;
        this.sales = sales;
        this.app = app;
        this.context = context;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored preference the path is "", which is passed to ReceiptPrinter2 as it is.
        logoPath = prefs.getString("pathLogo", "");
    }

    public void setCopy(boolean copy){
        this.copy = copy;
    }

    public void setSimpleMode(boolean simple){
        this.simpleMode = simple;
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    @Override
    protected Integer doInBackground(Void... params){
        try
        {
            // Only the full printer gets the logo path and pay method; simple mode passes just the
            // copy flag.
            if(!simpleMode){
                ReceiptPrinter2 printer = new ReceiptPrinter2(device, sales, app);
                printer.setCopy(copy);
                printer.setLogoPath(logoPath);
                printer.setPayMethod(payMethod);
                printer.print();
            } else {
                BluetoothReceiptPrinter printer = new BluetoothReceiptPrinter(device, sales, app);
                printer.setCopy(copy);
                printer.print();
            }
            // 0 means no exception reached this method; any exception, including one from a
            // printer constructor, yields 1.
            return 0;
        }catch (Exception e){
            // The exception message may be null, so it is turned into a string before it is
            // logged.
            Log.e(PrintTask7.class.getName(), String.valueOf(e.getMessage()));
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer val){
        // Any non-zero result shows the same connection-loss toast, whatever the cause.
        if(val != 0){
            Toast.makeText(context, "Print failed " + "connection loss", Toast.LENGTH_LONG).show();
        }
    }
}
