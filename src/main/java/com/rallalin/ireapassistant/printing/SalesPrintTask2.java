/*
 * Prints a sales receipt over Bluetooth on a background thread. The constructor stores the device,
 * sale and app and reads the saved logo path. The setters configure copy, simple mode and payment
 * method, and they must be called before execute, because doInBackground reads these fields.
 * Simple mode uses ReceiptPrinter8 with only the copy flag; otherwise ReceiptPrinter9 also
 * receives the logo path and the pay method.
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

public class SalesPrintTask2 extends AsyncTask<Void, String, Integer> {

    private boolean copy = false;
    private boolean simpleReceipt = false;

    private BluetoothDevice device;
    private Sales sales;
    private iReapAssistant app;
    private Context context;
    private String logoPath;
    private PayMethod payMethod;


    public SalesPrintTask2(BluetoothDevice device, Context context, Sales sales, iReapAssistant app){
        this.device = device;
        this.sales = sales;
        this.app = app;
        this.context = context;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // The logo path is read from the default shared preferences under "pathLogo" and falls
        // back to the empty string.
        this.logoPath = pref.getString("pathLogo", "");
    }

    public void setCopy(boolean copy){
        this.copy = copy;
    }

    public void setSimpleReceipt(boolean simpleReceipt) {
        this.simpleReceipt = simpleReceipt;
    }

    public void setPayMethod(PayMethod payMethod){
        this.payMethod = payMethod;
    }

    @Override
    protected Integer doInBackground(Void... voids) {

        try{
            if(!simpleReceipt) {
                ReceiptPrinter9 printer = new ReceiptPrinter9(device, sales, app);
                printer.setCopy(copy);
                printer.setLogoPath(logoPath);
                printer.setPayMethod(payMethod);
                printer.print();
            }else{
                ReceiptPrinter8 printer = new ReceiptPrinter8(device, sales, app);
                printer.setCopy(copy);
                printer.print();
            }
            // 0 means success; any exception is logged and mapped to 1, which onPostExecute turns
            // into a long toast on the UI thread.
            return 0;
        }catch (Exception ex){
           Log.e(SalesPrintTask2.class.getName(), String.valueOf(ex.getMessage()));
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
