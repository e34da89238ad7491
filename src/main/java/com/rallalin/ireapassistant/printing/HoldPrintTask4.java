/*
 * Prints a hold ticket over Bluetooth off the UI thread: doInBackground builds a HoldPrinter4 for
 * each copy and calls print, returning 0 on success or 1 if anything throws, and onPostExecute
 * turns a nonzero result into a long toast.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class HoldPrintTask4 extends AsyncTask<Void, String, Integer>{	
	private iReapAssistant app;
	private Context context;
	private Hold hold;
	private int copies = 1;
	private BluetoothDevice device;
	
	public HoldPrintTask4(BluetoothDevice aUsbDevice,Context context,Hold hold,iReapAssistant app) {
		this.device = aUsbDevice;
		this.hold = hold;
		this.app = app;
		this.context = context;
	}	
	
	@Override
	protected Integer doInBackground(Void... m) {
		try {
			for(int i=0;i<copies;i++){
				new HoldPrinter4(device, hold,app).print();
				// Pauses one second after every copy, the last one included, before the next print
				// or the end of the task.
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			Log.e(HoldPrintTask4.class.getName(), String.valueOf(e.getMessage()));
			return 1;
		}
		return 0;
	}	

	@Override
	protected void onPostExecute(Integer result) {
        if(result != 0) {            
            Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
        }
        
    }
	
}
