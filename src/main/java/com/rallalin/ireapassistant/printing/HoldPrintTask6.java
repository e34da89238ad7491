/*
 * Prints a hold in the background through HoldPrinter4 and shows a toast when that fails.
 * doInBackground builds a new printer for each attempt, prints, and waits one second. Any
 * exception stops the loop and yields 1, which onPostExecute turns into a toast on the UI thread.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class HoldPrintTask6 extends AsyncTask<Void, String, Integer> {
	
	private BluetoothDevice device;
	private iReapAssistant app;
	private Hold hold;
	private Context context;
	
	/**
	 * With a value of 1, the loop prints exactly once.
	 */
	private int attempts = 1;
	
	public HoldPrintTask6 (BluetoothDevice device, Context context, Hold hold, iReapAssistant app) {
		this.device = device;
		this.hold = hold;
		this.app = app;
		this.context = context;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			for (int i=0; i<attempts; i++) {
				HoldPrinter4 holdPrinter = new HoldPrinter4(device, hold, app);
				holdPrinter.print();
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			Log.e( HoldPrintTask6.class.getName(), String.valueOf(e.getMessage()) );
			return 1;
		}
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only a nonzero result, which comes from a caught exception, shows the failure toast.
		if (result != 0) {
			Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
		}
	}

}
