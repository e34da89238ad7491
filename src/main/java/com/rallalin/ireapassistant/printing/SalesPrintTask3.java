/*
 * Prints a sale receipt to a Bluetooth device in the background. It uses ReceiptPrinter12 with the
 * copy flag, logo path and pay method unless compact is set; in that case SalesReceiptPrinter5
 * gets only the copy flag. Null sales prints nothing and still returns 0, while any exception is
 * logged and returns 1. Afterwards, on the main thread, a failure shows a toast. Either way,
 * SalesPrintRetry runs two seconds later and starts the next copy from this task's fields.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

public class SalesPrintTask3 extends AsyncTask<Void, String, Integer> {

	boolean copy = false;
	boolean compact = false;
	Sales sales;
	Context context;
	PayMethod payMethod;

	iReapAssistant app;

	BluetoothDevice device;
	
	private String logoPath;
	
	/**
	 * Copies left, counting this one; the default 1 means SalesPrintRetry starts nothing more.
	 */
	int retries = 1;

	public SalesPrintTask3(BluetoothDevice device, Context context, Sales sales, iReapAssistant app) {
		this.device = device;		
		this.sales = sales;
		this.app = app;
		this.context = context;		
		
		// The logo path is read once from the default shared preferences at construction; an unset
		// key gives an empty string.
		logoPath = PreferenceManager.getDefaultSharedPreferences(context).getString("pathLogo", "");
	}
	
	public void setCopy(boolean i) {
		copy = i;
	}
	
	public void setCompact(boolean i) {
		compact = i;
	}
	
	public void setPayMethod(PayMethod pay) {
		payMethod = pay;
	}
	
	public void setRetries(int i) {
		retries = i;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int ret = 0;
		try {			
			if (sales != null) {
				if (!compact) {
					ReceiptPrinter12 printer = new ReceiptPrinter12(device, sales, app);
					printer.setCopy(copy);
					printer.setLogoPath(logoPath);
					printer.setPayMethod(payMethod);
					printer.print();					
				} else {
					SalesReceiptPrinter5 printer = new SalesReceiptPrinter5(device, sales, app);
					printer.setCopy(copy);
					printer.printReceipt();
				}
			}
		} catch (Exception e) {
			Log.e(SalesPrintTask3.class.getName(), String.valueOf(e.getMessage()));
			ret = 1;
		}
		return ret;
	}
	
	@Override
    protected void onPostExecute(Integer result) {
		if (result != 0) {
			Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
		}

		new Handler().postDelayed(new SalesPrintRetry(this), 2000);		
	}		
}
