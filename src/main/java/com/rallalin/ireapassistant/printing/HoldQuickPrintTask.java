/*
 * Prints a hold through HoldLabelPrinter in the background, with no Bluetooth device passed in. It
 * returns 0 on success or 1 after logging any exception.
 */
package com.rallalin.ireapassistant.printing;

import android.os.AsyncTask;
import android.util.Log;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class HoldQuickPrintTask extends AsyncTask<Void, String, Integer> {

	private Hold hold;
	
	private iReapAssistant app;
	
	private int retries = 1;	

	public HoldQuickPrintTask(Hold hold, iReapAssistant app) {		
		this.app = app;
		this.hold = hold;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int ret = 0;
		
		try {
			HoldLabelPrinter printer = new HoldLabelPrinter(hold, app);
			// Construction and printing both sit inside the try, so a failure in either one yields
			// 1.
			printer.printHold();				
		
		} catch (Exception e) {
			Log.e(HoldQuickPrintTask.class.getName(), String.valueOf(e.getMessage()));
			ret = 1;
		}		
				
		return ret;
	}
	
}
