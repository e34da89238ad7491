/*
 * Prints a sale's receipt on a background thread, choosing between two layouts. Unless skipPayment
 * is set, it uses PaymentReceiptPrinter with the copy flag and pay method. Otherwise it uses
 * SalesReceiptPrinter6, which gets only the copy flag. Either path waits 2.5 seconds before
 * printing. The result code 0 or 1 goes to onPostExecute, which shows a toast on failure. The
 * setters must be called before execute(), because doInBackground reads these fields.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

import java.util.Date;

/**
 * Creates receipts and send to printers.
 *
 */
public class SalesPrintTask5 extends AsyncTask<Void, String, Integer> {
	
	private Context context;
	private BluetoothDevice device;
	private Sales sales;
	private iReapAssistant app;	
	private boolean copy;
	private boolean skipPayment;	
	private PayMethod payMethod;

	public SalesPrintTask5(BluetoothDevice device,
						   Context context,
						   Sales sales,							   
						   iReapAssistant app) {
		this.copy = false;
		// Defaults give a first, non-copy receipt that includes payment details.
		this.skipPayment = false;
		this.device = device;
		this.sales = sales;
		this.app = app;
		this.context = context;
	}		
	
	public void setCopy(boolean copy) {
		this.copy = copy;
	}
	
	public void setSkipPayment(boolean skipPayment) {
		this.skipPayment = skipPayment;
	}
	
	public void setPayMethod(PayMethod payMethod) {
		this.payMethod = payMethod;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// By default (skipPayment false) the payment layout is printed; setting skipPayment
			// switches to the plain sales layout.
			if(!skipPayment) {				
				PaymentReceiptPrinter printer = new PaymentReceiptPrinter(device, sales, app);
				Log.d("STEMLOG", "Dari Task" + new Date().toString());
				printer.setCopy(copy);
				printer.setPayMethod(payMethod);
				try {
					// A 2500 ms pause runs before every print, and an interruption during it is
					// ignored so printing still goes ahead.
					Thread.sleep(2500);
				} catch (Exception e) {
					
				}
	            printer.print();
			} else {				
				// The pay method set on the task is not passed to this printer, only the copy
				// flag.
				SalesReceiptPrinter6 printer = new SalesReceiptPrinter6(device, sales, app);
	            Log.d("STEMLOG", "Dari Task" + new Date().toString());
	            printer.setCopy(copy);
				try {
					Thread.sleep(2500);
				} catch (Exception e) {
					
				}
	            printer.print();
			}
			return 0;
		} catch (Exception e) {
			// Only the message is logged; any exception, including one from the printer
			// constructor, yields 1.
			Log.e(SalesPrintTask5.class.getName(), String.valueOf(e.getMessage()));
			return 1;
		}		
	}   	
	
	@Override
	protected void onPostExecute(Integer result) {
		if(result != 0) {
			Toast toast = Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG);
			toast.show();			
		}
    }
	
}
