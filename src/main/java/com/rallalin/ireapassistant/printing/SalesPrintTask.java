/*
 * Prints a sales receipt off the main thread. When email mode is off, doInBackground uses
 * ReceiptPrinter3 with the copy flag, the logo path read from preferences and the payment method.
 * When email mode is on, it uses ReceiptPrinter with only the copy flag. onPostExecute shows a
 * toast if either one threw.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

public class SalesPrintTask extends AsyncTask<Void, String, Integer> {
    private iReapAssistant app;
    private Sales sales;
    private Context context;
    private String logoPath;
    private boolean copy = false;
    private PayMethod payMethod;
    private boolean emailMode = false;
    /**
     * Reads the "pathLogo" preference here, on the constructing thread, and defaults to an empty
     * string when it is unset.
     */
    public SalesPrintTask(Context context, Sales sales, iReapAssistant app)
    {
        this.sales = sales;
        this.app = app;
        this.context = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.logoPath = preferences.getString("pathLogo", "");
    }

    /**
     * These setters must be called before execute(), because doInBackground reads the fields when
     * it runs.
     */
    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setEmailMode(boolean flag) {
        this.emailMode = flag;
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            // A null sales object prints nothing but still returns 0, so no failure toast appears.
            if (sales != null) {
                if (!this.emailMode) {
                    ReceiptPrinter3 printer3 = new ReceiptPrinter3(context, sales, app);
                    printer3.setCopy(this.copy);
                    printer3.setLogoPath(this.logoPath);
                    printer3.setPayMethod(this.payMethod);
                    printer3.print();
                } else {
                    ReceiptPrinter printer = new ReceiptPrinter(context, sales, app);
                    printer.setCopy(this.copy);
                    printer.print();
                }
            }
            return 0;
        } catch (Exception e) {
            // Any exception from either printer maps to result 1, which onPostExecute turns into
            // the toast.
            Log.e(SalesPrintTask.class.getName(), String.valueOf(e.getMessage()), e);
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result != 0) {
            Toast.makeText(context, "Print failed connection loss",
                    Toast.LENGTH_LONG).show();

        }
    }
}
