/*
 * Builds a whole sales receipt as one 32-column text string and sends it in a single write through
 * the static BluetoothPrinter utility. A four-line feed from PrinterCommands follows, and then the
 * connection is closed. The layout includes optional store and customer fields, a copy banner,
 * wrapped descriptions, right-aligned amounts and totals shown only when non-zero. print connects
 * first and does nothing if connecting fails. Any exception is logged and also triggers
 * closeConnection, so nothing is thrown to the caller.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.utils.BluetoothPrinter;
import com.rallalin.ireapassistant.utils.PrinterCommands;

import java.text.DecimalFormat;

public class ReceiptTextPrinter
{
	private Context context;
	private Sales sales;
	private iReapAssistant app;
	private boolean copy;
	private DecimalFormat numberFormat;	
	
	public ReceiptTextPrinter (Context context, Sales sales, iReapAssistant app)
	{
		this.copy = false;
		this.numberFormat = new DecimalFormat ("##.##");

		this.context = context;
		this.sales = sales;
		this.app = app;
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
		try
		{
			// When connectPrinter returns false, the method returns without sending or closing
			// anything.
			if (BluetoothPrinter.connectPrinter (this.context, this.app))
			{
				StringBuilder builder = new StringBuilder ();

				// A null search text passes this check, and StringBuilder appends it as the word
				// null.
				if (!"".equals (this.app.getSearchText ()))
				{
					builder.append (this.app.getSearchText ());
					builder.append ("\n");
				}
				
				builder.append (this.app.getStoreName ());
				builder.append ("\n");
				
				// Each store field is appended with its own newline only when it is non-null and
				// non-empty, so missing fields add no blank rows.
				if (this.app.isPrintStoreAddress ())
				{				
					if (this.app.getStoreAddress () != null && !"".equals (this.app.getStoreAddress ()))
					{
						builder.append (this.app.getStoreAddress ());
						builder.append ("\n");
					}
		
					if (this.app.getStoreCity () != null && !"".equals (this.app.getStoreCity ()))
					{
						builder.append (this.app.getStoreCity ());
						builder.append ("\n");
					}
	
					if (this.app.getStoreState () != null && !"".equals (this.app.getStoreState ()))
					{
						builder.append (this.app.getStoreState ());
						builder.append ("\n");
					}
	
					if (this.app.getStoreCountry () != null && !"".equals (this.app.getStoreCountry ()))
					{
						builder.append (this.app.getStoreCountry ());
						builder.append ("\n");
					}
	
					if (this.app.getStorePhone () != null && !"".equals (this.app.getStorePhone ()))
					{
						builder.append (this.app.getStorePhone ());
						builder.append ("\n");
					}
				}
				
				// Separators are 32 characters, one full row at this width.
				builder.append ("================================");
				builder.append ("\n");
				
				if (this.app.isPrintStoreTax ())
				{
					builder.append (this.app.getResources ().getString (R.string.text_receipt_tax_id) + ": " + this.app.getDescription ());
					builder.append("\n");
				}
				
				builder.append (this.app.getResources ().getString (R.string.text_receipt_date) + ": " + this.app.getDateFormat ().format (this.sales.getDocDate ()));
				builder.append ("\n");
				
				builder.append (this.app.getResources ().getString (R.string.text_printorder_name) + ": " + this.sales.getHoldNo ());
				builder.append ("\n");
				
				// The customer name is printed whenever a partner is set. The address rows also
				// depend on the print-customer-address setting.
				if (this.sales.getPartner () != null)
				{
					builder.append (this.app.getResources ().getString (R.string.text_receipt_customer) + ": " + this.sales.getPartner ().getName ());
					builder.append ("\n");
					
					if (this.app.isPrintCustomerAddress ())
					{
						if (this.sales.getPartner ().getAddress () != null && !this.sales.getPartner ().getAddress ().isEmpty ())
						{
							builder.append (this.sales.getPartner ().getAddress ());
							builder.append ("\n");
						}
						
						if (this.sales.getPartner ().getCity () != null && !this.sales.getPartner ().getCity ().isEmpty ())
						{
							builder.append (this.sales.getPartner ().getCity ());
							builder.append ("\n");
						}
						
						if (this.sales.getPartner ().getState () != null && !this.sales.getPartner ().getState ().isEmpty ())
						{
							builder.append (this.sales.getPartner ().getState ());
							builder.append ("\n");
						}

						if (this.sales.getPartner ().getCountry () != null && !this.sales.getPartner ().getCountry ().isEmpty ())
						{
							builder.append (this.sales.getPartner ().getCountry ());
							builder.append ("\n");
						}

						if (this.sales.getPartner ().getPostal () != null && !this.sales.getPartner ().getPostal ().isEmpty ())
						{
							builder.append (this.sales.getPartner ().getPostal ());
							builder.append ("\n");
						}
					}
				}
				
				builder.append ("================================");
				builder.append ("\n");
				
				if (this.copy)
				{
					String s = "* * * " + this.app.getResources ().getString (R.string.text_receipt_copy) + " * * *";
					// Centers the copy banner. For example, a 19-character banner gets (32 - 19) /
					// 2 = 6 leading spaces. The banner and the separator after it each end their
					// own row.
					builder.append (pad (" ", (32 - s.length()) / 2) + "* * * " + this.app.getResources ().getString (R.string.text_receipt_copy) + " * * *");
					builder.append ("\n");
					builder.append ("================================");				
					builder.append ("\n");
				}
				
				// Each sales line adds an optional item code, the wrapped description, a quantity
				// row and optional discount, tax and note rows.
				for (Sales.Line l : this.sales.getLines ())
				{
					if (this.app.isPrintItemCode ())
					{
						builder.append (l.getArticle ().getItemCode ());
						builder.append ("\n");
					}
					
					// Descriptions are split into 32-character rows, each ending in a newline, so
					// 70 characters become rows of 32, 32 and 6. An empty description adds no row.
					// A null one throws and ends the print through the catch.
					String description = l.getArticle ().getDescription ();

					while (description.length () > 0)
					{
						String text;
						if (description.length () > 32)
						{
							text = description.substring (0, 32);
							description = description.substring (32);
							
							builder.append (text);
							builder.append ("\n");
						}
						else
						{
							if (description.length () == 32)
							{
								builder.append (description);
								builder.append ("\n");
							}
							else
							{
								builder.append (description);
								builder.append ("\n");
							}
	
							description = "";
						}
					}
					
					// The amount is right-aligned to column 32. For "  1 kg x 12.50" (14
					// characters) and an amount of "12.50", padding is 18 and 13 spaces are
					// inserted. If the two parts exceed 32 characters, pad gets a negative count
					// and adds nothing.
					String text = "  " + this.app.getQuantityFormat ().format (l.getQuantity ()) + 
									" " + l.getArticle ().getUom () +
									" x " + this.app.getMoneyFormat ().format (l.getPrice ());
					int padding = 32 - text.length ();
					
					String lineAmount = this.app.getMoneyFormat ().format (l.getGrossAmount ());
					text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;
	
					builder.append (text);
					builder.append ("\n");
					
					// Per-line discount and tax rows appear only when their values are non-zero.
					// The note row also needs the print-note setting.
					if (l.getDiscount () != 0)
					{
						builder.append (this.app.getResources ().getString (R.string.text_receipt_discount) + 
									" (" + this.app.getMoneyFormat ().format (l.getDiscount ()) + ")");
						builder.append ("\n");
					}
					
					if (l.getTax () != 0)
					{
						builder.append (this.app.getResources ().getString (R.string.text_receipt_tax) + 
								": " + this.app.getMoneyFormat ().format (l.getTax ()));
						builder.append ("\n");
					}
					
					if (this.app.isPrintNote () && l.getNote () != null && !l.getNote ().isEmpty ())
					{
						builder.append ("*) " + l.getNote ());
						builder.append ("\n");
					}
				}
				
				builder.append ("================================");
				
				// The gross amount appears only when gross and net differ by at least 0.0001 or
				// the tax is non-zero.
				String text = this.app.getResources ().getString (R.string.text_receipt_grossamount) + ": ";
				int padding = 32 - text.length ();
				String lineAmount = this.app.getMoneyFormat ().format (this.sales.getGrossAmount ());
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;

				if (!(Math.abs (this.sales.getGrossAmount () - this.sales.getNetAmount ()) < 0.0001) || !(Math.abs (this.sales.getTax ()) < 0.0001))
				{
					builder.append (text);
					builder.append ("\n");
				}
				
				text = this.app.getResources ().getString (R.string.text_receipt_discount) + ": ";
				padding = 32 - text.length ();
				// This discount is gross minus net minus the discount total, shown in parentheses.
				// For example, gross 50, net 40 and a discount total of 8 give (2).
				lineAmount = "(" + this.app.getMoneyFormat ().format (this.sales.getGrossAmount () - this.sales.getNetAmount () - this.sales.getDiscTotal ()) + ")";
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;

				if (!(Math.abs (this.sales.getGrossAmount () - this.sales.getNetAmount () - this.sales.getDiscTotal ()) < 0.0001))
				{
					builder.append (text);
					builder.append ("\n");
				}
				
				text = this.app.getResources ().getString (R.string.text_receipt_discount_total) + ": ";
				padding = 32 - text.length ();
				// The discount total row is skipped when the total is within 0.0001 of zero.
				lineAmount = "(" + this.app.getMoneyFormat ().format (this.sales.getDiscTotal ()) + ")";
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;

				if (!(Math.abs (this.sales.getDiscTotal ()) < 0.0001))
				{
					builder.append (text);
					builder.append ("\n");
				}
				
				// Its label is the store's service-charge text, not a string resource.
				text = this.app.getStore ().getServiceChargeText () + ": ";
				padding = 32 - text.length ();
				lineAmount = this.app.getMoneyFormat ().format (this.sales.getServiceCharge ());
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;

				if (!(Math.abs (this.sales.getServiceCharge ()) < 0.0001))
				{
					builder.append (text);
					builder.append ("\n");
				}
				
				text = this.app.getResources ().getString (R.string.text_receipt_tax) + ": ";
				padding = 32 - text.length ();
				// Sales tax and service-charge tax are summed into one row.
				lineAmount = this.app.getMoneyFormat ().format (this.sales.getTax () + this.sales.getServiceChargeTax ());
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;

				if (!(Math.abs (this.sales.getTax () + this.sales.getServiceChargeTax ()) < 0.0001))
				{
					builder.append (text);
					builder.append ("\n");
				}

				text = this.app.getResources ().getString (R.string.text_receipt_totalamount) + ": ";
				padding = 32 - text.length ();
				// The total row is always appended, with the currency before the amount.
				lineAmount = this.app.getCurrency () + " " + this.app.getMoneyFormat ().format (this.sales.getTotalAmount ());
				text += this.pad (" ", padding - lineAmount.length ()) + lineAmount;

				builder.append (text);
				builder.append ("\n");

				text = this.app.getResources ().getString (R.string.text_receipt_totalquantity) + ": ";
				padding = 32 - text.length ();
				lineAmount = this.app.getQuantityFormat ().format (this.sales.getTotalQuantity ());
				// The quantity follows the label after one space rather than being right-aligned.
				text += this.pad (" ", 1) + lineAmount;

				builder.append (text);

				// The text is encoded with the platform default charset and sent in one call,
				// after which a feed of four lines is sent.
				BluetoothPrinter.sendBytes (builder.toString ().getBytes ());
				BluetoothPrinter.sendBytes (PrinterCommands.feedLines (4));

				BluetoothPrinter.closeConnection (this.context);
			}
		}
		catch (Exception err)
		{
    		// Logging includes the stack trace. A failure partway through the receipt still calls
    		// closeConnection, as the success path does.
    		Log.e (ReceiptTextPrinter.class.getName (), String.valueOf (err.getMessage ()), err);
    		
    		BluetoothPrinter.closeConnection (this.context);
		}
	}
	
	/**
	 * Repeats text k times. A zero or negative k yields an empty string, so over-long rows keep
	 * their content without padding.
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
