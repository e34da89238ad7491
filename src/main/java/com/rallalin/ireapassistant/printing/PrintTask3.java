/*
 * Prints one Hold on a Bluetooth device off the UI thread through HoldPrinter2, once per attempt
 * with a one-second pause after each. A failure ends the run with a long toast once the background
 * work is done.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class PrintTask3 extends AsyncTask<Void, String, Integer>{
	private int attempts=1;
	private iReapAssistant app;
	private BluetoothDevice device;
	private Context context;
	private Hold hold;
	public PrintTask3(BluetoothDevice device, Context context, Hold hold,iReapAssistant app){
		this.device = device;
		this.hold = hold;
		this.app = app;
		this.context = context;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try{
			// attempts starts at 1, so this prints once and then sleeps 1000 ms. Any exception,
			// including an interrupted sleep, leaves the loop at once and makes the result 1.
			for(int i=0;i<this.attempts;i++){
				new HoldPrinter2(device, hold, app).print();
				Thread.sleep(1000L);
			}
		}catch(Exception e){
			Log.e(PrintTask3.class.getName(),String.valueOf(e.getMessage()));
			return 1;
		}
		return 0;
	}
	@Override
	protected void onPostExecute(Integer response) {
		// 0 means every print returned normally. onPostExecute runs on the UI thread, so the Toast
		// can use context here.
		if(response!=0){
			Toast.makeText(this.context, "Print failed connection loss", Toast.LENGTH_LONG).show();
		}
	}

}
