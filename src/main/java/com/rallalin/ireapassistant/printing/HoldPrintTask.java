/*
 * Prints a held order in the background through HoldPrinter.printOrder and chains repeat prints.
 * After each run, onPostExecute shows a toast on failure and posts HoldPrintRetry two seconds
 * later. HoldPrintRetry starts a new task with repeatCount reduced by one while completedCount is
 * below repeatCount.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class HoldPrintTask extends AsyncTask<Void, String, Integer> {
    Hold hold;
    iReapAssistant app;
    Context context;
    int repeatCount = 1;
    /**
     * Each task prints once, so this is 0 or 1. With repeatCount 2 and two successes, the chain
     * prints twice; a failed run leaves it at 0, so another task follows while repeatCount is
     * above zero.
     */
    int completedCount = 0;
    public HoldPrintTask(Context context, Hold hold, iReapAssistant app)
    {
        this.hold = hold;
        this.app = app;
        this.context = context;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            new HoldPrinter(context, hold, app).printOrder();
            this.completedCount += 1;
            return 0;
        } catch (Exception e) {
            Log.e(HoldPrintTask.class.getName(), String.valueOf(e.getMessage()), e);
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result != 0) {
            Toast.makeText(context, "Print failed connection loss",
                    Toast.LENGTH_LONG).show();
        }
        Handler handler = new Handler();
        handler.postDelayed(new HoldPrintRetry(this), 2000);
    }
}
