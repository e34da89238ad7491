/*
 * Prints one sale as a 48-column text receipt on a Bluetooth printer. The constructor creates the
 * printer object, and print() connects to the given device. It then writes the header, store and
 * customer details, one block per sale line and the totals. Finally it hands the instance to a
 * DelayedPrinterCloseTask thread that closes and clears the printer five seconds later. Which
 * optional sections appear depends on flags read from the assistant at print time, and setCopy
 * must be called before print() to add the copy banner. Amounts are right-aligned by padding with
 * repeat() so that label and value together fill 48 characters.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;

import printersdk.bluetooth.BluetoothPrinter;

public class BluetoothReceiptPrinter5 {
	private BluetoothDevice device;
	private Sales sales;
	private boolean copy = false;
	private DecimalFormat decimalFormat = new DecimalFormat("##.##");
	private iReapAssistant assistant;

	/**
	 * Package-private so DelayedPrinterCloseTask can close it and set it to null; once that thread
	 * has run the field is null, so another receipt needs a fresh instance.
	 */
	BluetoothPrinter printer;
	
	public BluetoothReceiptPrinter5(BluetoothDevice device, Sales sales, iReapAssistant assistant) {
		this.device = device;
		this.sales = sales;
	    this.assistant= assistant;
		printer = new BluetoothPrinter();
	}

	/**
	 * @param copy
	 *            the copy to set
	 */
	public void setCopy(boolean copy) {
		// Read only inside print(), so it affects the next print() call; true adds the copy banner
		// and an extra separator after the customer block.
		this.copy = copy;
	}

	public void print() {
		// When connecting fails nothing is written, only an error is logged, and no closer thread
		// is started.
		if (printer.connect(this.device)) {
			// Any exception from here up to finishJob is caught and logged, so a failure can leave
			// a partial receipt; the close is still scheduled afterwards.
			try {
				printer.reset();
				printer.printLine("");
				
				if (assistant.isPrintLogo()) {
					// centre, print the stored logo, then back to left alignment
					byte[] centerPos = { 0x1B, 0x61, 0x01};
					printer.write(centerPos);
					byte []model = {0x1C, 0x70, 0x00, 0x30};
					printer.write(model);
					byte[] leftPos = {0x1B, 0x61, 0x00};
				    printer.write(leftPos);
				}
				
				// The search-text line is skipped only when the value equals the empty string.
				if (!"".equals(assistant.getSearchText())) {
					printer.printLine(assistant.getSearchText());
				}
				
				printer.printLine(assistant.getStoreName());
				if (assistant.isPrintStoreAddress()) {
					// Each store address part gets its own line and is printed only when neither
					// null nor empty, so missing parts leave no blank lines.
					if (assistant.getStoreAddress() != null && !"".equals(assistant.getStoreAddress())) {
						printer.printLine(assistant.getStoreAddress());
					}

					if (assistant.getStoreCity() != null && !"".equals(assistant.getStoreCity())) {

						printer.printLine(assistant.getStoreCity());
					}

					if (assistant.getStoreState() != null && !"".equals(assistant.getStoreState())) {

						printer.printLine(assistant.getStoreState());
					}

					if (assistant.getStoreCountry() != null && !"".equals(assistant.getStoreCountry())) {

						printer.printLine(assistant.getStoreCountry());
					}

					if (assistant.getStorePhone() != null && !"".equals(assistant.getStorePhone())) {

						printer.printLine(assistant.getStorePhone());
					}
				}
				// This separator is 48 characters, the line width that every padding calculation
				// below is measured against.
				printer.printLine("================================================");
				if(assistant.isPrintStoreTax())
				{
					printer.printLine(assistant.getResources().getString(R.string.text_receipt_tax_id) + ": "
							+ assistant.getDescription());
				}
				printer.printLine(assistant.getResources().getString(R.string.text_receipt_date) + ": "
						+ assistant.getDateFormat().format(sales.getDocDate()));
				printer.printLine(assistant.getResources().getString(R.string.text_printorder_name) + ": "
						+ sales.getHoldNo());
				
				// Customer lines need a partner on the sale; the address parts additionally need
				// the customer-address flag.
				if (sales.getPartner() != null) {
					printer.printLine(assistant.getResources().getString(R.string.text_receipt_customer) + ": "
							+ sales.getPartner().getName());
					
					if(assistant.isPrintCustomerAddress())
					{
						if(sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty())
						{
							printer.printLine(sales.getPartner().getAddress());
						}
						
						if(sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty())
						{
							printer.printLine(sales.getPartner().getCity());
						}
						
						if(sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty())
						{
							printer.printLine(sales.getPartner().getState());
						}
						
						if(sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty())
						{
							printer.printLine(sales.getPartner().getCountry());
						}
						
						if(sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty())
						{
							printer.printLine(sales.getPartner().getPostal());
						}
					}
				}
				printer.printLine("================================================");
				if (copy) {
					String copy;
                    // Sixteen fixed leading spaces push the banner towards the middle of the line;
                    // the indent is not computed from the label length.
                    copy = repeat(" ", 16);  
                    
                    printer.printLine(copy + "* * * " + assistant.getResources().getString(R.string.text_receipt_copy) + " * * *");
					printer.printLine("================================================");
				}
				
				for (Sales.Line line : sales.getLines()) {
					if (assistant.isPrintItemCode()) {
						printer.printLine(line.getArticle().getItemCode());
					}
			
					String description = line.getArticle().getDescription();
					
					// Wraps the description into 48-character chunks: a 100-character description
					// prints as 48, 48 and 4 characters, and an empty one prints no line.
					while(description.length()>0)
					{
						String tempdesc;
						
						if(description.length()>48)
						{
							tempdesc = description.substring(0,48);
							description = description.substring(48);
						}
						else
						{
							tempdesc = description;
							description = "";
						}
						printer.printLine(tempdesc);
					}
					
					String prnt = "  " + assistant.getQuantityFormat().format(line.getQuantity())
							+ " " + line.getArticle().getUom() + " x "
							+ assistant.getMoneyFormat().format(line.getPrice());
					
					// Right-aligns the line amount. For a prefix "  2 pcs x 5.00" of 14 characters
					// and a value "10.00" of 5, spaces is 34 and the padding is 29, giving exactly
					// 48 characters.
					int spaces = 48 - prnt.length();
					String val = assistant.getMoneyFormat().format(line.getGrossAmount());
					// If prefix plus value exceed 48, the count given to repeat is negative, no
					// padding is added and the line is longer than 48.
					String spc = repeat(" ", spaces - val.length());
					
					String numbers = prnt + spc + val ;
					

					printer.printLine(numbers);
					// Discount and tax lines use exact comparisons with zero, unlike the 0.0001
					// tolerance used for the totals below.
					if (line.getDiscount() != 0.0) {
						String disc = assistant.getResources().getString(R.string.text_receipt_discount)
								+ " ("
								+ assistant.getMoneyFormat().format(line.getDiscount()) + ")";
						printer.printLine(disc);
					}
					if (line.getTax() != 0.0) {
						String tax = assistant.getResources().getString(R.string.text_receipt_tax) + ": "
								+ assistant.getMoneyFormat().format(line.getTax());
						printer.printLine(tax);
					}
					if (assistant.isPrintNote() && (line.getNote() != null && !line.getNote().isEmpty())) {
						String note = "*) " + line.getNote();
						printer.printLine(note);
					}
				}
				printer.printLine("================================================");
				
				// Each total is built as label, padding and value to fill 48 columns, then printed
				// only when its amount is not zero within 0.0001.
				String totaldesc = assistant.getResources().getString(R.string.text_receipt_grossamount) + ": ";
				
				int spcsngles = 48 - totaldesc.length();
				String gross = assistant.getMoneyFormat().format(sales.getGrossAmount());
				String singlespc = repeat(" ", spcsngles - gross.length());
				
				totaldesc = totaldesc + singlespc + gross;
				
				// Gross is shown only when it differs from net or there is tax: gross 100, net 100
				// and tax 0 skip it, while net 90 prints it.
				if(!(Math.abs(sales.getGrossAmount()-sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax()) < 0.0001))
					printer.printLine(totaldesc);
				
				String discdesc = assistant.getResources().getString(R.string.text_receipt_discount) + ": ";
				
				spcsngles = 48 - discdesc.length();
				// This discount is gross minus net less the sale-level discount total: gross 100,
				// net 90 and discTotal 4 give 6, shown in parentheses in the money format.
				gross = "(" + assistant.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
				
				singlespc = repeat(" ", spcsngles - gross.length());
				
				discdesc = discdesc + singlespc + gross;
				
				if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001))
					printer.printLine(discdesc);
				
				String discTotaldesc = assistant.getResources().getString(R.string.text_receipt_discount_total) + ": ";
				
				spcsngles = 48 - discTotaldesc.length();
				gross = "(" + assistant.getMoneyFormat().format(sales.getDiscTotal()) + ")";
				
				singlespc = repeat(" ", spcsngles - gross.length());
				
				discTotaldesc = discTotaldesc + singlespc + gross;
				
				if(!(Math.abs(sales.getDiscTotal()) < 0.0001))
					printer.printLine(discTotaldesc);
				
				String servicedesc = assistant.getStore().getServiceChargeText() + ": ";
				
				spcsngles = 48 - servicedesc.length();
				gross = assistant.getMoneyFormat().format(sales.getServiceCharge());
				
				singlespc = repeat(" ", spcsngles - gross.length());
				
				servicedesc = servicedesc + singlespc + gross;
				
				if(!(Math.abs(sales.getServiceCharge()) < 0.0001))
					printer.printLine(servicedesc);
				
				String taxdesc = assistant.getResources().getString(R.string.text_receipt_tax) + ": ";
				
				spcsngles = 48 - taxdesc.length();
				// The tax figure is sale tax plus service-charge tax, so the line appears when
				// their sum is not near zero.
				gross = assistant.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
				
				singlespc = repeat(" ", spcsngles - gross.length());
				
				taxdesc = taxdesc + singlespc + gross;
				if(!(Math.abs(sales.getTax()+sales.getServiceChargeTax()) < 0.0001))
					printer.printLine(taxdesc);
				
				
				String totalamtstring = assistant.getResources().getString(R.string.text_receipt_totalamount) + ": ";
				
				spcsngles = 48 - totalamtstring.length();
				// The total is printed unconditionally, with the currency prefix placed inside the
				// right-aligned value.
				gross = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(sales.getTotalAmount());
				singlespc = repeat(" ", spcsngles - gross.length());
				
				totalamtstring = totalamtstring + singlespc + gross;
				
				printer.printLine(totalamtstring);
				
				String qtystring = assistant.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				
				String quantity = assistant.getQuantityFormat().format(sales.getTotalQuantity());
				// Quantity follows its label after a single space instead of being right-aligned.
				singlespc = repeat(" ", 1);
				
				qtystring = qtystring + singlespc + quantity;
								
				printer.printLine(qtystring);

				printer.printLine("");
				printer.printLine("");
				printer.finishJob();
			} catch (Exception e) {
				Log.e(BluetoothReceiptPrinter5.class.getName(), String.valueOf(e.getMessage()));
			}
			// The close runs on its own thread after a five-second sleep, so print() returns
			// without waiting; it is started even when the try block failed.
			Thread delayedThread = new Thread(new DelayedPrinterCloseTask(this));
			delayedThread.start();
		} else {
			Log.e(BluetoothReceiptPrinter5.class.getName(), "cannot connect to printer");
		}
	}

	public String repeat(String str, int times) {
		// Appends str once for each i from 1 to times; zero or negative times yields an empty
		// string, which the padding code falls back on when text overflows.
		StringBuffer buffer = new StringBuffer();
		for (int i = 1; i <= times; i++) {
			buffer.append(str);
		}
		return buffer.toString();
	}
	
}
