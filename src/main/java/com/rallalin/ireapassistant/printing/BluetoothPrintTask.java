/*
 * Finds the configured receipt printer among the bonded Bluetooth devices on a background thread,
 * opens a PrinterSession and prints a held order through HoldReceiptPrinter. doInBackground
 * returns 0 once sendToPort has returned. It returns 1 when the adapter is missing or off, when no
 * bonded device matches, or when anything throws. onPostExecute, which AsyncTask runs on the UI
 * thread, shows a short toast for any nonzero result.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import printersdk.star.PrinterSession;

import java.util.Set;

public class BluetoothPrintTask extends AsyncTask<Void, String, Integer>
{
	private iReapAssistant app;

	private Context context;
	private Hold hold;

	public BluetoothPrintTask (iReapAssistant app, Context context, Hold hold)
	{
		this.app = app;
		this.hold = hold;
		
		this.context = context;
	}
	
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
    	        // A device is chosen when its name equals the configured printer name, ignoring
    	        // case. When a non-empty printer address is also configured, the address must
    	        // match too, ignoring case; this tells apart two printers that share a name.
    	        // Without an address, the first bonded device with the name wins.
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
    	        	Log.d (BluetoothPrintTask.this.getClass ().getName (), "ready to print to " + ps.getName () + "-" + ps.getAddress ());
                			
                	// The session is opened from the configured name with the "BT:" prefix, not
                	// from the matched device object. The match above only decides whether
                	// printing goes ahead.
                	PrinterSession ps2 = PrinterSession.open ("BT:" + this.app.getPrinterBtName (), "",  3000, this.context);
	            	HoldReceiptPrinter printer = new HoldReceiptPrinter (BluetoothPrintTask.this.hold, this.app, ps2);
	            	printer.sendToPort ();

	            	return 0;
    	        }
    	        else
    	        {
    	        	Log.e (BluetoothPrintTask.this.getClass ().getName (), "selected bluetooth printer not found in device bounded");
    	        }    			
    		}
    		else
    		{
    			Log.e (BluetoothPrintTask.this.getClass ().getName (), "bluetooth adapter not found or not ready");
    		}
		}
		catch (Exception err)
		{
			Log.e (BluetoothPrintTask.class.getSimpleName (), "printing failed", err);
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
