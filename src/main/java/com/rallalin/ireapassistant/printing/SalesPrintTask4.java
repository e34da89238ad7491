/*
 * Prints a sales receipt in the background and shows a toast on failure. The compact flag picks
 * the printer. BluetoothReceiptPrinter4 gets the copy flag, logo path and payment method, while
 * ReceiptPrinter10 gets only the copy flag. The setters must be called before the task executes,
 * since doInBackground reads these fields when it runs.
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

public class SalesPrintTask4 extends AsyncTask<Void, String, Integer> {
	
	private BluetoothDevice device;
	private iReapAssistant app;
	private Sales sales;
	private PayMethod payMethod;
	private boolean copy = false;
	private boolean compact = false;
	private Context context;
	private String logoPath;
	
	public SalesPrintTask4 (BluetoothDevice device, Context context, Sales sales, iReapAssistant app) {
		this.device = device;
		this.sales = sales;
		this.app = app;
		this.context = context;
		// Read from the default shared preferences under "pathLogo" once, when the task is built,
		// so a later change to the preference does not reach this task.
		logoPath = PreferenceManager.getDefaultSharedPreferences(context).getString("pathLogo","");
	}
	
	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setPayMethod(PayMethod payMethod) {
		// This may stay null; it is passed to the full printer as is.
		this.payMethod = payMethod;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			if (!compact) {
				BluetoothReceiptPrinter4 receiptPrinter = new BluetoothReceiptPrinter4(device, sales, app);
				receiptPrinter.setCopy(copy);
				receiptPrinter.setLogoPath(logoPath);
                receiptPrinter.setPayMethod(payMethod);
				receiptPrinter.print();
			} else {
				ReceiptPrinter10 receiptPrinter = new ReceiptPrinter10(device, sales, app);
				receiptPrinter.setCopy(copy);
				receiptPrinter.print();
			}
		} catch (Exception e) {
			Log.e( SalesPrintTask4.class.getName(), String.valueOf(e.getMessage()) );
			// Any exception maps to 1, which onPostExecute reports with a toast on the UI thread.
			return 1;
		}
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result != 0) {
			Toast.makeText(context, "Print failed connection loss", Toast.LENGTH_LONG).show();
		}
	}

}
