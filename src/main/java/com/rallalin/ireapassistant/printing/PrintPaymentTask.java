/*
 * Prints a sales receipt on a Bluetooth printer in the background, choosing one of two printer
 * classes by the hold flag. Callers construct the task, set copy, hold and pay method through the
 * setters, and then execute it. doInBackground reads those fields once on the worker thread. Any
 * exception is logged and becomes result 1, which onPostExecute turns into a long toast on the UI
 * thread.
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

public class PrintPaymentTask extends AsyncTask<Void, String, Integer>{

    private BluetoothDevice device;
    private iReapAssistant app;
    private Sales sales;
    private boolean copy = false;
    private boolean hold = false;
    private Context context;
    private PayMethod payMethod;

    public PrintPaymentTask(BluetoothDevice device, Context context, Sales sales, iReapAssistant app){

        this.device = device;
        this.sales = sales;
        this.app = app;
        this.context = context;

    }

    /**
     * The setters take effect only if called before execute, because doInBackground reads the
     * fields when it runs.
     */
    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    @Override
    protected Integer doInBackground(Void... unused) {

        try {

            // Without hold, ReceiptPrinter18 prints with the pay method. With hold,
            // BluetoothReceiptPrinter5 gets only the copy flag, so payMethod is not used on that
            // path.
            if (!hold) {

                ReceiptPrinter18 printer = new ReceiptPrinter18(device, sales, app);
                printer.setCopy(copy);
                printer.setPayMethod(payMethod);
                printer.print();

            }
            else {

                BluetoothReceiptPrinter5 printer = new BluetoothReceiptPrinter5(device, sales, app);
                printer.setCopy(copy);
                printer.print();

            }

        } catch (Exception e) {

            Log.e(PrintPaymentTask.class.getName(), String.valueOf(e.getMessage()));
            return 1;
        }

        return 0;

    }

    @Override
    protected void onPostExecute(Integer result) {

        if (result != 0){

            Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();

        }

    }



}
