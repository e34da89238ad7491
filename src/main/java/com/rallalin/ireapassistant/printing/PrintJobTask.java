/*
 * Prints one sale on a Bluetooth device from an AsyncTask. doInBackground builds either
 * SalesReceiptPrinter3 or, when the alternate-printer flag is set, BluetoothReceiptPrinter3,
 * copies the chosen options into it and calls print, returning 0 or 1. onPostExecute then runs on
 * the UI thread and shows a toast for a nonzero result. The setters must be called before execute,
 * because the worker only reads the fields once it starts.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

public class PrintJobTask extends AsyncTask<Void, String, Integer> {

	private BluetoothDevice device;
	private Sales sales;
	private iReapAssistant app;
	private Context context;
	private boolean copy = false;
	private String logoPath;
	private PayMethod payMethod;
	private boolean alternatePrinter = false;
	
	public PrintJobTask(BluetoothDevice device, Context context, Sales sales, iReapAssistant app) {
		this.device = device;
		this.sales = sales;
		this.app = app;
		this.context = context;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The logo path is read once here, so a path changed later in preferences does not reach a
		// task already built.
		logoPath = sharedPreferences.getString("pathLogo", "");
	}
	
	public void setCopy(boolean copy) {
		this.copy = copy;
	}
	
	public void setAlternatePrinter(boolean alternatePrinter) {
		this.alternatePrinter = alternatePrinter;
	}
	
	public void setPayMethod(PayMethod payMethod) {
		this.payMethod = payMethod;
	}
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		int ret = 0;
		try {
			// Only the default printer gets the logo path and pay method; the alternate one
			// receives just the copy flag.
			if (!alternatePrinter) {
				SalesReceiptPrinter3 printer = new SalesReceiptPrinter3(device, sales, app);
		    	printer.setCopy(copy);
		    	printer.setLogoPath(logoPath);
		    	printer.setPayMethod(payMethod);
		    	printer.print();				
			} else {
				BluetoothReceiptPrinter3 printer = new BluetoothReceiptPrinter3(device, sales, app);
		    	printer.setCopy(copy);
		    	printer.print();
			}
		} catch (Exception ex) {
			// Any exception from building or printing becomes result 1, which onPostExecute turns
			// into the failure toast.
			ret = 1;
			// Log.e rejects a null message, so the message is passed through String.valueOf
			// first.
			Log.e(PrintJobTask.class.getName(), String.valueOf(ex.getMessage()));
		}
		return ret;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result != 0) {
			Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
		}
	}
}
