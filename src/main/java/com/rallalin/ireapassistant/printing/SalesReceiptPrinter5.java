/*
 * Prints a full sales receipt over a Bluetooth serial printer at 32 characters per line.
 * printReceipt connects and writes the header: optional search text, store name and address, tax
 * ID, date, hold number, customer block and copy banner. It then writes each sales line with its
 * wrapped description, a right-aligned quantity-times-price and gross amount, discount, tax and
 * note, followed by a block of totals, and flushes. Settings on the app object and near-zero
 * checks on amounts decide which optional lines appear. Closing is left to a
 * SimpleSalesPrinterCloser started on a new thread with this instance.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;

import printersdk.bluetooth.BluetoothPrinter;

public class SalesReceiptPrinter5 {
	
	private iReapAssistant app;
	private BluetoothDevice device;
	private Sales sales;
	/**
	 * Set through setCopy before printReceipt to add the copy banner.
	 */
	private boolean copy = false;
	BluetoothPrinter printer;
	
	private DecimalFormat amountFormat = new DecimalFormat("##.##");
	
	public SalesReceiptPrinter5(BluetoothDevice device, Sales sales, iReapAssistant app) {
		this.device = device;
		this.sales = sales;
		this.app = app;
		printer = new BluetoothPrinter();
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}
	
	public void printReceipt() {
		if (printer.connect(device)) {
			try {
				printer.init();
				
				// The search text leads the slip whenever it is not exactly the empty string.
				if (!"".equals(app.getSearchText())) {
					printer.printText(app.getSearchText());
				}
				
				printer.printText(app.getStoreName());

				// Each address part prints on its own line only when it is non-null and non-empty.
				if (app.isPrintStoreAddress()) {
					if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress()))
						printer.printText(app.getStoreAddress());
					if (app.getStoreCity() != null && !"".equals(app.getStoreCity()))
						printer.printText(app.getStoreCity());
					if (app.getStoreState() != null && !"".equals(app.getStoreState()))
						printer.printText(app.getStoreState());
					if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry()))
						printer.printText(app.getStoreCountry());
					if (app.getStorePhone() != null && !"".equals(app.getStorePhone()))
						printer.printText(app.getStorePhone());
				}

				printer.printBytes(("================================").getBytes());

				if (app.isPrintStoreTax()) {
					// The tax ID line prints app.getDescription() as its value.
					printer.printText(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
				}

				printer.printText(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));
				// The order-name label is followed by the hold number of the sale.
				printer.printText(app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());
				
				// The customer name and optional address lines need a partner; without one the
				// whole block is skipped.
				if (sales.getPartner() != null) {
					printer.printText(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());

					if (app.isPrintCustomerAddress()) {
						if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty())
							printer.printText(sales.getPartner().getAddress());
						if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty())
							printer.printText(sales.getPartner().getCity());
						if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty())
							printer.printText(sales.getPartner().getState());
						if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty())
							printer.printText(sales.getPartner().getCountry());
						if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty())
							printer.printText(sales.getPartner().getPostal());
					}										
				}

				printer.printBytes(("================================").getBytes());

				if (copy) {
					printer.printText("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");					
					
					printer.printBytes(("================================").getBytes());
				}						
    
    			String itemCode;
				
				for (Sales.Line line : sales.getLines()) {						
					if (app.isPrintItemCode()) {
						itemCode = line.getArticle().getItemCode();	
						printer.printText(itemCode);						
					}
					
					String desc = line.getArticle().getDescription();
					String tmp;
					// Descriptions wrap in 32-character chunks as in the hold printers: full
					// chunks go out as raw bytes and the remainder through printText.
					while (desc.length() > 0) {
						if (desc.length() > 32) {
							tmp = desc.substring(0, 32);
							desc = desc.substring(32);

							printer.printBytes(tmp.getBytes());
						} else if (desc.length() == 32) {
							printer.printBytes(desc.getBytes());
							desc = "";
						} else {
							printer.printText(desc);
							desc = "";
						}
					}
					
					// Builds a 32-wide row with the amount flush right. For "  2 pcs x 5.000" (15
					// characters) indent is 17, and a gross of "10.000" (6 characters) gets 11
					// spaces, giving 32. If the left part and the amount together pass 32, repeat
					// gets a negative count and the amount follows with no space.
					String grossStr = "  " + app.getQuantityFormat().format(line.getQuantity()) + " "
							+ line.getArticle().getUom() + " x " + app.getMoneyFormat().format(line.getPrice());
					int indent = 32 - grossStr.length();
					String gross = app.getMoneyFormat().format(line.getGrossAmount());
					grossStr += repeat(" ", indent - gross.length()) + gross;
					printer.printBytes(grossStr.getBytes());
					
					// The discount is tested for exact zero, while the tax check below uses a
					// 0.0001 tolerance to ignore rounding noise.
					if (line.getDiscount() != 0) {
						String discount = app.getResources().getString(R.string.text_receipt_discount)
								+ " (" + app.getMoneyFormat().format(line.getDiscount()) + ")";
						printer.printText(discount);
					}
					if (! (Math.abs(line.getTax()) < 0.0001) ) {
						String tax = app.getResources().getString(R.string.text_receipt_tax) + ": "
								+ app.getMoneyFormat().format(line.getTax());
						printer.printText(tax);
					}
					
					if (app.isPrintNote()) {
						String note = line.getNote();
						if (note != null && !note.isEmpty()) {
							note = "*) " + line.getNote();
							printer.printText(note);
						}	
					}
				}
								
				printer.printBytes(("================================").getBytes());
				                   
				StringBuilder str = new StringBuilder();
				String name;
				String value;				

				// Each total row pads the label so the value ends at column 32. For a 7-character
				// label and a 5-character value, indent is 25 and 20 spaces go between them.
				name = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
				int indent = 32 - name.length();
				value = app.getMoneyFormat().format(sales.getGrossAmount());
				str.append(name).append(repeat(" ", indent - value.length())).append(value);
				// Gross is skipped only when it matches net and tax is zero, both within 0.0001.
				if (! ( (Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) && 
						(Math.abs(sales.getTax()) < 0.0001) ) ) {
					printer.printBytes((str.toString()).getBytes());
				}
				
				str = new StringBuilder();
				name = app.getResources().getString(R.string.text_receipt_discount) + ": ";
				indent = 32 - name.length();
				// This row shows gross minus net minus the total discount. Gross 100, net 90 and
				// total discount 4 print "(6)", and the row prints only when that difference is
				// not near zero.
				value = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
				str.append(name).append(repeat(" ", indent - value.length())).append(value);
				if (! (Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001) ) {
					printer.printBytes((str.toString()).getBytes());
				}
				
				str = new StringBuilder();
				name = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
				indent = 32 - name.length();
				value = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
				str.append(name).append(repeat(" ", indent - value.length())).append(value);
				if (! (Math.abs(sales.getDiscTotal()) < 0.0001) ) {
					printer.printBytes((str.toString()).getBytes());
				}								

				str = new StringBuilder();
				// The service-charge label comes from the store settings rather than from string
				// resources.
				name = app.getStore().getServiceChargeText() + ": ";
				indent = 32 - name.length();
				value = app.getMoneyFormat().format(sales.getServiceCharge());
				str.append(name).append(repeat(" ", indent - value.length())).append(value);
				if (! (Math.abs(sales.getServiceCharge()) < 0.0001) ) {
					printer.printBytes((str.toString()).getBytes());
				}
								
				str = new StringBuilder();
				name = app.getResources().getString(R.string.text_receipt_tax) + ": ";
				indent = 32 - name.length();
				// Tax here adds the service-charge tax to the sales tax, for both the value and
				// the zero test.
				value = app.getMoneyFormat().format( sales.getTax() + sales.getServiceChargeTax() );
				str.append(name).append(repeat(" ", indent - value.length())).append(value);
				if (! (Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001) ) {
					printer.printBytes((str.toString()).getBytes());
				}
				
				str = new StringBuilder();
				name = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
				indent = 32 - name.length();
				// The total always prints, with the currency before the amount.
				value = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
				str.append(name).append(repeat(" ", indent - value.length())).append(value);
				printer.printBytes((str.toString()).getBytes());
				
				str = new StringBuilder();
				name = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				indent = 32 - name.length();
				value = app.getQuantityFormat().format(sales.getTotalQuantity());
				// Total quantity is joined by one space, not right-aligned.
				str.append(name).append(repeat(" ", 1)).append(value);
				printer.printText(str.toString());

				// Three full rows of spaces advance the paper after the totals.
				printer.printBytes((repeat(" ", 32)).getBytes());
				printer.printBytes((repeat(" ", 32)).getBytes());
				printer.printBytes((repeat(" ", 32)).getBytes());
				printer.flush();	
			} catch (Exception e) {
				Log.e(SalesReceiptPrinter5.class.getName(), String.valueOf(e.getMessage()));
			}
			
			// Runs on a new thread whether or not printing threw; the connection is not closed
			// inside this method.
			new Thread(new SimpleSalesPrinterCloser(this)).start();
		} else {
			Log.e(SalesReceiptPrinter5.class.getName(), "cannot connect to printer");
		}		
	}

	/**
	 * Builds str repeated times times. A zero or negative count yields an empty string, which is
	 * how over-long rows end up unpadded.
	 */
	public String repeat(String str, int times) {
		StringBuffer s = new StringBuffer();
	    for(int i = 1; i <= times; i++)
	        s.append(str);
	    return s.toString();
	}
}
