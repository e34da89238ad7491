/*
 * AsyncTask that prints a held order by calling HoldTextPrinter2.printHoldOrder on a background
 * thread, returning 0 on success or 1 when printing throws.
 */
package com.rallalin.ireapassistant.printing;

import android.os.AsyncTask;
import android.util.Log;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class HoldBackgroundTask extends AsyncTask<Void, String, Integer> {

    private iReapAssistant app;
    private Hold hold;

    public HoldBackgroundTask(Hold hold, iReapAssistant app) {
        this.app = app;
        this.hold = hold;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer ret = 0;
        try {

            new HoldTextPrinter2(this.hold, this.app).printHoldOrder();

        } catch (Exception e) {
            // e.getMessage() may be null, so it is passed through String.valueOf for Log.e.
            Log.e(HoldBackgroundTask.class.getName(), String.valueOf(e.getMessage()), e);
            // Any exception is logged with its stack trace and becomes the result 1 instead of
            // reaching the caller.
            ret = 1;
        }
        return ret;
    }
}
