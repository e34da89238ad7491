/*
 * Prints a sales receipt on a background thread through printer classes that are given only the
 * context, sales and app, choosing ReceiptPrinter6 by default or ReceiptTextPrinter in text mode.
 * The copy flag, text mode and payment method must be set before the task starts. The logo path is
 * read once, in the constructor. onPostExecute shows a long toast when doInBackground returns
 * nonzero.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

public class ReceiptPrintTask2 extends AsyncTask<Void, String, Integer>
{
	private iReapAssistant app;
	private Context context;
	private Sales sales;
	private boolean copy;
	private boolean textMode;
	private String logoPath;
	private PayMethod payMethod;

	public ReceiptPrintTask2 (Context context, Sales sales, iReapAssistant app)
	{
		this.copy = false;
		this.textMode = false;
		this.sales = sales;
		this.app = app;
		
		this.context = context;
		
		// The logo path comes from the "pathLogo" entry of the default shared preferences and is
		// an empty string when none is stored. A later change to the preference does not reach
		// this task.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences (this.context);
		this.logoPath = pref.getString ("pathLogo", "");		
	}

	//================================================================================
	// Properties
	//================================================================================
	public void setCopy (boolean value) { this.copy = value; }
	
	public void setTextMode (boolean value) { this.textMode = value; }
	
	public void setPayMethod (PayMethod value) { this.payMethod = value; }
	
	//================================================================================
	// AsyncTask
	//================================================================================
	@Override
	protected Integer doInBackground (Void... value)
	{
		try
		{
			// A null sales object prints nothing and still returns 0, so no toast appears.
			if (this.sales != null)
			{
				if (!this.textMode)
				{
					ReceiptPrinter6 printer = new ReceiptPrinter6 (this.context, this.sales, this.app);
					printer.setCopy (this.copy);
					printer.setLogoPath (this.logoPath);
					printer.setPayMethod (this.payMethod);
					printer.print (); 					
				}
				else
				{
					// ReceiptTextPrinter.print catches its own exceptions, so a text-mode failure
					// does not reach the catch below and the task still returns 0.
					ReceiptTextPrinter printer = new ReceiptTextPrinter (this.context, this.sales, app);
					printer.setCopy (this.copy);
					printer.print (); 					
				}
			}
		}
		catch (Exception err)
		{
    		Log.e (ReceiptPrintTask2.class.getName (), String.valueOf (err.getMessage ()));
    		
    		return 1;
		}
		
		return 0;
	}

	@Override
	protected void onPostExecute (Integer result)
	{
		if (result != 0)
		{
		   	Toast.makeText (this.context, "Print failed connection loss", Toast.LENGTH_LONG).show ();
		}
	}
}
