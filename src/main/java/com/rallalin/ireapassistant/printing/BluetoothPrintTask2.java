/*
 * Runs a hold print job off the UI thread: doInBackground builds a new HoldPrintJob from the
 * device, hold and app and calls printOrder on it. It repeats this retryCount times, sleeping one
 * second after each call. The first exception stops the loop and gives 1; otherwise the result is
 * 0. onPostExecute turns any nonzero result into a long toast.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

public class BluetoothPrintTask2 extends AsyncTask<Void, String, Integer> {
	 
	private iReapAssistant app;
	private BluetoothDevice device;
	private Context context;
	private Hold hold;
	/**
	 * The loop in doInBackground runs this many times, so with 1 the order prints once.
	 */
	private int retryCount = 1;
	 
	public BluetoothPrintTask2(BluetoothDevice device, Context context, Hold hold, iReapAssistant app){
	    this.device = device;
	    this.hold = hold;
	    this.app = app;
	    this.context = context;
	}
	
	protected Integer doInBackground(Void ... params){
		try{
			for(int i=0;i<retryCount;i++){
				(new HoldPrintJob(device,hold,app)).printOrder();
				Thread.sleep(1000);
			}
		}catch(Exception e){
			Log.e(BluetoothPrintTask2.class.getName(), String.valueOf(e.getMessage()), e);
			return 1;
		}
		return 0;
	}
	
	protected void onPostExecute(Integer result){
		if(result != 0){
			Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
		}
	}
	 
}
