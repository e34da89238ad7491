/*
 * Runs one receipt print for a Sales on an AsyncTask background thread and chains further copies.
 * The constructor reads the logo path from the default preferences, and the setters must be called
 * before execute(). doInBackground picks the printer class by the plain flag. onPostExecute shows
 * a toast on failure and, 2 seconds later, lets PrintRetryTask start the next copy.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

public class PrintTask5 extends AsyncTask<Void, String, Integer>{
		
	final BluetoothDevice device;	
	final Context context;
	final Sales sales;
	final iReapAssistant app;		
	
	private final String logoPath;
	boolean copy = false;
	boolean plain = false;
	PayMethod payMethod;
	/**
	 * Copies still to print, counting this one. While it is above 1, PrintRetryTask starts a new
	 * task with one fewer.
	 */
	int copies = 1;
	
	
	public PrintTask5(BluetoothDevice device, Context context, Sales sales, iReapAssistant app) {
		this.device = device;			
		this.sales = sales;
		this.app = app;
		this.context = context;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An unset preference gives an empty path.
		this.logoPath = prefs.getString("pathLogo", "");		
	}
	
	
	public void setCopy(boolean copy) {
		this.copy = copy;
	}
	
	public void setPlain(boolean plain) {
		this.plain = plain;
	}
	
	public void setPayMethod(PayMethod payMethod) {
		this.payMethod = payMethod;
	}
	
	
	public void setCopies(int copies) {
		this.copies = copies;
	}
	
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {

  		// A null sales prints nothing and still returns 0, so no failure toast appears.
  		if(sales != null) {  			
  			if(!plain) {
  				SalesReceiptPrinter4 salesPrinter = new SalesReceiptPrinter4(device, sales, app);  		  							
  				salesPrinter.setCopy(this.copy);
  				salesPrinter.setLogoPath(logoPath);
  				salesPrinter.setPayMethod(payMethod);
  				salesPrinter.print();
  			}else {
  				
  				HoldReceiptPrinter2 plainPrinter = new HoldReceiptPrinter2(device, sales, app);
  				plainPrinter.setCopy(this.copy);
  				plainPrinter.print();
  			}  			
  		}
  		
			return 0;
		}catch(Exception ex) {
			Log.e(PrintTask5.class.getName(), String.valueOf(ex.getMessage()));
			return 1;
		}		
	}
		
	@Override
	protected void onPostExecute(Integer r) {
		if(r != 0) {
			Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
		}
		
		Handler handler = new Handler();
		// Posted whether or not printing failed, so the remaining copies are still attempted after
		// a failure.
		handler.postDelayed(new PrintRetryTask(this), 2000);
	}
	
}
