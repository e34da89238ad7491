/*
 * Prints a sales receipt line by line on a 32-column Bluetooth printer. print connects to the
 * device, then writes the store header, the customer block, an optional copy banner, one block per
 * sale line and the totals rows, and finally flushes. Amount rows pad the gap between label and
 * value so that the value ends at column 32. After a successful connect a PrintJobCleanup thread
 * is started for this printer even when printing threw, while a failed connect only logs.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;

public class ReceiptPrinter8 {

	private iReapAssistant app;
	private Sales sales;
	private boolean copy = false;
	private DecimalFormat amountFormat = new DecimalFormat("##.##");
	private BluetoothDevice device;
	BluetoothPrinter printer;
	
	public ReceiptPrinter8(BluetoothDevice device, Sales sales, iReapAssistant app) {
		this.device = device;
		this.sales = sales;
		this.app = app;
		this.printer = new BluetoothPrinter();
	}
	
	public void setCopy(boolean copy) {
		this.copy = copy;
	}
	
	public void print() {
		if (printer.connect(device)) {
			try {
				printer.reset();
				printer.printLine("");
				if (app.isPrintLogo()) {

				}
				// A non-empty value from getSearchText is printed as its own line above the store
				// name.
				if (!"".equals(app.getSearchText())) {
					printer.printLine(app.getSearchText());
				}
				printer.printLine(app.getStoreName());
				// Address parts print only when store-address printing is on, and each null or
				// empty part is skipped, so no blank rows appear.
				if (app.isPrintStoreAddress()) {
					if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
						printer.printLine(app.getStoreAddress());
					}
					if (app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
						printer.printLine(app.getStoreCity());
					}
					if (app.getStoreState() != null && !"".equals(app.getStoreState())) {
						printer.printLine(app.getStoreState());
					}
					if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
						printer.printLine(app.getStoreCountry());
					}
					if (app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
						printer.printLine(app.getStorePhone());
					}
				}
				printer.printLine("================================".getBytes());
				if (app.isPrintStoreTax()) {
					printer.printLine(app.getResources().getString(R.string.text_receipt_tax_id) + 
							": " + app.getDescription());
				}
				printer.printLine(app.getResources().getString(R.string.text_receipt_date) + ": " + 
						app.getDateFormat().format(sales.getDocDate()));
				printer.printLine(app.getResources().getString(R.string.text_printorder_name) + 
						": " + sales.getHoldNo());	
				
				// The customer block is printed only for a sale with a partner; its address lines
				// also need customer-address printing on and are skipped one by one when empty.
				if (sales.getPartner() != null) {
					printer.printLine(app.getResources().getString(R.string.text_receipt_customer) + 
							": " + sales.getPartner().getName());	
					if (app.isPrintCustomerAddress()) {
						if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
							printer.printLine(sales.getPartner().getAddress());
						}
						if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {
							printer.printLine(sales.getPartner().getCity());
						}
						if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {
							printer.printLine(sales.getPartner().getState());
						}
						if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) {
							printer.printLine(sales.getPartner().getCountry());
						}
						if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {
							printer.printLine(sales.getPartner().getPostal());
						}						
					}
				}
				printer.printLine("================================".getBytes());
				if (copy) {
					String cap = "* * * " + 
							app.getResources().getString(R.string.text_receipt_copy) + 
							" * * *";
					// Integer division centres the banner: a 16-character caption gets (32 - 16) /
					// 2 = 8 leading spaces, and a caption over 32 characters gives a negative
					// count, which repeat turns into no indent.
					int cap1 = (32 - cap.length()) / 2;
					printer.printLine(repeat(" ", cap1) + cap);
					printer.printLine("================================".getBytes());
				}
				
				for (Sales.Line l : sales.getLines()) {
					if (app.isPrintItemCode()) {
						printer.printLine(l.getArticle().getItemCode());
					}
					String s1 = l.getArticle().getDescription();					
					// Each pass prints at most 32 characters and keeps the rest, so a 70-character
					// description prints 32, 32 and then 6 characters; an empty description prints
					// nothing.
					while (s1.length() > 0) {
						String s2 = "";
						if (s1.length() > 32) {
							s2 = s1.substring(0, 32);
							s1 = s1.substring(32);	
							printer.printLine(s2.getBytes());
						} else	if (s1.length() == 32) {
							printer.printLine(s1.getBytes());
							s1 = "";
						} else {
							printer.printLine(s1);
							s1 = "";
						}
					}
					String s2 = "  " + 
							app.getQuantityFormat().format(l.getQuantity()) + " " + 
							l.getArticle().getUom() + " x " + 
							app.getMoneyFormat().format(l.getPrice());
					// The gross amount is right-aligned to column 32: with "  2 pcs x 5.00" (14
					// chars) and "10.00" (5 chars) the gap is 32 - 14 - 5 = 13 spaces, and if both
					// together exceed 32 the gap is empty.
					int s3 = 32 - s2.length();
					String s4 = app.getMoneyFormat().format(l.getGrossAmount());
					int s5 = s3 - s4.length();
					String s6 = s2 + repeat(" ", s5) + s4;
					printer.printLine(s6.getBytes());
					// The line's discount and tax rows are printed only when the value is not
					// exactly zero.
					if (l.getDiscount() != 0) {
						String s7 = app.getResources().getString(R.string.text_receipt_discount) + 
							" (" + app.getMoneyFormat().format(l.getDiscount()) + ")";
						printer.printLine(s7);
					}	
					if (l.getTax() != 0) {
						String s7 = app.getResources().getString(R.string.text_receipt_tax) + 
							": " + app.getMoneyFormat().format(l.getTax());
						printer.printLine(s7);
					}						
					if (app.isPrintNote()) {
						if (l.getNote() != null && !l.getNote().isEmpty()) {
							String s8 = "*) " + l.getNote();
							printer.printLine(s8);
						}	
					}
				}	
				printer.printLine("================================".getBytes());
				String txtLabel1 = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
				int spc1 = 32 - txtLabel1.length();
				String txtAmount1 = app.getMoneyFormat().format(sales.getGrossAmount());
				spc1 = spc1 - txtAmount1.length();
				String txtRow1 = txtLabel1 + repeat(" ", spc1) + txtAmount1;
				// The gross row is left out only when gross equals net and tax is zero, both
				// compared within 0.0001.
				if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001
						&& Math.abs(sales.getTax()) < 0.0001)) {
					printer.printLine(txtRow1.getBytes());
				}				
				String txtLabel2 = app.getResources().getString(R.string.text_receipt_discount) + ": ";
				int spc2 = 32 - txtLabel2.length();
				// This row shows the discount that the discount total does not cover: gross 100,
				// net 90 and a discount total of 4 print "(6)" here and "(4)" on the
				// discount-total row.
				String txtAmount2 = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
				spc2 = spc2 - txtAmount2.length();
				String txtRow2 = txtLabel2 + repeat(" ", spc2) + txtAmount2;
				// The row is skipped when this difference is within 0.0001 of zero, the same
				// tolerance every optional totals row uses.
				if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) {
					printer.printLine(txtRow2.getBytes());
				}	
				String txtLabel3 = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
				int spc3 = 32 - txtLabel3.length();
				String txtAmount3 = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
				spc3 = spc3 - txtAmount3.length();				
				String txtRow3 = txtLabel3 + repeat(" ", spc3) + txtAmount3;
				if (!(Math.abs(sales.getDiscTotal()) < 0.0001)) {
					printer.printLine(txtRow3.getBytes());
				}									
				// The service-charge label comes from the store's own text rather than from a
				// string resource.
				String txtLabel4 = app.getStore().getServiceChargeText() + ": ";
				int spc4 = 32 - txtLabel4.length();
				String txtAmount4 = app.getMoneyFormat().format(sales.getServiceCharge());
				spc4 = spc4 - txtAmount4.length();				
				String txtRow4 = txtLabel4 + repeat(" ", spc4) + txtAmount4;
				if (!(Math.abs(sales.getServiceCharge()) < 0.0001)) {
					printer.printLine(txtRow4.getBytes());
				}					
				String txtLabel5 = app.getResources().getString(R.string.text_receipt_tax) + ": ";
				int spc5 = 32 - txtLabel5.length();
				// The tax row adds the service-charge tax to the sales tax and is shown only when
				// that sum is not within 0.0001 of zero.
				String txtAmount5 = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
				spc5 = spc5 - txtAmount5.length();				
				String txtRow5 = txtLabel5 + repeat(" ", spc5) + txtAmount5;
				if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)) {
					printer.printLine(txtRow5.getBytes());
				}
				String txtLabel6 = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
				int spc6 = 32 - txtLabel6.length();
				// The total row is always printed, with the currency text placed before the amount
				// and both counted in the padding.
				String txtAmount6 = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
				spc6 = spc6 - txtAmount6.length();				
				String txtRow6 = txtLabel6 + repeat(" ", spc6) + txtAmount6;
				printer.printLine(txtRow6.getBytes());	
				
				String txtLabel7 = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				int spc7 = 32 - (txtLabel7.length() + 1);
				String txtAmount7 = app.getQuantityFormat().format(sales.getTotalQuantity());				
				// The total quantity follows its label after one fixed space instead of being
				// right-aligned like the amount rows.
				String txtRow7 = txtLabel7 + repeat(" ", 1) + txtAmount7;
				printer.printLine(txtRow7);	
				// A row of 32 spaces and an empty line end the receipt before flush.
				printer.printLine(repeat(" ", 32).getBytes());
				printer.printLine("");		
				printer.flush(); 
			} catch (Exception return_code)
			{
				// Any exception while writing is only logged, so the caller of print sees no
				// failure.
				Log.e(ReceiptPrinter8.class.getName(), String.valueOf(return_code.getMessage()));
			}
			Thread t = new Thread(new PrintJobCleanup(this));
            t.start(); 
		} else {
			Log.e(ReceiptPrinter8.class.getName(), "cannot connect to printer");
		}
	}
	
	/**
	 * Returns text repeated repeat times; zero or a negative count, as an overflowing row width
	 * produces, yields an empty string.
	 */
	public String repeat(String text, int repeat) {
		StringBuffer sb = new StringBuffer();
		for (int i=1; i<=repeat; i++) {
			sb.append(text);
		}
		return sb.toString();
	}
}
