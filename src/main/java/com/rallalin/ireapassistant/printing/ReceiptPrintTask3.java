/*
 * Picks and runs a receipt printer in the background. When holdReceipt is false, it configures a
 * BluetoothReceiptPrinter4 with the copy flag, logo path and pay method; otherwise it uses a
 * ReceiptPrinter10 with the copy flag only. Call the setters before execute, because
 * doInBackground reads these fields. A thrown exception returns 1, which onPostExecute shows as a
 * long toast on the UI thread.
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

public class ReceiptPrintTask3 extends AsyncTask<Void, String, Integer>{	
	private iReapAssistant app;
	private Context context;
	private Sales sales;
	private boolean copy = false; 
	private boolean holdReceipt = false;
	private PayMethod payMethod;
	private BluetoothDevice device;
	private String logoPath;
	
	public ReceiptPrintTask3(BluetoothDevice aUsbDevice,Context context,Sales sales,iReapAssistant app) {
		this.device = aUsbDevice;
		this.sales = sales;
		this.app = app;
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The logo path is read once at construction from the default shared preferences under
		// "pathLogo", falling back to an empty string when unset.
		logoPath = prefs.getString("pathLogo", "");
	}	
	
	public void setCopy(boolean copy){
		this.copy = copy;
	}
	
	public void setHoldReceipt(boolean holdReceipt){
		this.holdReceipt = holdReceipt;
	}
	
	public void setPayMethod(PayMethod payMethod){
		this.payMethod = payMethod;
	}
	
	
	@Override
	protected Integer doInBackground(Void... m) {
		try {
			if(holdReceipt == false){
				BluetoothReceiptPrinter4 printer = new BluetoothReceiptPrinter4(device, sales,app);
				printer.setCopy(this.copy);
				printer.setLogoPath(logoPath);
				printer.setPayMethod(payMethod);
				printer.print();	
			}
			else{
				ReceiptPrinter10 printer = new ReceiptPrinter10(device, sales,app);
				printer.setCopy(this.copy);
				printer.print();
			}
		} catch (Exception e) {
			Log.e(ReceiptPrintTask3.class.getName(), String.valueOf(e.getMessage()), e);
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
