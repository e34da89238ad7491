/*
 * Prints a held order's receipt through HoldReceiptPrinter4 on a background thread, then on the UI
 * thread warns with a toast if printing threw. Whether it failed or not, it then schedules a
 * RepeatPrintRunnable2 holding this task to run two seconds later, so each run leads to a delayed
 * follow-up step. The copies value is kept on the task for setCopies callers.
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

/**
 * Creates receipts and send to printers.
 *
 */
public class HoldPrintDelayTask extends AsyncTask<Void, String, Integer> {
	
	Context context;
	BluetoothDevice device;
	Hold hold;
	iReapAssistant app;	
	int copies = 1;
	
	public HoldPrintDelayTask(BluetoothDevice device, 							   
							   Context context,
							   Hold hold,
							   iReapAssistant app) {
		this.device = device;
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
			HoldReceiptPrinter4 printer = new HoldReceiptPrinter4(device, hold, app);
			printer.print();
			return 0;
		} catch (Exception e) {
			Log.e(HoldPrintDelayTask.class.getName(), String.valueOf(e.getMessage()), e);
			return 1;
		}		
	}  
	
	@Override
	protected void onPostExecute(Integer result) {
		
		if(result != 0) {
			Toast toast = Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG);
			toast.show();			
		}
		// The follow-up is posted even after a failure; the Handler binds to the thread running
		// onPostExecute, so the runnable fires on the UI thread after 2000 ms.
		new Handler().postDelayed(new RepeatPrintRunnable2(this), 2000);
    }
	
}
