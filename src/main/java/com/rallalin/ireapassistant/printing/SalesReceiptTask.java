/*
 * Prints a sale receipt in the background with no Bluetooth device argument. ReceiptPrinter13 gets
 * the copy flag, the logo path (through setLabel) and the pay method unless compact is set;
 * otherwise ReceiptPrinter11 gets only the copy flag. Null sales is skipped and returns 0, and any
 * exception is logged with its stack trace and returns 1. This class overrides no post-execute
 * step, so there is no toast or repeat print.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

public class SalesReceiptTask extends AsyncTask<Void, String, Integer> {

	private iReapAssistant app;
	private Sales sales;

	private PayMethod payMethod;
		
	private boolean copy = false;
	private boolean compact = false;

	private String logoPath;
	
	private Context context;
	
	public SalesReceiptTask(Sales sales, iReapAssistant app, Context context) {
		this.app = app;
		this.sales = sales;
		this.context = context;
		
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

	@Override
	protected Integer doInBackground(Void... arg0) {
		int ret = 0;
		try {
			if (sales != null) {
				if (!compact) {
					ReceiptPrinter13 printer = new ReceiptPrinter13(sales, app);
					printer.setCopy(copy);
					printer.setLabel(logoPath);
					printer.setPayMethod(payMethod);
					printer.printReceipt();
					
				} else {
					ReceiptPrinter11 printer = new ReceiptPrinter11(sales, app);
					printer.setCopy(copy);
					printer.print();					
				}
			}			
		} catch (Exception e) {
			Log.e(SalesReceiptTask.class.getName(), String.valueOf(e.getMessage()), e);
			ret = 1;
		}				
		return ret;
	}	
}
