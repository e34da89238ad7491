/*
 * Prints a held order's receipt once, in the compact layout of CompactHoldReceiptPrinter, on a
 * background thread. It returns 0 or 1 to onPostExecute, which shows a long toast on failure.
 * Unlike the delayed hold task, it schedules no follow-up after finishing.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

/**
 * Creates receipts and send to printers.
 *
 */
public class HoldPrintTask7 extends AsyncTask<Void, String, Integer> {
	
	private Context context;
	private BluetoothDevice device;
	private Hold hold;
	private iReapAssistant app;	
	
	public HoldPrintTask7(BluetoothDevice device, 							   
							   Context context,
							   Hold hold,
							   iReapAssistant app) {
		this.device = device;
		this.hold = hold;
		this.app = app;
		this.context = context;
	}	
	
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			CompactHoldReceiptPrinter printer = new CompactHoldReceiptPrinter(device, hold, app);
			printer.print();
			return 0;
		} catch (Exception e) {
			Log.e(HoldPrintTask7.class.getName(), String.valueOf(e.getMessage()));
			return 1;
		}		
	}  
	
	@Override
	protected void onPostExecute(Integer result) {
		// Every non-zero result gets the same connection-loss text, whatever the real cause was.
		if(result != 0) {
			Toast toast = Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG);
			toast.show();			
		}
    }
	
}
