/*
 * Prints a sales receipt in the background without a Bluetooth device argument, picking
 * ReceiptPrinter17 or ReceiptPrinter15 by the hold flag. Copy, hold and pay method are set through
 * the setters before execute and read once in doInBackground. Exceptions are logged and turn into
 * result 1. Unlike PrintHoldTask and PrintPaymentTask, this class defines no onPostExecute, so a
 * failure shows no toast.
 */
package com.rallalin.ireapassistant.printing;

import android.os.AsyncTask;
import android.util.Log;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

public class PrintSalesTask extends AsyncTask<Void, String, Integer>{

    private Sales sales;
    private iReapAssistant app;
    private boolean copy = false;
    private boolean hold = false;
    private PayMethod payMethod;

    public PrintSalesTask(Sales sales, iReapAssistant app){

        this.app = app;
        this.sales = sales;

    }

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

            // Only the non-hold path passes payMethod on; ReceiptPrinter15 receives just the copy
            // flag.
            if (!hold) {

                ReceiptPrinter17 printer = new ReceiptPrinter17(sales, app);
                printer.setCopy(copy);
                printer.setPayMethod(payMethod);
                printer.print();

            }
            else {

                ReceiptPrinter15 printer = new ReceiptPrinter15(sales, app);
                printer.setCopy(copy);
                printer.print();

            }

        } catch (Exception e) {

            Log.e(PrintSalesTask.class.getName(), String.valueOf(e.getMessage()));
            return 1;

        }

        return 0;
    }




}
