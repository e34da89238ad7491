/*
 * Prints a sales receipt off the UI thread and chains any further copies. doInBackground uses
 * SalesReceiptPrinter8, which gets the logo path, pay method and user, or SalesReceiptPrinter7
 * when simple is set. onPostExecute reports a failure with a toast and, two seconds later, passes
 * this task to PrintRepeatTask, which starts a fresh task with copies reduced by one. With copies
 * set to 3, this gives three print runs in turn.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.model.User;

public class SalesPrintTask6 extends AsyncTask<Void, String, Integer> {
    
    /**
     * These fields are package-private so that PrintRepeatTask can copy them into the next task in
     * the chain.
     */
    boolean copy = false;  
    boolean simple = false;
    /**
     * Counts the receipts still to print, including this run; the chain stops once this reaches 1.
     */
    int copies = 1;
    private boolean repeatable = true;
    BluetoothDevice device;
    Sales sales;
    iReapAssistant app;
    Context context;
    PayMethod payMethod;
    private String logoPath;
    User user;

    public SalesPrintTask6(BluetoothDevice device, Context context,  Sales sales, iReapAssistant app){
        this.device = device;
        this.sales = sales;
        this.app = app;
        this.context = context;
        SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(context);
        // The logo path is read from default shared preferences at construction, so each task in
        // the chain reads it again.
        this.logoPath = pref.getString("pathLogo","");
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
    
    public void setCopies(int copies){
        this.copies = copies;
    }
    
    public void setUser(User user){
        this.user = user;
    }
    
    @Override
    protected Integer doInBackground(Void... voids){
        try{
            // When sales is null, nothing is printed but 0 is still returned, so no toast appears
            // and copies are still chained.
            if(sales!=null){
                if(!simple){
                    SalesReceiptPrinter8 printer = new SalesReceiptPrinter8(device, sales, app);
                    printer.setCopy(copy);
                    printer.setLogoPath(logoPath);
                    printer.setPayMethod(payMethod);
                    printer.setUser(user);
                    printer.print();
                }else{
                    SalesReceiptPrinter7 printer = new SalesReceiptPrinter7(device, sales, app);
                    printer.setCopy(copy);
                    printer.print();

                }
            }
            return 0;
        }catch(Exception ex){
            // Any exception gives result 1, which onPostExecute turns into a toast.
            Log.e(SalesPrintTask6.class.getName(), String.valueOf(ex.getMessage()));
            return 1;
        }
    }
    
    @Override
    protected void onPostExecute(Integer result){
        if(result!=0){
            Toast toast = Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG);
            toast.show();
        }
        // print the remaining copies after a short delay
        Handler handler = new Handler();
        // The next copy is scheduled whether or not this run failed. The Handler is created here
        // on the UI thread, and the 2000 ms delay separates consecutive print jobs.
        handler.postDelayed(new PrintRepeatTask(this), 2000);
    }
    
}
