/*
 * Runs an order print for a held order off the UI thread: doInBackground builds an OrderPrinter
 * for the device and hold, waits 2.5 seconds, then prints, returning 0 on success and 1 if
 * anything threw. onPostExecute then warns the user when the result is nonzero.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.util.Date;

public class PrintTask6 extends AsyncTask<Void,String, Integer> {
	private BluetoothDevice device;
	private Hold hold;
	private boolean flag = false;
	private iReapAssistant app;
	private Context context;
	public PrintTask6(BluetoothDevice device,Context context, Hold hold, iReapAssistant app) {
		this.device = device;
		this.hold=hold;
		this.app = app;
		this.context=context;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			OrderPrinter orderPrinter = new OrderPrinter(device, hold,app);
			Log.d("STEMLOG", "Dari Task"+new Date().toString());
			try{
				// The pause falls between building the OrderPrinter and printing; an interrupt
				// only cuts it short, and print() still runs.
				Thread.sleep(2500);
			}
			catch(Exception e) {
			}			orderPrinter.print();
			return 0;
		}
		catch (Exception e) {
			Log.e(PrintTask6.class.getName(), String.valueOf(e.getMessage()));
			return 1;
		}
	}



	@Override
	protected void onPostExecute(Integer result) {
		// A nonzero result is the 1 from the catch block, so a failed construction or print shows
		// this long toast on the UI thread.
		if(result!=0)
			Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
	}
}
