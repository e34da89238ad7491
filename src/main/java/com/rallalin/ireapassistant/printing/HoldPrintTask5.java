/*
 * Prints one hold receipt through HoldReceiptPrinter3 off the main thread, returning 0 on success
 * and 1 after logging any exception. Back on the main thread it shows a toast if the print failed.
 * Whether or not it failed, it posts HoldPrintRetry2 two seconds later. That runnable reads this
 * task's retries, device, context, hold and app to start the next copy.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class HoldPrintTask5 extends AsyncTask<Void, String, Integer> {

	Hold hold;
	
	Context context;
	
	iReapAssistant app;

	BluetoothDevice device;				
	
	/**
	 * Copies left, counting this one; the default 1 means HoldPrintRetry2 starts no further task.
	 */
	int retries = 1;

	public HoldPrintTask5(BluetoothDevice device, Context context, Hold hold,	iReapAssistant app) {
		this.device = device;		
		this.hold = hold;
		this.app = app;
		this.context = context;
	}

	public void setRetries(int i) {
		retries = i;
	}	
	
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		int ret = 0;
		try {
			HoldReceiptPrinter3 printer = new HoldReceiptPrinter3(device, hold, app);
			printer.printReceipt();
		} catch (Exception e) {
			Log.e(HoldPrintTask5.class.getName(), String.valueOf(e.getMessage()));
			ret = 1;
		}		
		return ret;
	}
	
	@Override
    protected void onPostExecute(Integer result) {
		if (result != 0) {
			Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
		}

		new Handler().postDelayed(new HoldPrintRetry2(this), 2000);		
	}			
}
