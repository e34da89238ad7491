/*
 * Lays out a sales receipt as 48-column text lines on its own BixolonPrinter. The order is: header
 * with title, store and customer details, then one block per sales line, then totals. After that
 * come the payment lines chosen by the pay method's type code, and the footer. Callers set copy
 * and payMethod before printReceipt; payMethod is read with no null check, so leaving it unset
 * throws inside the try. That stops the receipt part way, and the exception is only logged.
 * Whether printing finished or threw, a PrintSessionCloser thread gets this object once connect()
 * succeeded; a failed connect prints nothing and starts no closer.
 */
package com.rallalin.ireapassistant.printing;

import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;

import java.util.Date;

import printersdk.bixolon.BixolonPrinter;

/**
 * Most value rows are right-aligned to 48 columns. The label is padded with pos - value.length()
 * spaces, where pos = 48 - label.length().
 */
public class ReceiptPrinter13 {
	
	/**
	 * Each receipt has its own printer, which its closer thread releases.
	 */
	BixolonPrinter printer;
		
	private Sales sales;
	private iReapAssistant app;
	private boolean copy;
	private PayMethod payMethod;
	private String label;
	
	public ReceiptPrinter13(Sales sales, iReapAssistant app) {
		this.copy = false;
		this.sales = sales;
		this.app = app;
		printer = new BixolonPrinter();
	}	
	
	public void setCopy(boolean copy) {
		this.copy = copy;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setPayMethod(PayMethod payMethod) {
		this.payMethod = payMethod;
	}
	
	public void printReceipt() {
		// 0 means the printer connection is ready
		if(printer.connect() == 0) {
		try {
			
			// Two blank lines open the receipt before any header text.
			printer.printText("", 0, 0, 0); printer.feedLines(1);
			printer.printText("", 0, 0, 0); printer.feedLines(1);
			
			// The title line is left out when the title is the empty string.
			if(!"".equals(app.getReceiptTitle())) {
				printer.printText(app.getReceiptTitle(), 0, 0, 0); printer.feedLines(1);
			}
			printer.printText(app.getStoreName(), 0, 0, 0); printer.feedLines(1);
			
			// Each store address field is printed on its own line only when the flag is on, and is
			// skipped when it is null or empty.
			if(app.isPrintStoreAddress()) {
				if(app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
					printer.printText(app.getStoreAddress(), 0, 0, 0); printer.feedLines(1);
				}
				if(app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
					printer.printText(app.getStoreCity(), 0, 0, 0); printer.feedLines(1);
				}
				if(app.getStoreState() != null && !"".equals(app.getStoreState())) {
					printer.printText(app.getStoreState(), 0, 0, 0); printer.feedLines(1);
				}
				if(app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
					printer.printText(app.getStoreCountry(), 0, 0, 0); printer.feedLines(1);
				}
				if(app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
					printer.printText(app.getStorePhone(), 0, 0, 0); printer.feedLines(1);
				}
			}			
			
			printer.printText("================================================", 0, 0, 0); printer.feedLines(1);
			
			if(app.isPrintStoreTax()) {
				printer.printText(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription(), 0, 0, 0); printer.feedLines(1);
			}
			printer.printText(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()), 0, 0, 0); printer.feedLines(1);
			// The document date above comes from the sale; this optional line stamps the current
			// time of printing.
			if(app.isPrintedDate()) {
				printer.printText(app.getResources().getString(R.string.text_receipt_transaction) + ": " + app.getDateTimeFormat().format(new Date()), 0, 0, 0); printer.feedLines(1);								
			}
			printer.printText(app.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum(), 0, 0, 0); printer.feedLines(1);
			// The customer name and address block appears only for sales with a partner; each
			// address field is skipped when null or empty.
			if(sales.getPartner() != null) {
				printer.printText(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName(), 0, 0, 0); printer.feedLines(1);
				
					if(app.isPrintCustomerAddress()) {
						if(sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
							printer.printText(sales.getPartner().getAddress(), 0, 0, 0); printer.feedLines(1);
						}
						if(sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {
							printer.printText(sales.getPartner().getCity(), 0, 0, 0); printer.feedLines(1);
						}
						if(sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {
							printer.printText(sales.getPartner().getState(), 0, 0, 0); printer.feedLines(1);
						}
						if(sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) {
							printer.printText(sales.getPartner().getCountry(), 0, 0, 0); printer.feedLines(1);
						}
						if(sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {
							printer.printText(sales.getPartner().getPostal(), 0, 0, 0); printer.feedLines(1);
						}
					}				
			}			
			
			printer.printText("================================================", 0, 0, 0); printer.feedLines(1);
			// Reprints carry a copy banner framed by a separator so they can be told apart from
			// the first print.
			if(copy) { 
				printer.printText("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *", 1, 0, 0); printer.feedLines(1);
				printer.printText("================================================", 0, 0, 0); printer.feedLines(1);
			}
			
			for(Sales.Line line : sales.getLines()) {
				if(app.isPrintItemCode()) {
					printer.printText(line.getArticle().getItemCode(), 0, 0, 0); printer.feedLines(1);
				}
				String desc = line.getArticle().getDescription();
				// Descriptions are cut into 48-character chunks, one per printed line; for
				// example, 100 characters print as 48, 48 and 4.
				while(desc.length() > 0) {
					String wrapText = desc;
					if(desc.length() > 48) {
						wrapText = desc.substring(0, 48);
						desc = desc.substring(48);
					} else {
						desc = "";
					}
				    printer.printText(wrapText, 0, 0, 0); printer.feedLines(1);
				}
				// Builds "  qty uom x price" and then pads so the gross amount ends at column 48.
				// With a 20-character label and a 9-character value, pos = 28 and 19 spaces are
				// added. If the label plus value exceed 48, the padding count is negative and no
				// spaces are added, so the line runs long.
				String label = "  " + app.getQuantityFormat().format(line.getQuantity()) + " " +
						                    	line.getArticle().getUom() +
						                    	" x " +
						                    	app.getMoneyFormat().format(line.getPrice());
				int pos = 48 - label.length();
				String value = app.getMoneyFormat().format(line.getGrossAmount());
				label = label + repeatString(" ", pos - value.length()) + value;
				printer.printText(label, 0, 0, 0); printer.feedLines(1);

				// Discount and tax rows per item appear only when non-zero, and are not
				// right-aligned.
				if(line.getDiscount() != 0) { 
					label = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(line.getDiscount()) + ")"; 
					printer.printText(label, 0, 0, 0); printer.feedLines(1);
				}
				if(line.getTax() != 0)  { 
					label = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(line.getTax()); 
					printer.printText(label, 0, 0, 0); printer.feedLines(1);
				}
				
				// Each team member is shown by full name, falling back to email when the name is
				// blank after trimming.
				if(app.isPrintSalesTeam()) {
					if(line.getTeam1() != null) {
						if(!line.getTeam1().getFullName().trim().isEmpty()) {
							printer.printText(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getFullName()), 0, 0, 0); printer.feedLines(1);
						} else {
							printer.printText(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getEmail()), 0, 0, 0); printer.feedLines(1);
						}
					}
					if(line.getTeam2() != null) {
						if(!line.getTeam2().getFullName().trim().isEmpty()) {
							printer.printText(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getFullName()), 0, 0, 0); printer.feedLines(1);
						} else {
							printer.printText(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getEmail()), 0, 0, 0); printer.feedLines(1);
						}
					}
				}
				if(app.isPrintNote() && line.getNote() != null && !line.getNote().isEmpty()) {
					label = "*) " + line.getNote();
					printer.printText(label, 0, 0, 0); printer.feedLines(1);					
				}
			}
			printer.printText("================================================", 0, 0, 0); printer.feedLines(1);
			
			String label = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
			int pos = 48 - label.length();
			String value = app.getMoneyFormat().format(sales.getGrossAmount());			
			// Doubles are compared with a 0.0001 tolerance throughout. The gross row is hidden
			// only when gross equals net and tax is zero, since it would then repeat the total.
			if(!((Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) && 
					(Math.abs(sales.getTax()) < 0.0001))) {
				printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
			}
			
			label = app.getResources().getString(R.string.text_receipt_discount) + ": ";
			pos = 48 - label.length();
			// This discount is gross minus net minus the document discount total. For example,
			// gross 100, net 80 and total discount 5 print "(15)" here and "(5)" on the next row.
			// It is hidden when it rounds to zero.
			value = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount()-sales.getDiscTotal()) + ")";
			if(!((Math.abs(sales.getGrossAmount() - sales.getNetAmount()-sales.getDiscTotal())) < 0.0001)) {
				printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
			}

			label = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
			pos = 48 - label.length();
			value = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
			if(!(Math.abs(sales.getDiscTotal()) < 0.0001)) {				
				printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
			}		
			
			// The service charge label comes from the store settings rather than string resources;
			// the row appears only when the charge is non-zero.
			label = app.getStore().getServiceChargeText() + ": ";
			pos = 48 - label.length();
			value = app.getMoneyFormat().format(sales.getServiceCharge());
			if(!(Math.abs(sales.getServiceCharge()) < 0.0001)) {
				printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
			}
			
			label = app.getResources().getString(R.string.text_receipt_tax) + ": ";
			pos = 48 - label.length();
			// Item tax and service-charge tax are printed as one combined tax row.
			value = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
			if(!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)) {
				printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
			}
			
			// The total amount row is always printed, with the currency prefix.
			label = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
			pos = 48 - label.length();
			value = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
			printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
			
			label = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
			pos = 48 - label.length();
			value = app.getQuantityFormat().format(sales.getTotalQuantity());
			// Total quantity uses a single space after the label instead of right alignment.
			printer.printText(label + repeatString(" ", 1) + value, 0, 0, 0); printer.feedLines(1);						
			
			Payment payment = sales.getPayment();			
			// Type "T" prints the amount paid, and the change only when it is non-zero. "C" prints
			// card rows, "E" and "CR" print their own rows, and any other type prints no payment
			// rows.
			if("T".equals(payMethod.getType())) {
				label = app.getResources().getString(R.string.text_receipt_cash) + ": ";
				pos = 48 - label.length();
				value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
				printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
				
				label = app.getResources().getString(R.string.text_receipt_change) + ": ";
				pos = 48 - label.length();
				value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getChanges());
				if(!(Math.abs(payment.getChanges()) < 0.0001)) {
					printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);				
				}
			} else 
			
			if("C".equals(payMethod.getType())) {
				label = app.getResources().getString(R.string.text_receipt_card) + ": ";
				pos = 48 - label.length();
				value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
				printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
				
				label = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
				pos = 48 - label.length();
				value = payment.getCardname();
				printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
				
				label = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
				pos = 48 - label.length();
				// Only the first four characters of the card number are kept, then a fixed mask is
				// appended. For example, "4111222233334444" becomes "4111-xxxx-xxxx-xxxx" and "12"
				// becomes "12-xxxx-xxxx-xxxx".
				int i = payment.getCardno().length() < 4 ? payment.getCardno().length() : 4;
				value = payment.getCardno().substring(0, i) + "-xxxx-xxxx-xxxx";
				printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
			} else {
				
				if("E".equals(payMethod.getType())) {
					label = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
					pos = 48 - label.length();
					value = payMethod.getName();
					printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
					
					label = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
					pos = 48 - label.length();
					value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
				} else 
				
				if("CR".equals(payMethod.getType())) {
					// Credit sales show the due date first, then the method name and the amount on
					// credit.
					label = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
					pos = 48 - label.length();
					value = app.getDateFormat().format(payment.getDueDate());
					printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
					
					label = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
					pos = 48 - label.length();
					value = payMethod.getName();
					printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
					
					label = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
					pos = 48 - label.length();
					value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					printer.printText(label + repeatString(" ", pos - value.length()) + value, 0, 0, 0); printer.feedLines(1);
					
				}
			}
			printer.printText("", 0, 0, 0); printer.feedLines(1);
			
			// The footer is printed without its own feed; the feed below runs whether or not a
			// footer was printed.
			if(app.getReceiptFooter() != null && !app.getReceiptFooter().isEmpty()) {
				printer.printText(app.getReceiptFooter(), 0, 0, 0);
			}
			printer.feedLines(1);
			// The trailing space line and two feeds push the last text out past the printer's
			// edge.
			printer.printText(" ", 0, 0, 0); printer.feedLines(2);			
			
			
		} catch (Exception e) {
			// Errors while printing are only logged; the closer thread below is still started, so
			// the session is released either way.
			Log.e(ReceiptPrinter13.class.getName(), String.valueOf(e.getMessage()));
		}
		new Thread(new PrintSessionCloser(this)).start();
		} else {
			Log.e(ReceiptPrinter13.class.getName(), "cannot connect to printer");
		}
	}
	
	/**
	 * Concatenates src times times; zero or a negative count returns the empty string, which the
	 * padding above relies on when a row is too long.
	 */
	public String repeatString(String src, int times) {
        StringBuffer dest = new StringBuffer();
        for (int i = 1; i <= times; i++) {
            dest.append(src);
        }
        return dest.toString();
    }
}
