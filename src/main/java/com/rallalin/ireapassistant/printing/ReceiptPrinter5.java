/*
 * Lays out a sales receipt for a 32-column printer and sends it row by row over a Bluetooth
 * connection to the given device. print connects first, then writes the store header, the document
 * and customer details, the item lines and the non-zero totals, with amounts right-aligned to
 * column 32 through pad. Once the connection has succeeded, a CloseConnectionRunnable is started
 * on a new thread with this object, whether or not printing threw. A failed connect only logs.
 * Errors are logged, not rethrown, so callers get no signal of failure.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;

public class ReceiptPrinter5
{
	private BluetoothDevice device;
	private Sales sales;
	private iReapAssistant app;
	private boolean copy;
	private DecimalFormat numberFormat;	
	
	BluetoothPrinter printer;	
	
	public ReceiptPrinter5 (BluetoothDevice device, Sales sales, iReapAssistant app)
	{
		this.copy = false;
		this.numberFormat = new DecimalFormat ("##.##");

		this.device = device;
		this.sales = sales;
		this.app = app;
		
		this.printer = new BluetoothPrinter ();		
	}

	//================================================================================
	// Properties
	//================================================================================
	public void setCopy (boolean value) { this.copy = value; }

	//================================================================================
	// Printing
	//================================================================================
	public void print ()
	{
		// Nothing is printed when connect returns false; only the error is logged.
		if (this.printer.connect (this.device))
		{
			try
			{
				this.printer.initPrinter ();
				
				this.printer.printText ("");
				
				this.app.isPrintLogo ();

				// When the search text is not empty, it is printed above the store name. A null
				// value also passes this check and goes to printText.
				if (!"".equals (this.app.getSearchText ()))
				{
					this.printer.printText (this.app.getSearchText ());
				}
				
				this.printer.printText (this.app.getStoreName ());
				// Each store address part gets its own row and is skipped when null or empty, so
				// missing fields leave no blank rows.
				if (this.app.isPrintStoreAddress ())
				{				
					if (this.app.getStoreAddress () != null && !"".equals (this.app.getStoreAddress ()))
						this.printer.printText (this.app.getStoreAddress ());
		
					if (this.app.getStoreCity () != null && !"".equals (this.app.getStoreCity ()))
						this.printer.printText (this.app.getStoreCity ());
	
					if (this.app.getStoreState () != null && !"".equals (this.app.getStoreState ()))
						this.printer.printText (this.app.getStoreState ());
	
					if (this.app.getStoreCountry () != null && !"".equals (this.app.getStoreCountry ()))
						this.printer.printText (this.app.getStoreCountry ());
	
					if (this.app.getStorePhone () != null && !"".equals (this.app.getStorePhone ()))
						this.printer.printText (this.app.getStorePhone ());
				}
				
				// Separators are exactly 32 characters, one full row.
				this.printer.printBytes ("================================".getBytes());
				
				if (this.app.isPrintStoreTax ())
					this.printer.printText (this.app.getResources ().getString (R.string.text_receipt_tax_id) + ": " + this.app.getDescription ());

				this.printer.printText (this.app.getResources ().getString (R.string.text_receipt_date) + ": " + this.app.getDateFormat ().format (this.sales.getDocDate ()));
				this.printer.printText (this.app.getResources ().getString (R.string.text_printorder_name) + ": " + this.sales.getHoldNo ());
								
				if (this.sales.getPartner () != null)
				{
					this.printer.printText (this.app.getResources ().getString (R.string.text_receipt_customer) + ": " + this.sales.getPartner ().getName ());
		
					if (this.app.isPrintCustomerAddress ())
					{
						if (this.sales.getPartner ().getAddress () != null && !this.sales.getPartner ().getAddress ().isEmpty ())
							this.printer.printText (this.sales.getPartner ().getAddress ());
						
						if (this.sales.getPartner ().getCity () != null && !this.sales.getPartner ().getCity ().isEmpty ())
							this.printer.printText (this.sales.getPartner ().getCity ());
						
						if (this.sales.getPartner ().getState () != null && !this.sales.getPartner ().getState ().isEmpty ())
							this.printer.printText (this.sales.getPartner ().getState ());
	
						if (this.sales.getPartner ().getCountry () != null && !this.sales.getPartner ().getCountry ().isEmpty ())
							this.printer.printText (this.sales.getPartner ().getCountry ());
						
						if (this.sales.getPartner ().getPostal () != null && !this.sales.getPartner ().getPostal ().isEmpty ())
							this.printer.printText (this.sales.getPartner ().getPostal ());
					}
				}
				
				this.printer.printBytes ("================================".getBytes());
				
				// On a copy, a banner and another separator follow the header.
				if (this.copy)
				{
					this.printer.printText ("* * * " + this.app.getResources ().getString (R.string.text_receipt_copy) + " * * *");
					this.printer.printBytes ("================================".getBytes());				
				}
				
				// Each sales line prints an optional item code, the wrapped description and a
				// quantity row, then discount, tax and note rows when they apply.
				for (Sales.Line l : this.sales.getLines ())
				{
					if (this.app.isPrintItemCode ())
						this.printer.printText (l.getArticle ().getItemCode ());
					
					// Descriptions wrap at 32 characters, so a 70-character description goes out
					// as pieces of 32, 32 and 6. Full 32-character pieces are sent as raw bytes,
					// and the last shorter piece goes through printText. An empty description
					// prints no row.
					String description = l.getArticle ().getDescription ();
					
					while (description.length () > 0)
					{
						String text;
						if (description.length () > 32)
						{
							text = description.substring (0, 32);
							description = description.substring (32);
							
							this.printer.printBytes (text.getBytes ());
						}
						else
						{
							if (description.length () == 32)
								this.printer.printBytes (description.getBytes ());
							else
								this.printer.printText (description);
	
							description = "";
						}
					}
					
					// The amount is right-aligned to column 32. For "  2 pcs x 5.00" (14
					// characters), padding is 18, and an amount of "10.00" (5 characters) gets 13
					// spaces, giving exactly 32. When the text and the amount together exceed 32,
					// pad receives a negative count and adds nothing, so the row runs past 32
					// columns.
					String text = "  " + this.app.getQuantityFormat ().format (l.getQuantity ()) + 
								" " + l.getArticle ().getUom () +
								" x " + this.app.getMoneyFormat ().format (l.getPrice ());
					int padding = 32 - text.length ();
					
					String lineAmount = this.app.getMoneyFormat ().format (l.getGrossAmount ());
					text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;
	
					this.printer.printBytes (text.getBytes ());
						
					if (l.getDiscount () != 0)
					{
						text = this.app.getResources ().getString (R.string.text_receipt_discount) + 
									" (" + this.app.getMoneyFormat ().format (l.getDiscount ()) +
									")";
							
						this.printer.printText (text);
					}
					
					if (l.getTax () != 0)
					{
						text = this.app.getResources ().getString (R.string.text_receipt_tax) + ": " +
									this.app.getMoneyFormat ().format (l.getTax ());
							
						this.printer.printText (text);
					}
					
					if (this.app.isPrintNote () && l.getNote () != null && !l.getNote ().isEmpty ())
					{
						text = "*) " + l.getNote ();
						this.printer.printText (text);
					}
				}
				
				this.printer.printBytes ("================================".getBytes());			
						
				String text = this.app.getResources ().getString (R.string.text_receipt_grossamount) + ": ";
				int padding = 32 - text.length ();
				String lineAmount = this.app.getMoneyFormat ().format (this.sales.getGrossAmount ());
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;
	
				// The gross amount is printed only when it differs from the net amount by at least
				// 0.0001 or the tax is non-zero. A sale with no discounts and no tax skips this
				// row.
				if (!(Math.abs (this.sales.getGrossAmount () - this.sales.getNetAmount ()) < 0.0001) || !(Math.abs (this.sales.getTax ()) < 0.0001))
					this.printer.printBytes (text.getBytes ());
	
				text = this.app.getResources ().getString (R.string.text_receipt_discount) + ": ";
				padding = 32 - text.length ();
				// This discount is what remains of gross minus net after the discount total. For
				// example, gross 100, net 85 and a discount total of 10 print (5). The row appears
				// in parentheses, and only when the value is not within 0.0001 of zero.
				lineAmount = "(" + this.app.getMoneyFormat ().format (this.sales.getGrossAmount () - this.sales.getNetAmount () - this.sales.getDiscTotal ()) + ")";
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;
	
				if (!(Math.abs (this.sales.getGrossAmount () - this.sales.getNetAmount () - this.sales.getDiscTotal ()) < 0.0001))
					this.printer.printBytes (text.getBytes ());	
				
				text = this.app.getResources ().getString (R.string.text_receipt_discount_total) + ": ";
				padding = 32 - text.length ();
				lineAmount = "(" + this.app.getMoneyFormat ().format (this.sales.getDiscTotal ()) + ")";
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;
	
				if (!(Math.abs (this.sales.getDiscTotal ()) < 0.0001))
					this.printer.printBytes (text.getBytes ());	
				
				// The service-charge label comes from the store settings rather than from a string
				// resource.
				text = this.app.getStore ().getServiceChargeText () + ": ";
				padding = 32 - text.length ();
				lineAmount = this.app.getMoneyFormat ().format (this.sales.getServiceCharge ());
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;
	
				if (!(Math.abs (this.sales.getServiceCharge ()) < 0.0001))
					this.printer.printBytes (text.getBytes ());	
				
				text = this.app.getResources ().getString (R.string.text_receipt_tax) + ": ";
				padding = 32 - text.length ();
				// The tax row in the totals combines sales tax and service-charge tax.
				lineAmount = this.app.getMoneyFormat ().format (this.sales.getTax () + this.sales.getServiceChargeTax ());
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;
	
				if (!(Math.abs (this.sales.getTax () + this.sales.getServiceChargeTax ()) < 0.0001))
					this.printer.printBytes (text.getBytes ());	
	
				text = this.app.getResources ().getString (R.string.text_receipt_totalamount) + ": ";
				padding = 32 - text.length ();
				// The total row is always printed, with the currency before the amount.
				lineAmount = this.app.getCurrency () + " " + this.app.getMoneyFormat ().format (this.sales.getTotalAmount ());
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;
	
				this.printer.printBytes (text.getBytes ());	
	
				text = this.app.getResources ().getString (R.string.text_receipt_totalquantity) + ": ";
				padding = 32 - text.length ();
				lineAmount = this.app.getQuantityFormat ().format (this.sales.getTotalQuantity ());
				// Total quantity follows its label after a single space instead of being
				// right-aligned.
				text += this.pad (" ", 1) + lineAmount;
	
				this.printer.printText (text);	
			
				this.printer.printBytes (this.pad (" ", 32).getBytes ());
				
				this.printer.printText ("");
				
				this.printer.finishPrint ();
			}
			catch (Exception err)
			{
        		// This catch sits inside the connected branch, so the connection-closing thread
        		// still starts after a failure partway through the receipt.
        		Log.e (ReceiptPrinter5.class.getName (), String.valueOf (err.getMessage ()));
			}
					
			new Thread (new CloseConnectionRunnable (this)).start ();
		}
		else
		{
    		Log.e (ReceiptPrinter5.class.getName (), "cannot connect to printer");
		}
	}
	
	/**
	 * Returns text repeated k times. For k of zero or less it returns an empty string, which lets
	 * over-long rows print unpadded instead of failing.
	 */
	public String pad (String text, int k)
	{
		StringBuffer buff = new StringBuffer ();
  		for (int i = 1; i <= k; i++)
    {
  			buff.append (text);
		}
 
        return buff.toString ();
    }	
}
