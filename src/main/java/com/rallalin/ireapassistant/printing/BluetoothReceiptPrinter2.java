/*
 * Prints one sale as a 32-column text receipt on a Bluetooth printer, sending each line through
 * the static PrinterDriver as it is built. print() connects to the device's address and checks
 * that the printer is online. It then resets and initializes the printer and writes the header,
 * then the store and customer details. After that come an optional copy banner, one block per sale
 * line, and the totals. It ends with three padded blank lines and a paper cut. Settings, captions
 * and number formats come from the assistant, and amounts come from the sale. pad() supplies the
 * spaces that right-align amounts within the 32 columns.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;

import printersdk.driver.PrinterDriver;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;

/**
 * Holds one sale, its target device and its settings for print(); copy is the only option that can
 * be changed after construction.
 */
public class BluetoothReceiptPrinter2 {
	
	/**
	 * Only its address is used, to open the PrinterDriver connection.
	 */
	private BluetoothDevice device;
	private iReapAssistant assistant;
	private Sales sales;
	/**
	 * When true, print() adds a copy banner and an extra rule between the customer block and the
	 * item lines.
	 */
	private boolean copy = false;
	private DecimalFormat decimalFormat = new DecimalFormat("##.##") ; 

	public BluetoothReceiptPrinter2(BluetoothDevice device, Sales sales, iReapAssistant assistant) {
		this.device = device;

		this.sales = sales;
		this.assistant = assistant;
	}
	
	public void setCopy(boolean copy) {
		this.copy = copy;
	}
	
	public void print() {
		// Closes any open driver connection before connecting to this device; if the connect
		// fails, it closes again and returns without printing or logging anything.
		PrinterDriver.close();
		if (!PrinterDriver.connect(device.getAddress())) {
			PrinterDriver.close();
			return;
		}
		
		// Printing goes ahead only when the driver reports the printer online; otherwise the only
		// effect is the error log in the else branch.
		if (PrinterDriver.isOffline() == false) 
		{
			try 
			{
				PrinterDriver.reset();
				PrinterDriver.initialize();
				
				assistant.isPrintLogo();
				
				// The search text is skipped only when it equals the empty string.
				if (!"".equals(assistant.getSearchText()))
					PrinterDriver.printLine(assistant.getSearchText());
				
				PrinterDriver.printLine(assistant.getStoreName());
				
				// Each store field gets its own line only when the setting is on and the field is
				// non-null and non-empty, so missing fields leave no blank line.
				if (assistant.isPrintStoreAddress()) {
					if (assistant.getStoreAddress()!=null && !"".equals(assistant.getStoreAddress()))
						PrinterDriver.printLine(assistant.getStoreAddress());
			
					if (assistant.getStoreCity()!=null && !"".equals(assistant.getStoreCity()))
						PrinterDriver.printLine(assistant.getStoreCity());
			
					if (assistant.getStoreState()!=null && !"".equals(assistant.getStoreState()))
						PrinterDriver.printLine(assistant.getStoreState());
			
					if (assistant.getStoreCountry()!=null && !"".equals(assistant.getStoreCountry()))
						PrinterDriver.printLine(assistant.getStoreCountry());
					
					if (assistant.getStorePhone()!=null && !"".equals(assistant.getStorePhone())) 
						PrinterDriver.printLine(assistant.getStorePhone());
					
				}
				// Rules are 32 '=' characters wide, the same width every alignment calculation
				// below assumes.
				PrinterDriver.printLine("================================");
				
				if (assistant.isPrintStoreTax())
					PrinterDriver.printLine(assistant.getResources().getString(R.string.text_receipt_tax_id) + ": " + assistant.getDescription());
	    		
				PrinterDriver.printLine(assistant.getResources().getString(R.string.text_receipt_date) + ": " + assistant.getDateFormat().format(sales.getDocDate()));
				// The order-name caption is followed by the sale's hold number.
				PrinterDriver.printLine(assistant.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());
				if (sales.getPartner() !=null ) {
					PrinterDriver.printLine(assistant.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
					
					if (assistant.isPrintCustomerAddress()) {
						//************** Customer Address *******************
						
						//Address
						if (sales.getPartner().getAddress()!=null && !sales.getPartner().getAddress().isEmpty()) {
							PrinterDriver.printLine(sales.getPartner().getAddress());
						}
						
						//City
						if (sales.getPartner().getCity()!=null && !sales.getPartner().getCity().isEmpty()) {
							PrinterDriver.printLine(sales.getPartner().getCity());
						}
						
						//State
						if (sales.getPartner().getState()!=null && !sales.getPartner().getState().isEmpty()) {
							PrinterDriver.printLine(sales.getPartner().getState());
						}
						
						//Country
						if (sales.getPartner().getCountry()!=null && !sales.getPartner().getCountry().isEmpty()) {
							PrinterDriver.printLine(sales.getPartner().getCountry());
						}
						
						//Postal
						if (sales.getPartner().getPostal()!=null && !sales.getPartner().getPostal().isEmpty()) {
							PrinterDriver.printLine(sales.getPartner().getPostal());
						}
						
						//************** End of Customer Address *******************
					}
				}
				PrinterDriver.printLine("================================");
				if (copy) {
					PrinterDriver.printLine("* * * " + assistant.getResources().getString(R.string.text_receipt_copy) + " * * *");
					PrinterDriver.printLine("================================");
				}
				// Each sale line prints an optional item code, then the wrapped description, then
				// a quantity x price row with the gross amount on the right. Discount, tax and
				// note rows follow only when they are non-zero or present.
				for (Sales.Line line : sales.getLines()) {
					if (assistant.isPrintItemCode()) {
						PrinterDriver.printLine(line.getArticle().getItemCode());
					}
					
					// wrap the description at 32 characters per line
					String desc = line.getArticle().getDescription();
					// Cuts the description into 32-character pieces; for example, 70 characters
					// print as 32, 32 and 6. The ==32 branch does the same as the last branch, and
					// an empty description prints no line.
					while (desc.length()>0) {
						if (desc.length()>32) {
							String currentline = desc.substring(0, 32);
							desc = desc.substring(32);
							
							PrinterDriver.printLine(currentline);
						} else if (desc.length()==32) {
							PrinterDriver.printLine(desc);
							desc = "";
						} else {
							PrinterDriver.printLine(desc);
							desc = "";
						}
					}
					String qtyPrice = "  " + assistant.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom() + " x " + assistant.getMoneyFormat().format(line.getPrice());
					// Spaces fill whatever the left text and the amount leave of 32 columns. For
					// example, "  2 pcs x 10.00" (15 chars) with total "20.00" (5 chars) gets 12
					// spaces. If the text is too long, pad returns nothing and the line runs past
					// 32.
					int size = 32 - qtyPrice.length();
					String total = assistant.getMoneyFormat().format(line.getGrossAmount());
					size = size - total.length();
					PrinterDriver.printLine(qtyPrice + pad(" ", size) + total);
					
					//discount
					if (line.getDiscount()!=0.0) {
						PrinterDriver.printLine(assistant.getResources().getString(R.string.text_receipt_discount) + " (" + assistant.getMoneyFormat().format(line.getDiscount()) + ")");
					}
					
					//tax
					if (line.getTax()!=0.0) {
						PrinterDriver.printLine(assistant.getResources().getString(R.string.text_receipt_tax) + ": " + assistant.getMoneyFormat().format(line.getTax()));
					}
					
					if (assistant.isPrintNote() && line.getNote()!=null && !line.getNote().isEmpty()) {
						PrinterDriver.printLine("*) " + line.getNote());
					}
				}

				PrinterDriver.printLine("================================");
				
				//grossamount
				String caption = assistant.getResources().getString(R.string.text_receipt_grossamount) + ": ";
				int size = 32 - caption.length();
				String total = assistant.getMoneyFormat().format(sales.getGrossAmount());
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				// Gross is shown only when it differs from net by at least 0.0001 or the tax is
				// non-zero; the tolerance keeps floating-point residue from counting as a
				// difference.
				if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount())<0.0001) || !(Math.abs(sales.getTax())<0.0001)) {
					PrinterDriver.printLine(caption);
				}
				
				//discount on item
				caption = assistant.getResources().getString(R.string.text_receipt_discount) + ": ";
				size = 32 - caption.length();
				// Item-level discount is derived rather than stored: gross 100, net 85 and
				// discTotal 10 give 5, shown in parentheses.
				total = "(" + assistant.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal())<0.0001)) {
					PrinterDriver.printLine(caption);
				}
				
				//discount
				caption = assistant.getResources().getString(R.string.text_receipt_discount_total) + ": ";
				size = 32 - caption.length();
				total = "(" + assistant.getMoneyFormat().format(sales.getDiscTotal()) + ")";
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				// This row and the service-charge and tax rows print only when their amount is at
				// least 0.0001 in size.
				if (!(Math.abs(sales.getDiscTotal())<0.0001)) {
					PrinterDriver.printLine(caption);
				}
				
				//service charge
				caption = assistant.getStore().getServiceChargeText() + ": ";
				size = 32 - caption.length();
				total = assistant.getMoneyFormat().format(sales.getServiceCharge());
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				if (!(Math.abs(sales.getServiceCharge())<0.0001)) {
					PrinterDriver.printLine(caption);
				}
				
				//tax
				caption = assistant.getResources().getString(R.string.text_receipt_tax) + ": ";
				size = 32 - caption.length();
				// The tax row combines line tax and service-charge tax into one figure.
				total = assistant.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax())<0.0001)) {
					PrinterDriver.printLine(caption);
				}
				
				//total amount
				caption = assistant.getResources().getString(R.string.text_receipt_totalamount) + ": ";
				size = 32 - caption.length();
				// Total amount is always printed, with the currency prefix counted in the right
				// alignment.
				total = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(sales.getTotalAmount());
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				PrinterDriver.printLine(caption);
				
				//total quantity
				caption = assistant.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				total = assistant.getQuantityFormat().format(sales.getTotalQuantity());
				// Total quantity is not right-aligned; it follows its caption after a single
				// space.
				caption = caption + pad(" ", 1) + total;
				PrinterDriver.printLine(caption);
				
				// Three 32-space lines feed the printed text past the cutter before cutPaper.
				PrinterDriver.printLine(pad(" ", 32));
				PrinterDriver.printLine(pad(" ", 32));
				PrinterDriver.printLine(pad(" ", 32));
				PrinterDriver.cutPaper();
				PrinterDriver.close();
			}
			catch (Exception e) 
			{
				// String.valueOf turns a null exception message into the text "null" for the log.
				android.util.Log.e(BluetoothReceiptPrinter2.class.getName(), String.valueOf(e.getMessage()));
			}
		} 
		else 
		{
			android.util.Log.e(BluetoothReceiptPrinter2.class.getName(), "cannot connect to printer");
		}
	}
	
	// repeats chars the given number of times
	public String pad(String chars, int size) {
		// Appends chars size times, so a size of zero or less returns an empty string and a
		// multi-character chars yields size times its length.
		StringBuffer strBuff = new StringBuffer();
		for (int i=1; i<=size; i++) {
			strBuff.append(chars);
		}
		return strBuff.toString();
	}
}
