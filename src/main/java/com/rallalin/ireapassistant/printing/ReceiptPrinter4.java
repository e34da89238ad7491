/*
 * Prints a sales receipt as 32-column text on a Bluetooth printer through the static
 * PrinterDriver. print() resets and opens the connection, then writes a header (optional title,
 * store details, tax id, dates, document number, customer) and an optional centred copy marker. A
 * block for each sales line follows, then a totals section that skips amounts near zero, payment
 * details chosen by the pay method's type code, and a footer, before the paper feed and close.
 * Amounts are right-aligned by padding the gap between label and value with repeat, so each line
 * fills 32 characters. setPayMethod has to be called before print, because the payment section
 * reads payMethod's type without a null check.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;
import java.util.Date;

import printersdk.driver.PrinterDriver;

public class ReceiptPrinter4 {
	private iReapAssistant app;
	private BluetoothDevice device;
	private Sales sales;
		
	private DecimalFormat amountFormat = new DecimalFormat("##.##");
	private boolean copy = false;
	private PayMethod payMethod;
	
	public ReceiptPrinter4(BluetoothDevice device, Sales sales, iReapAssistant app) {
		this.device = device;
		this.sales = sales;
		this.app = app;
	}	
	
	public void setCopy(boolean copy) {
		this.copy = copy;
	}
	
	public void setPayMethod(PayMethod payMethod) {
		this.payMethod = payMethod;
	}
	
	public void print() {
		// Closes any connection left on the shared static driver before connecting; a failed
		// connect closes the driver again and returns with nothing logged.
		PrinterDriver.close();	
		if(!PrinterDriver.connect(device.getAddress())) {
			PrinterDriver.close();
			return;
		}
		// A connect that reports success but leaves the driver disconnected is logged in the else
		// branch.
		if(!PrinterDriver.isDisconnected()) {
			try {
				PrinterDriver.init();
				PrinterDriver.setDefaultFormat();

				// The title line is skipped when the title is exactly the empty string.
				if(!"".equals(app.getReceiptTitle())) {
					PrinterDriver.printLine(app.getReceiptTitle());
				}
				PrinterDriver.printLine(app.getStoreName());
				// Each store detail goes on its own line, and only when the setting is on and that
				// value is neither null nor empty.
				if(app.isPrintStoreAddress()) {
					if(!(app.getStoreAddress()==null) && !"".equals(app.getStoreAddress())) {
						PrinterDriver.printLine(app.getStoreAddress());		
					}
					if(!(app.getStoreCity()==null) && !"".equals(app.getStoreCity())) {
						PrinterDriver.printLine(app.getStoreCity());
					}
					if(!(app.getStoreState()==null) && !"".equals(app.getStoreState())) {
						PrinterDriver.printLine(app.getStoreState());		
					}				
					if(!(app.getStoreCountry()==null) && !"".equals(app.getStoreCountry())) {
						PrinterDriver.printLine(app.getStoreCountry());
					}
					if(!(app.getStorePhone()==null) && !"".equals(app.getStorePhone())) {
						PrinterDriver.printLine(app.getStorePhone());
					}					
				}
				// The rule is 32 characters wide, the column width that every padding calculation
				// below assumes.
				PrinterDriver.printLine("================================");
				if(app.isPrintStoreTax()) {
					// The tax id value comes from app.getDescription().
					PrinterDriver.printLine(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
				}
				PrinterDriver.printLine(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()) );
				// This timestamp is the moment of printing, separate from the document date above.
				if(app.isPrintedDate()) {
					PrinterDriver.printLine(app.getResources().getString(R.string.text_receipt_transaction) + ": " + app.getDateTimeFormat().format(new Date()));
				}
				PrinterDriver.printLine(app.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum());
				// The customer block appears only when a partner is attached; each address part
				// also needs the customer-address setting and must be non-empty.
				if(sales.getPartner()!=null) {
					PrinterDriver.printLine(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
					if(app.isPrintCustomerAddress()) {
						if (!(sales.getPartner().getAddress()==null) && !sales.getPartner().getAddress().isEmpty()) {
							
							PrinterDriver.printLine(sales.getPartner().getAddress());
						}
						if (!(sales.getPartner().getCity()==null) && !sales.getPartner().getCity().isEmpty()) {
							
							PrinterDriver.printLine(sales.getPartner().getCity());
						}
						if (!(sales.getPartner().getState()==null) && !sales.getPartner().getState().isEmpty()) {
							
							PrinterDriver.printLine(sales.getPartner().getState());
						}	
						if (!(sales.getPartner().getCountry()==null) && !sales.getPartner().getCountry().isEmpty()) {
							
							PrinterDriver.printLine(sales.getPartner().getCountry());
						}	
						if (!(sales.getPartner().getPostal()==null) && !sales.getPartner().getPostal().isEmpty()) {
							
							PrinterDriver.printLine(sales.getPartner().getPostal());
						}
					}
				}
				PrinterDriver.printLine("================================");				
				if(copy) {
					
					String txtcopy = "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *";
					StringBuffer leadingSpace = new StringBuffer();
					// Centres the marker with (32 - length) / 2 leading spaces using integer
					// division, so a 17-character marker gets 7 spaces; a marker of 32 or more
					// characters gets no padding.
					for(int j=1; j<=(32-txtcopy.length())/2; j++) {
					   leadingSpace.append(" ");
					}
					leadingSpace.append(txtcopy);					
					PrinterDriver.printLine(leadingSpace.toString());	
					PrinterDriver.printLine("================================");					
				}
				for (Sales.Line line : sales.getLines() ) {	
					if(app.isPrintItemCode()) {
						PrinterDriver.printLine(line.getArticle().getItemCode());
					}
					String desc = line.getArticle().getDescription();
					// Splits the description into 32-character printer lines: 70 characters print
					// as 32, 32 and 6, and an empty description prints no line.
					while(desc.length()>0) {
						if(desc.length()>32) {
							String descOut = desc.substring(0, 32);
							desc = desc.substring(32);
							PrinterDriver.printLine(descOut);
						} else if(desc.length()==32) {
							PrinterDriver.printLine(desc);
							desc = "";
						} else {
							PrinterDriver.printLine(desc);
							desc = "";
						}
					}					
					// The indented quantity, unit and unit price sit on the left, with the gross
					// amount right-aligned. If quantityText is 18 characters and the amount is 6,
					// width is 14 and 8 spaces bring the line to 32. When the two parts together
					// exceed 32, repeat gets a negative count and adds no spaces.
					String quantityText = "  " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom() + " x " + app.getMoneyFormat().format(line.getPrice());
					int width = 32 - quantityText.length();
					String amount = app.getMoneyFormat().format(line.getGrossAmount());
					PrinterDriver.printLine(quantityText + repeat(" ", width-amount.length()) + amount);
					// The per-line discount and tax lines appear only for non-zero values,
					// compared exactly.
					if(line.getDiscount()!=0) {
						PrinterDriver.printLine(app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(line.getDiscount()) + ")");
					}
					if(line.getTax()!=0) {
						PrinterDriver.printLine(app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(line.getTax()));
					}
					if(app.isPrintSalesTeam()) {
						if(line.getTeam1()!=null) {
							// A team member is shown by full name, falling back to the email when
							// the name is blank after trimming.
							if(!line.getTeam1().getFullName().trim().isEmpty()) {
								PrinterDriver.printLine(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getFullName()));
							} else {
								PrinterDriver.printLine(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getEmail()));
							}
						}
						if(line.getTeam2()!=null) {
							if(!line.getTeam2().getFullName().trim().isEmpty()) {
								PrinterDriver.printLine(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getFullName()));
							} else {
								PrinterDriver.printLine(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getEmail()));
							}
						}						
					}
					if(app.isPrintNote()) {
						if (!(line.getNote()==null) && !line.getNote().isEmpty()) {
							PrinterDriver.printLine("*) " + line.getNote());
						}
					}					
				}
				PrinterDriver.printLine("================================");
				
				String label = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
				int width = 32 - label.length();
				String value = app.getMoneyFormat().format(sales.getGrossAmount());
				label = label + repeat(" ", width-value.length()) + value ;
				// The gross amount is shown only when net differs from gross or the tax is
				// non-zero, each tested against a 0.0001 tolerance; a sale with neither goes
				// straight to the total.
				if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax())<0.0001)) //if there is a discount or tax
				{
					PrinterDriver.printLine(label);
				}
				
				label = app.getResources().getString(R.string.text_receipt_discount) + ": ";
				width = 32 - label.length();
				// The item discount is what remains of gross minus net after the order discount:
				// gross 100, net 85 and discTotal 10 give 5, printed as (5).
				value = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
				label = label + repeat(" ", width-value.length()) + value ;
				if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) { //if there is discount on individual item
					PrinterDriver.printLine(label);
				}
				
				label = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
				width = 32 - label.length();
				value = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
				// Builds the same padding as repeat, inline; a negative gap leaves it empty.
				StringBuffer spaces = new StringBuffer();
				for(int j=1; j<=width-value.length(); j++) {
				   spaces.append(" ");
				}
				if(!(Math.abs(sales.getDiscTotal()) < 0.0001)) { //if there is discount
					PrinterDriver.printLine(label + spaces.toString() + value);
				}

				// The service-charge label text comes from the store settings rather than from
				// string resources.
				label = app.getStore().getServiceChargeText() + ": ";
				width = 32 - label.length();
				value = app.getMoneyFormat().format(sales.getServiceCharge());
				spaces = new StringBuffer();
				for(int j=1; j<=width-value.length(); j++) {
				   spaces.append(" ");
				}
				if(!(Math.abs(sales.getServiceCharge()) < 0.0001)) { //if there is a service charge
					PrinterDriver.printLine(label + spaces.toString() + value);
				}
	
				label = app.getResources().getString(R.string.text_receipt_tax) + ": ";
				width = 32 - label.length();
				// The tax line adds the sales tax and the tax on the service charge together.
				value = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
				label = label + repeat(" ", width-value.length()) + value ;
				if(!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)) { //if there is tax
					PrinterDriver.printLine(label);
				}
				
				label = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
				width = 32 - label.length();
				// The total is always printed, prefixed by the currency and a space.
				value = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
				label = label + repeat(" ", width-value.length()) + value ;
				PrinterDriver.printLine(label);

				label = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				label.length();
				String quantity = app.getQuantityFormat().format(sales.getTotalQuantity());
				PrinterDriver.printLine(label + repeat(" ", 1) + quantity);		
				
				Payment payment = sales.getPayment();
				// Payment details depend on the pay method type. "T" prints the cash paid and any
				// non-zero change; "C" prints the card amount, holder and masked number. "E"
				// prints the method name and the e-money amount, and "CR" prints the due date,
				// method name and credit amount. Any other type prints no payment lines.
				if("T".equals(payMethod.getType())) {
					label = app.getResources().getString(R.string.text_receipt_cash) + ": ";
					width = 32 - label.length();
					value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					label = label + repeat(" ", width-value.length()) + value ;
					PrinterDriver.printLine(label);
					label = app.getResources().getString(R.string.text_receipt_change) + ": ";
					width = 32 - label.length();
					value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getChanges());
					label = label + repeat(" ", width-value.length()) + value ;
					if(!(Math.abs(payment.getChanges()) < 0.0001)) { //if changes exists
						PrinterDriver.printLine(label);
					}					
				} else if("C".equals(payMethod.getType())) {
					label = app.getResources().getString(R.string.text_receipt_card) + ": ";
					width = 32 - label.length();
					value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					label = label + repeat(" ", width-value.length()) + value ;
					PrinterDriver.printLine(label);		
					label = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
					width = 32 - label.length();
					value = payment.getCardname();
					label = label + repeat(" ", width-value.length()) + value ;
					PrinterDriver.printLine(label);	
					label = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
					width = 32 - label.length();
					// At most the first four characters of the card number appear before a fixed
					// mask: "1234567" prints 1234-xxxx-xxxx-xxxx and "12" prints
					// 12-xxxx-xxxx-xxxx.
					int digits = 4;
					if(payment.getCardno().length() < 4) {
						digits = payment.getCardno().length();
					}
					value = payment.getCardno().substring(0,digits) + "-xxxx-xxxx-xxxx";
					label = label + repeat(" ", width-value.length()) + value ;
					PrinterDriver.printLine(label);					
				} else if("E".equals(payMethod.getType())) {
					label = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
					// Here the padding is found by subtracting the name length up front, which
					// gives the same 32-column alignment as the other rows.
					width = 32 - label.length()  - payMethod.getName().length();
					value = payMethod.getName();
					label = label + repeat(" ", width) + value ;
					PrinterDriver.printLine(label);					
					label = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
					width = 32 - label.length();
					value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					label = label + repeat(" ", width-value.length()) + value ;
					PrinterDriver.printLine(label);					
				} else if("CR".equals(payMethod.getType())) {
					label = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
					// The due date is formatted once to size the gap and again as the printed
					// value.
					width = 32 - label.length() - app.getDateFormat().format(payment.getDueDate()).length();
					value = app.getDateFormat().format(payment.getDueDate());
					label = label + repeat(" ", width) + value ;
					PrinterDriver.printLine(label);
					label = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
					width = 32 - label.length()  - payMethod.getName().length();
					value = payMethod.getName();
					label = label + repeat(" ", width) + value ;
					PrinterDriver.printLine(label);						
					label = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
					width = 32 - label.length();
					value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					label = label + repeat(" ", width-value.length()) + value ;
					PrinterDriver.printLine(label);						
				}
			
				// A blank line, then the footer when it is neither null nor empty, then three more
				// blank lines are printed before the paper feed.
				PrinterDriver.printLine(repeat(" ", 32)); 
				if(!(app.getReceiptFooter()==null) && !app.getReceiptFooter().isEmpty()) {
					PrinterDriver.printLine(app.getReceiptFooter()); 
				}
				PrinterDriver.printLine(repeat(" ", 32)); 
				PrinterDriver.printLine(repeat(" ", 32)); 			
				PrinterDriver.printLine(repeat(" ", 32)); 
				
				PrinterDriver.feedPaper();
				PrinterDriver.close();
			} catch (Exception e) {
				// Any exception during printing is logged with its message and not rethrown.
				Log.e(ReceiptPrinter4.class.getName(), String.valueOf(e.getMessage()));
			}
		} else {
			Log.e(ReceiptPrinter4.class.getName(), "cannot connect to printer");
		}	
	}
	
	/**
	 * Concatenates s the given number of times; a zero or negative count yields an empty string,
	 * which is why over-long rows end up unpadded.
	 */
	public String repeat(String s, int times) {
		StringBuilder spaces = new StringBuilder();
		for(int j=1; j<=times; j++) {
		   spaces.append(s);
		}
		return spaces.toString();
	}
	
}
