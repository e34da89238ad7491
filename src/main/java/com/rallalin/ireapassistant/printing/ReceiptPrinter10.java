/*
 * Builds a 32-column sales receipt and sends it to a Bluetooth printer. The header has optional
 * store details, tax ID, date, order number and the customer with an optional address; an optional
 * centered copy marker follows. Each sale line shows its description, quantity times price with a
 * right-aligned gross amount, then any discount, tax and note. The totals block drops each amount
 * row whose value is within 0.0001 of zero. Right alignment pads between label and value with
 * repeat so the row fills 32 characters, and DisconnectTask is then started on a new thread with
 * this instance.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;
import java.util.Iterator;

public class ReceiptPrinter10 {

	private BluetoothDevice device;

	private Sales sales;
	
	private iReapAssistant app;

	/**
	 * When true, a centered copy marker and an extra rule are printed after the header.
	 */
	private boolean copy = false;
				
	BluetoothPrinter printer;
	

	private DecimalFormat format = new DecimalFormat("##.##");

	public ReceiptPrinter10(BluetoothDevice device, Sales sales, iReapAssistant app) {
		this.device = device;
		this.sales = sales;
		this.app = app;

		this.printer = new BluetoothPrinter();
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}


	public void print() { 
		// If connect fails, only an error is logged and nothing is printed.
		if (printer.connect(device)) {
			try {
				printer.initialize();
				printer.printLine("");								
				
				app.isPrintLogo();
				// Search text is printed above the store name unless it equals the empty string.
				if (!"".equals(app.getSearchText())) {
					printer.printLine(app.getSearchText());
				}					
				
				printer.printLine(app.getStoreName());
				
				// Each store address part prints only when the setting is on and that part is
				// neither null nor empty.
				if (app.isPrintStoreAddress()) {
					if (!(app.getStoreAddress() == null || "".equals(app.getStoreAddress()))) {
						printer.printLine(app.getStoreAddress());
					}
					if (!(app.getStoreCity() == null || "".equals(app.getStoreCity()))) {
						printer.printLine(app.getStoreCity());
					}
					if (!(app.getStoreState() == null || "".equals(app.getStoreState()))) {
						printer.printLine(app.getStoreState());
					}
					if (!(app.getStoreCountry() == null || "".equals(app.getStoreCountry()))) {
						printer.printLine(app.getStoreCountry());
					}
					if (!(app.getStorePhone() == null || "".equals(app.getStorePhone()))) {
						printer.printLine(app.getStorePhone());
					}
				}				
				
				printer.write("================================".getBytes());
				
				if (app.isPrintStoreTax()) {
					printer.printLine(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription()); 
				}
				
				printer.printLine(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate())); 
				// The order number printed is the sale's hold number.
				printer.printLine(app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo()); 
				
				// The customer name needs a partner on the sale; the address parts also need the
				// customer-address setting, and each must be non-null and non-empty.
				if (sales.getPartner() != null) {
					printer.printLine(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());

					if (app.isPrintCustomerAddress()) {
						if (sales.getPartner().getAddress() != null) {
							if (!sales.getPartner().getAddress().isEmpty()) {
								printer.printLine(sales.getPartner().getAddress());								
							}
						}
						if (sales.getPartner().getCity() != null) {
							if (!sales.getPartner().getCity().isEmpty()) {
								printer.printLine(sales.getPartner().getCity());								
							}
						}
						if (sales.getPartner().getState() != null) {
							if (!sales.getPartner().getState().isEmpty()) {
								printer.printLine(sales.getPartner().getState());								
							}
						}
						if (sales.getPartner().getCountry() != null) {
							if (!sales.getPartner().getCountry().isEmpty()) {
								printer.printLine(sales.getPartner().getCountry());								
							}
						}
						if (sales.getPartner().getPostal() != null) {
							if (!sales.getPartner().getPostal().isEmpty()) {
								printer.printLine(sales.getPartner().getPostal());								
							}
						}
					}
				}
				
				printer.write("================================".getBytes());
				
				if (copy) {
					// center the copy marker on the 32-column line
					String s1 = app.getResources().getString(R.string.text_receipt_copy);
					String s2 = "* * * " + s1 + " * * *";
					// If the copy text is "COPY", s2 is 16 characters long, so b1 = (32 - 16) / 2
					// = 8 leading spaces. A marker longer than 32 gives a negative b1, and repeat
					// then adds no padding.
					int b1 = (32 - s2.length()) / 2;
					String spc = repeat(" ", b1);
					printer.printLine(spc + "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");
					printer.write("================================".getBytes());
				}
				
				Iterator<Sales.Line> i = sales.getLines().iterator();
				while (i.hasNext()) {
					Sales.Line l = i.next();

					if (app.isPrintItemCode()) {
						printer.printLine(l.getArticle().getItemCode());
					}
					
					String lineDescription = l.getArticle().getDescription();
					String spacer = "";							

					// wrap the description into 32-character lines
					while (lineDescription.length() > 0) {
						// Same wrapping as the hold slip: a 40-character description is one
						// 32-character write plus an 8-character printLine.
						if (lineDescription.length() > 32) {							
							spacer = lineDescription.substring(0, 32);							
							lineDescription = lineDescription.substring(32);

							printer.write(spacer.getBytes());
						} else {							
							if (lineDescription.length() == 32) {
								printer.write(lineDescription.getBytes());
							} else {
								printer.printLine(lineDescription);
							}
							lineDescription = "";
						}
					}
					
						// The detail row is a two-space indent, quantity, unit, "x" and unit
						// price, and the line's gross amount is right-aligned after it.
						spacer = "  " + app.getQuantityFormat().format(l.getQuantity()) + " " + l.getArticle().getUom() + " x " + app.getMoneyFormat().format(l.getPrice());
						int availableSpace = 32 - spacer.length();
						String s = app.getMoneyFormat().format(l.getGrossAmount());
						// Suppose the formats give "  2 pcs x 5,000" (15 characters) and "10,000"
						// (6). Then 17 - 6 = 11 spaces pad it to exactly 32, and it is sent with
						// write. Text too long for the padding gets none and runs past 32.
						spacer = spacer + repeat(" ", availableSpace - s.length()) + s;
	
						printer.write(spacer.getBytes());						
						
						// A nonzero line discount prints in parentheses; a zero one prints
						// nothing.
						if (l.getDiscount() != 0) {							
							spacer = app.getResources().getString(R.string.text_receipt_discount) +  " (" + app.getMoneyFormat().format(l.getDiscount()) + ")";
							
							printer.printLine(spacer);	
						}														
						
						if (l.getTax() != 0) {
							spacer = app.getResources().getString(R.string.text_receipt_tax) +  ": " + app.getMoneyFormat().format(l.getTax());
							
							printer.printLine(spacer);
						}
						
						if (app.isPrintNote()) {
							if (l.getNote() != null) {
								if (!l.getNote().isEmpty()) {
									spacer = "*) " + l.getNote();
				
									printer.printLine(spacer);									
								}
							}
						}
				}
				
				printer.write("================================".getBytes());
				
				String spacer = app.getResources().getString(R.string.text_receipt_grossamount) +  ": ";
				int availableSpace = 32 - spacer.length();
				String floatString = app.getMoneyFormat().format(sales.getGrossAmount());
				spacer = spacer + repeat(" ", availableSpace - floatString.length()) + floatString;							
				// Differences are compared against 0.0001 rather than exact zero because the
				// amounts are floating-point values.
				if ((Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) && (Math.abs(sales.getTax()) < 0.0001)) {
					//jangan tampilkan jika tidak ada tax dan diskon.
				} else {
					printer.write(spacer.getBytes());								
				}
				
				spacer = app.getResources().getString(R.string.text_receipt_discount) +  ": ";
				availableSpace = 32 - spacer.length();
				// This figure is gross minus net minus discTotal, the part of the gap not covered
				// by the sale-level discount. For example, gross 100, net 85 and discTotal 10 give
				// (5).
				floatString =  "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
				spacer = spacer + repeat(" ", availableSpace - floatString.length()) + floatString;							
				if (Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001) {
					//jangan tampilkan jika tidak ada diskon
				} else {
					printer.write(spacer.getBytes());
				}
				
				spacer = app.getResources().getString(R.string.text_receipt_discount_total) +  ": ";
				availableSpace = 32 - spacer.length();
				// The sale-level discount total is shown in parentheses and skipped when near
				// zero.
				floatString =  "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
				spacer = spacer + repeat(" ", availableSpace - floatString.length()) + floatString;							
				if (Math.abs(sales.getDiscTotal()) < 0.0001) {
					//jangan tampilkan jika tidak ada diskon
				} else {
					printer.write(spacer.getBytes());
				}
				
				// The label for this row comes from the store's own service-charge text, not from
				// a string resource.
				spacer = app.getStore().getServiceChargeText() +  ": ";
				availableSpace = 32 - spacer.length();
				floatString =  app.getMoneyFormat().format(sales.getServiceCharge());
				spacer = spacer + repeat(" ", availableSpace - floatString.length()) + floatString;							
				if (Math.abs(sales.getServiceCharge()) < 0.0001) {
					//jangan tampilkan jika tidak ada service charge
				} else {
					printer.write(spacer.getBytes());
				}
				
				spacer = app.getResources().getString(R.string.text_receipt_tax) +  ": ";
				availableSpace = 32 - spacer.length();
				// The tax row adds the sale's tax to the tax on the service charge.
				floatString =  app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
				spacer = spacer + repeat(" ", availableSpace - floatString.length()) + floatString;							
				if (Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001) {
					//jangan tampilkan jika tidak ada tax
				} else {
					printer.write(spacer.getBytes());
				}
				
				spacer = app.getResources().getString(R.string.text_receipt_totalamount) +  ": ";
				availableSpace = 32 - spacer.length();
				// Total amount is always printed, prefixed by the currency and a space.
				floatString =  app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
				spacer = spacer + repeat(" ", availableSpace - floatString.length()) + floatString;							
				printer.write(spacer.getBytes());
				
				spacer = app.getResources().getString(R.string.text_receipt_totalquantity) +  ": ";
				availableSpace = 32 - spacer.length();
				floatString = app.getQuantityFormat().format(sales.getTotalQuantity());
				// Total quantity sits one space after its label, not right-aligned.
				spacer = spacer + repeat(" ", 1) + floatString;							
				printer.printLine(spacer);
				
				// A row of 32 spaces is written with write, giving one blank full-width line
				// before the final printLine and finish.
				printer.write(repeat(" ", 32).getBytes());
				
				printer.printLine("");
				printer.finish();
			} catch (Exception e) {
				// The stack trace is logged as well, and the disconnect below still runs.
				Log.e(ReceiptPrinter10.class.getName(), String.valueOf(e.getMessage()), e);
			}
			
			// The disconnect runs on a separate thread, so print returns without waiting for it.
			new Thread(new DisconnectTask(this)).start();
		} else {
			Log.e(ReceiptPrinter10.class.getName(), "cannot connect to printer");
		}		
	}

	/**
	 * Appends s repeat times; a count of zero or less returns an empty string, which is why an
	 * oversized row gets no padding.
	 */
	public String repeat(String s, int repeat) {
		StringBuffer buf = new StringBuffer();
		for (int i=1; i <= repeat; i++) {
			buf.append(s);
		}
		
		return buf.toString();
	}	
}
