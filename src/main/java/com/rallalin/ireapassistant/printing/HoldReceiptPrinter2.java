/*
 * Lays out a held order as a 32-column receipt and sends it to a Bluetooth printer. print connects
 * first. It then emits the header (title, store, optional address and tax id), the document date,
 * the hold number and the customer, then each line item, then the totals block. All of this runs
 * inside one try, so a failure is only logged. Afterwards a HoldDisconnectTask on a new thread
 * receives this object. Right-aligned rows are built with repeat, which pads between a label and
 * its value so together they fill 32 characters. Call setCopy before print to add the copy banner.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;

public class HoldReceiptPrinter2 {
	private iReapAssistant app;
	private Sales sales;
	/**
	 * Created in the constructor; connect, every print call and flush go through this handle, and
	 * this object is passed to the disconnect task afterwards.
	 */
	BluetoothPrinter printer;
	private BluetoothDevice device;
	private boolean copy = false;
	private DecimalFormat amountFormat = new DecimalFormat("##.##");

	public HoldReceiptPrinter2(BluetoothDevice aUsbDevice, Sales sales,iReapAssistant app) {
		this.device = aUsbDevice;
		this.sales = sales;
		this.app = app;
		printer = new BluetoothPrinter();
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	public void print() {
		// If connect reports failure, nothing is printed, the error is logged and no disconnect
		// task is started.
		boolean isOnLine = printer.connect(device);
		if(isOnLine){
			try {
				printer.init();
				// print receipt title
				if (!"".equals(app.getSearchText())) {
					printer.printText(app.getSearchText());
				}		
				// print company name
				printer.printText(app.getStoreName());
				// print company detail address here
				if(app.isPrintStoreAddress()){
					// Each store field prints on its own line only when it is non-null and
					// non-empty, so blank fields leave no empty rows.
					if((app.getStoreAddress() != null) && (!"".equals(app.getStoreAddress()))){
						printer.printText(app.getStoreAddress());
					}
					
					if((app.getStoreCity() != null) && (!"".equals(app.getStoreCity()))){
						printer.printText(app.getStoreCity());
					}
					
					if((app.getStoreState() != null) && (!"".equals(app.getStoreState()))){
						printer.printText(app.getStoreState());
					}
					
					if((app.getStoreCountry() != null) && (!"".equals(app.getStoreCountry()))){
						printer.printText(app.getStoreCountry());
					}
					
					if((app.getStorePhone() != null) && (!"".equals(app.getStorePhone()))){
						printer.printText(app.getStorePhone());
					}
				}	
				// print tax id here
				printer.printBytes("================================".getBytes());
				if(app.isPrintStoreTax()){
					printer.printText(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
				}			
				// print date & time here
				printer.printText(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));
				
				// print hold no here
				printer.printText(app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());	
				// print customer detail here
				if(sales.getPartner() != null){
					printer.printText(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
					// print customer address here
					if(app.isPrintCustomerAddress()){
						if((sales.getPartner().getAddress() != null)&&(!sales.getPartner().getAddress().isEmpty())){
							printer.printText(sales.getPartner().getAddress());
						}
						if((sales.getPartner().getCity() != null)&&(!sales.getPartner().getCity().isEmpty())){
							printer.printText(sales.getPartner().getCity());
						}
						if((sales.getPartner().getState() != null)&&(!sales.getPartner().getState().isEmpty())){
							printer.printText(sales.getPartner().getState());
						}
						if((sales.getPartner().getCountry() != null)&&(!sales.getPartner().getCountry().isEmpty())){
							printer.printText(sales.getPartner().getCountry());
						}
						if((sales.getPartner().getPostal() != null)&&(!sales.getPartner().getPostal().isEmpty())){
							printer.printText(sales.getPartner().getPostal());
						}
					}
				}			
				
				printer.printBytes("================================".getBytes());

				// The copy banner sits between the header rule and the items, so a reprint is
				// marked before any amounts.
				if (this.copy) {
					printer.printText("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");
					printer.printBytes("================================".getBytes());
				}
				for (Sales.Line line : sales.getLines()) {
					if (app.isPrintItemCode()) {
						printer.printText(line.getArticle().getItemCode());
					}

					// Splits the description into 32-character pieces. A 70-character name sends
					// 32 and 32 via printBytes, then the last 6 via printText. Exactly 32
					// characters go out once via printBytes and end the loop. An empty description
					// prints nothing.
					String itemDesc = line.getArticle().getDescription();
					while (itemDesc.length() > 0) {
						if (itemDesc.length() > 32) {
							String toPrintItemDesc = itemDesc.substring(0, 32);
							itemDesc = itemDesc.substring(32);
							printer.printBytes(toPrintItemDesc.getBytes());
						} else if (itemDesc.length() == 32) {
							printer.printBytes(itemDesc.getBytes());
							itemDesc = "";
						} else {
							printer.printText(itemDesc);
							itemDesc = "";
						}
					}

					// The item row starts with two spaces, then quantity, unit and unit price; the
					// gross amount is right-aligned after them.
					String itemLine = "  " + app.getQuantityFormat().format(line.getQuantity()) + " "
							+ line.getArticle().getUom() + " x "
							+ app.getMoneyFormat().format(line.getPrice());
					// Pad width is 32 minus the left text minus the formatted amount, so a
					// 20-character left part and a 7-character amount give 5 spaces. If the sum
					// already exceeds 32, the count is zero or negative, repeat returns an empty
					// string and the two parts abut.
					String spaces = this.repeat(" ",
							((32 - itemLine.length()) - app.getMoneyFormat().format(line
									.getGrossAmount()).length()));
					itemLine += spaces
							+ app.getMoneyFormat().format(line.getGrossAmount());
					printer.printBytes(itemLine.getBytes());
					// check line discount
					if (line.getDiscount() != 0) {
						
						String itemDisc = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(line.getDiscount()) + ")";
						printer.printText(itemDisc);
					}
					// check line tax
					if (!(Math.abs(line.getTax()) < 0.0001)) {
						String taxLine = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(line.getTax());
						printer.printText(taxLine);
						
					}
					// check line note
					if(app.isPrintNote()){
						if(line.getNote() != null){
							if(!line.getNote().isEmpty()){
								String itemNote = "*) " + line.getNote();
								printer.printText(itemNote);
							}
						}
					}
					
				}

				printer.printBytes("================================".getBytes());
				// print gross amount here
				String grossAmount = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
				String spaces = this.repeat(" ", ((32 - grossAmount.length()) - app.getMoneyFormat().format(
						sales.getGrossAmount()).length()));
				grossAmount = grossAmount + spaces
						+ app.getMoneyFormat().format(sales.getGrossAmount());
				// The gross row prints only when gross and net differ, or tax is nonzero, each
				// compared against 0.0001.
				if((Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) && (Math.abs(sales.getTax()) < 0.0001)){
				}else{
					printer.printBytes(grossAmount.getBytes());
				}
				
				// print discount here
				String discount = app.getResources().getString(R.string.text_receipt_discount) + ": ";
				// The discount row shows the part of gross minus net not covered by the total
				// discount. Gross 100, net 85 and total discount 10 leave 5, printed in
				// parentheses. The row is skipped when that remainder is within 0.0001 of zero.
				String spaces2 = this.repeat(" ",
						((32 - discount.length()) - ("("  + app.getMoneyFormat().format(
								sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")").length()));
				discount = discount + spaces2 + "(" + app.getMoneyFormat().format(
						sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
				if(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001){
				}else{
					printer.printBytes(discount.getBytes());
				}
				// print total discount here
				String discountTotal = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
				String spaces3 = this.repeat(" ",
						((32 - discountTotal.length()) - ("(" + app.getMoneyFormat().format(
								sales.getDiscTotal()) + ")").length()));
				discountTotal = discountTotal + spaces3 + "("
						+ app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
				if(Math.abs(sales.getDiscTotal()) < 0.0001){
				}else{
					printer.printBytes(discountTotal.getBytes());
				}
				// print service charge here
				String charge = (app.getStore().getServiceChargeText()) + ": ";
				String spaces5 = this.repeat(" ", ((32 - charge.length()) - app.getMoneyFormat()
						.format(sales.getServiceCharge()).length()));
				charge = charge + spaces5
						+ app.getMoneyFormat().format(sales.getServiceCharge());
				if(Math.abs(sales.getServiceCharge()) < 0.0001){
				}else{
					printer.printBytes(charge.getBytes());
				}
				
				
				// print tax here
				String tax = app.getResources().getString(R.string.text_receipt_tax) + ": ";
				// The tax row sums sales tax and service-charge tax, and is padded and hidden
				// based on that combined value.
				String spaces4 = this.repeat(" ", ((32 - tax.length()) - app.getMoneyFormat()
						.format(sales.getTax() + sales.getServiceChargeTax()).length()));
				tax = tax + spaces4
						+ app.getMoneyFormat().format(sales.getTax()+ sales.getServiceChargeTax());
				if(Math.abs(sales.getTax()+ sales.getServiceChargeTax()) < 0.0001){
				
				}else{
					printer.printBytes(tax.getBytes());
				}
				// print total amount here
				String totalAmount = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
				// The total row always prints; the currency code and a space count toward the
				// amount's width when computing padding.
				String space6 = this.repeat(" ",
						((32 - totalAmount.length()) - (app.getCurrency() + " " + app.getMoneyFormat().format(
								sales.getTotalAmount())).length()));
				totalAmount = totalAmount + space6 + (app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount()));
				printer.printBytes(totalAmount.getBytes());
				// print total quantity here, separated by a single space
				String totalQuantity = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				String space7 = this.repeat(" ", 1);
				totalQuantity = totalQuantity + space7 + (app.getQuantityFormat().format(sales.getTotalQuantity()));
				printer.printText(totalQuantity);
				
				// Five all-space rows of full width follow the totals before flush, leaving blank
				// paper below the last line.
				printer.printBytes(this.repeat(" ", 32).getBytes());
				printer.printBytes(this.repeat(" ", 32).getBytes());
				printer.printBytes(this.repeat(" ", 32).getBytes());
				printer.printBytes(this.repeat(" ", 32).getBytes());
				printer.printBytes(this.repeat(" ", 32).getBytes());
				
				printer.flush();
			} catch (Exception e) {
				// Exceptions from this block are logged with their stack trace and not rethrown,
				// and the disconnect thread below still starts.
				Log.e(HoldReceiptPrinter2.class.getName(), String.valueOf(e.getMessage()), e);
			}
			new Thread(new HoldDisconnectTask(this)).start();
			
		}else{
			
			Log.e(HoldReceiptPrinter2.class.getName(), "cannot connect to printer");

		}

	}

	
	/**
	 * Appends s the given number of times; zero or a negative count yields an empty string, which
	 * the padding code relies on when a row overflows 32 characters.
	 */
	public String repeat(String s, int times) {
		StringBuffer ret = new StringBuffer();
		for (int i = 1; i <= times; i++) {
			ret.append(s);
		}
		return ret.toString();
	}

}
