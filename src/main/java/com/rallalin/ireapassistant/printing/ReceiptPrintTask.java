/*
 * Prints a sales receipt on a background thread, choosing one of two printer classes, and shows a
 * toast on the main thread if printing threw. The caller sets the copy flag, order mode and pay
 * method through the setters before executing the task, because doInBackground reads them once
 * when it runs.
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

public class ReceiptPrintTask extends AsyncTask<Void, String, Integer>{

    private BluetoothDevice device;
    private iReapAssistant app;
    private Sales sales;
    private Context context;
    private PayMethod payMethod;

    /**
     * Both flags default to false, giving an original receipt printed by ReceiptPrinter4.
     */
    private boolean copy = false;
    private boolean orderMode = false;


    public ReceiptPrintTask(BluetoothDevice device, Context context, Sales sales, iReapAssistant app){
        this.device = device;
        this.sales = sales;
        this.app = app;
        this.context = context;
    }

    public void setCopy(boolean copy){
        this.copy = copy;
    }

    public void setOrderMode(boolean orderMode){
        this.orderMode = orderMode;
    }

    public void setPayMethod(PayMethod payMethod){
        this.payMethod = payMethod;
    }

    @Override
    protected Integer doInBackground(Void... voids) {

        try{

            // Only this branch passes the pay method on; the order-mode printer receives just the
            // copy flag.
            if(!orderMode){
                ReceiptPrinter4 printer = new ReceiptPrinter4(device, sales, app);
                printer.setCopy(copy);
                printer.setPayMethod(payMethod);
                printer.print();
            }else{
                BluetoothReceiptPrinter2 printer = new BluetoothReceiptPrinter2(device, sales, app);
                printer.setCopy(copy);
                printer.print();
            }



        }catch (Exception e){
            Log.e(ReceiptPrintTask.class.getName(), String.valueOf(e.getMessage()));
            // 1 tells onPostExecute that printing failed; exceptions caught inside the printer
            // classes themselves never reach this catch.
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
