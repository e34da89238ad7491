/*
 * Prints a sales receipt to the configured Bluetooth printer on a background thread. The caller
 * sets the copy flag, text mode and payment method through the setters before starting the task,
 * because doInBackground reads those fields only when it runs. After matching a bonded device, it
 * opens a PrinterSession and hands it to ReceiptPrinter7, or to SalesReceiptPrinter in text mode.
 * The result is 0 after printing returns and 1 otherwise. onPostExecute shows a short toast for
 * any nonzero result.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.star.PrinterSession;

import java.util.Set;

public class BluetoothReceiptTask extends AsyncTask<Void, String, Integer>
{
	private iReapAssistant app;

	private Context context;
	private Sales sales;
	private boolean copy;
	private boolean textMode;
	/**
	 * Stays null unless setPayMethod is called, and only ReceiptPrinter7 receives it.
	 */
	private PayMethod payMethod;
	
	public BluetoothReceiptTask (iReapAssistant app, Context context, Sales sales)
	{
		this.copy = false;
		this.textMode = false;

		this.app = app;
		this.sales = sales;
		
		this.context = context;
	}
	
	//================================================================================
	// Properties
	//================================================================================
	public void setCopy (boolean value) { this.copy = value; }
	
	public void setTextMode (boolean value) { this.textMode = value; }
	
	public void setPayMethod (PayMethod value) { this.payMethod = value; }
	
	@Override
	protected Integer doInBackground (Void... value)
	{
		try
		{
			BluetoothDevice ps = null;

			BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter ();
    		if (BTAdapter != null && BTAdapter.isEnabled ())
    		{
    	        Set<BluetoothDevice> paired = BTAdapter.getBondedDevices ();
    	        // The name match ignores case, and a configured, non-empty address must also
    	        // match. Otherwise the first bonded device with that name wins. With no match, the
    	        // loop leaves ps null and the task falls through to return 1.
    	        for (BluetoothDevice pd : paired)
        		{
    	    		if (this.app.getPrinterBtName ().equalsIgnoreCase (pd.getName ()))
    	    		{
    	    			if (this.app.getPrinterBtAddress () == null || this.app.getPrinterBtAddress ().isEmpty ())
    	    			{
       	    				ps = pd;

    	    				break;
    	    			}
    	    			else if (this.app.getPrinterBtAddress ().equalsIgnoreCase (pd.getAddress ()))
    	    			{
       	    				ps = pd;

    	    				break;
    	    			}
    	    		}
        		}

    	        if (ps != null)
    	        {
    	        	Log.d (BluetoothReceiptTask.this.getClass ().getName (), "ready to print to " + ps.getName () + "-" + ps.getAddress ());
                			
                	PrinterSession ps2 = PrinterSession.open ("BT:" + this.app.getPrinterBtName (), "", 3000, this.context);
                	// Graphic mode passes both the copy flag and the payment method. Text mode
                	// passes only the copy flag, so the payment method has no effect there.
                	if (!this.textMode)
                	{
	          	    	ReceiptPrinter7 printer = new ReceiptPrinter7 (this.sales, this.app, ps2);
	          	    	printer.setCopy (this.copy);    	    			
	          	    	printer.setPayMethod (this.payMethod);
	          	    	printer.print (); 
                	}
                	else
                	{
	          	    	SalesReceiptPrinter printer = new SalesReceiptPrinter (this.sales, this.app, ps2);
	          	    	printer.setCopy (this.copy);
	          	    	printer.printReceipt ();
                	}

                	return 0;
    	        }
    	        else
    	        {
    	        	Log.e (BluetoothReceiptTask.this.getClass ().getName (), "selected bluetooth printer not found in device bounded");
    	        }    			
    		}
    		else
    		{
    			Log.e (BluetoothReceiptTask.this.getClass ().getName (), "bluetooth adapter not found or not ready");
    		}
		}
		catch (Exception err)
		{
			// Exceptions from the adapter, the session or either printer class all end here and
			// yield 1.
			Log.e (BluetoothReceiptTask.class.getSimpleName (), "printing failed", err);
		}
		
		return 1;
	}

	@Override
	protected void onPostExecute (Integer result)
	{
		if (result != 0)
		{
		   	Toast.makeText (this.context, "Printing failed, connection loss", Toast.LENGTH_SHORT).show ();
		}
	}
}
