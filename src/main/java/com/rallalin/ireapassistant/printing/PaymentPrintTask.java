/*
 * Runs a payment receipt print off the UI thread through AsyncTask. Callers set the copy, simple
 * and pay-method options before execute. doInBackground then uses ReceiptPrinter14, which also
 * gets the pay method, or PlainReceiptPrinter when simple is set. It maps success to 0 and any
 * exception to 1, and onPostExecute shows a toast for a nonzero result.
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

public class PaymentPrintTask extends AsyncTask<Void, String, Integer> {
    
    
    /**
     * These options are read in doInBackground, so the setters must be called before execute.
     */
    private boolean copy = false;  
    private boolean simple = false;
    private BluetoothDevice device;
    private Sales sales;
    private iReapAssistant app;
    private PayMethod payMethod;
    private Context context;

    public PaymentPrintTask(BluetoothDevice device, Context context, Sales sales, iReapAssistant app){
        this.device = device;
        this.sales = sales;
        this.app = app;
        this.context = context;
    }
    
    public void setCopy(boolean copy){
        this.copy = copy;
    }
    
    public void setSimple(boolean simple){
        this.simple = simple;
    }
    
    public void setPayMethod(PayMethod pay){
        this.payMethod = pay;
    }
    
    @Override
    protected Integer doInBackground(Void... voids){
        try{
            if(!simple){
                ReceiptPrinter14 printer = new ReceiptPrinter14(device, sales, app);
                printer.setCopy(copy);
                printer.setPayMethod(payMethod);
                printer.print();
            }else{
                PlainReceiptPrinter printer = new PlainReceiptPrinter(device, sales, app);
                printer.setCopy(copy);
                printer.print();
                
            }
            return 0;
        }catch(Exception ex){
            Log.e(PaymentPrintTask.class.getName(), String.valueOf(ex.getMessage()), ex);
            return 1;
        }
    }
    
    @Override
    protected void onPostExecute(Integer result){
        // This runs on the UI thread, which is why the toast is shown here rather than in
        // doInBackground.
        if(result!=0){
            Toast toast = Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
}
