/*
 * Prints a held order in the background with HoldTextPrinter and shows a toast on failure. Two
 * seconds later it hands itself to RepeatPrintRunnable, which starts another task with copies
 * reduced by one. Each task prints at most once, so printedCount is 0 or 1: with copies 3 the
 * chain prints three times, stopping at the check 1 < 1.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class RepeatPrintTask extends AsyncTask<Void, String, Integer> {
	Hold hold;
	Context context;
	iReapAssistant app;
	int copies = 1;
	int printedCount = 0;
	
	public RepeatPrintTask(Context context, Hold hold, iReapAssistant app) {
		this.hold = hold;
		this.app = app;
		this.context = context;
	}	
	
	public void setCopies(int copies) {
		this.copies = copies;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			HoldTextPrinter printer = new HoldTextPrinter(context, hold, app);
			printer.printHoldOrder();
			printedCount++;
			return 0;
		} catch (Exception e) {
			Log.e(RepeatPrintTask.class.getName(), String.valueOf(e.getMessage()), e);
		}
		return 1;
	}	
	
	@Override
	protected void onPostExecute(Integer resultCode) {
		if(resultCode!=0) {
			Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
		}
		
		//repeat the printing if necessary
		new Handler().postDelayed(new RepeatPrintRunnable(this), 2000);
	}

}
