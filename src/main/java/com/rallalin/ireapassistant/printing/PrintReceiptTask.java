/*
 * Runs receipt printing off the UI thread as an AsyncTask. doInBackground builds either the full
 * or the simple printer depending on setSimple, applies the copy flag (and the pay method for the
 * full one), waits 2.5 seconds and then prints. The setters must be called before the task is
 * executed, since doInBackground reads the fields. A result of 0 means no exception escaped, and 1
 * makes onPostExecute show a failure toast.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

public class PrintReceiptTask extends AsyncTask<Void, String, Integer> {

    private BluetoothDevice device;
    private Context context;
    private Sales sales;
    private iReapAssistant app;
    private boolean copy = false;
    private PayMethod payMethod;
    private boolean simple = false;

    public PrintReceiptTask(BluetoothDevice device, Context context, Sales sales, iReapAssistant app) {
        this.device = device;
        this.sales = sales;
        this.app = app;
        this.context = context;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setSimple(boolean simple) {
        this.simple = simple;
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            // simple defaults to false, so the full printer is used unless setSimple(true) was
            // called; the simple path never receives payMethod.
            if (simple == false) {
                SalesReceiptPrinter9 printer = new SalesReceiptPrinter9(device, sales, app);
                printer.setCopy(copy);
                printer.setPayMethod(payMethod);
                try {
                    // An interrupted or failed sleep is ignored and printing goes ahead anyway.
                    Thread.sleep(2500);
                } catch (Exception ex) {}
                printer.print();
            }
            else {
                ThermalSalesReceiptPrinter printer = new ThermalSalesReceiptPrinter(device, sales, app);
                printer.setCopy(copy);
                try {
                    Thread.sleep(2500);
                } catch (Exception ex) {}
                printer.print();
            }
            return 0;
        } catch (Exception ex) {
            Log.e(PrintReceiptTask.class.getName(), String.valueOf(ex.getMessage()));
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // This method runs on the UI thread, so showing a Toast here is allowed; a result of 0
        // shows nothing.
        if (result != 0) {
            Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
        }
    }
}
