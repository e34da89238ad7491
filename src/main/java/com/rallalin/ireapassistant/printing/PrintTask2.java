/*
 * Prints a sales receipt off the UI thread and reports failure with a toast. doInBackground picks
 * one of two printer classes by the alternate flag and passes on the options set beforehand, so
 * setCopy, setAlternate and setPayMethod must be called before execute. It returns 0 when the
 * print call completes and 1 when it throws.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

public class PrintTask2 extends AsyncTask<Void, String, Integer> {
	private iReapAssistant app;
	private BluetoothDevice device;
	private Context context;
	private String logoPath;
	private Sales sales;
	private boolean copy = false;
	private PayMethod payMethod;
	private boolean alternate = false;
	
	public PrintTask2(BluetoothDevice device, Context context, Sales sales, iReapAssistant app ) {
		this.device = device;
		this.sales = sales;
		this.app = app;
		this.context = context;

		// The logo path is read from the default shared preferences under "pathLogo", falling back
		// to an empty string, and is handed only to SalesReceiptPrinter2.
		logoPath = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pathLogo", "");
	}	
	
	public void setCopy(boolean copy) {
		this.copy = copy;
	}
	
	public void setAlternate(boolean alternate) {
		this.alternate = alternate;
	}
	
	public void setPayMethod(PayMethod payMethod) {
		this.payMethod = payMethod;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			if (!alternate) {
				SalesReceiptPrinter2 printer = new SalesReceiptPrinter2(device, sales, app);	
				printer.setCopy(copy);
				printer.setLogoPath(logoPath);
				printer.setPayMethod(payMethod);
				printer.printReceipt();
			} else {
				// The alternate printer receives only the copy flag; neither the pay method nor
				// the logo path is passed to it.
				ReceiptPrinter5 printer = new ReceiptPrinter5(device, sales, app);	
				printer.setCopy(copy);
				printer.print();
			}
			return 0;
		} catch (Exception e) {
			Log.e(PrintTask2.class.getName(), String.valueOf(e.getMessage()));
		}
		return 1;
	}	
	
	@Override
	protected void onPostExecute(Integer resultCode) {
		// Runs on the UI thread, where the toast can be shown; a result of 0 shows nothing.
		if(resultCode!=0) {
			Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
		}
	}

}
