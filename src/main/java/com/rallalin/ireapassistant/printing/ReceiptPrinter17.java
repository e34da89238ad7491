/*
 * Callers set copy and the pay method, then call print. print connects and writes the receipt in a
 * fixed order: header, store block, document info, customer block, one block per sales line,
 * totals, a payment section chosen by the pay method type, and the footer. Every line is a
 * printText call followed by a feed. If connect fails, print only logs. Otherwise an exception
 * part way stops the remaining lines but is logged, and a HoldPrinterCloseTask thread is still
 * started with this instance.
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
 * Builds a receipt for one sale, 32 characters per line, and sends it line by line through its
 * printer.
 */
public class ReceiptPrinter17 {
	
	private iReapAssistant app;
	private Sales sales;
	/**
	 * When true, a copy banner and an extra rule are printed after the customer block.
	 */
	private boolean copy = false;
	/**
	 * print calls getType on this with no null check, so it must be set first. Otherwise the
	 * exception is caught and nothing from the payment section onward is printed. Only the types
	 * T, C, E and CR print payment lines.
	 */
	private PayMethod payMethod;
	/**
	 * Each receipt has its own printer, which HoldPrinterCloseTask releases.
	 */
	BixolonPrinter printer;
	
	/**
	 * The printer is only created here. The connection is opened in print, and one instance is
	 * closed by the thread that print starts.
	 */
	public ReceiptPrinter17(Sales sales,iReapAssistant app) {
		this.sales = sales;
		this.app = app;
		printer = new BixolonPrinter();
	}
	
	public void setCopy(boolean copy){
		this.copy = copy;
	}
	
	public void setPayMethod(PayMethod payMethod){
		this.payMethod = payMethod;
	}
	
	public void print(){
		// Printing goes ahead only when connect returns 0. Any other value logs an error, and no
		// close thread is started.
		if(printer.connect()==0){
			try {
				// An empty text plus a feed puts a blank line at the top of the receipt.
				printer.printText("", 0, 0, 0);
				printer.feedLines(1);
				
				// The title is skipped only when it equals the empty string. The store address
				// lines below also check for null.
				if(!"".equals(app.getReceiptTitle())) {
					printer.printText(app.getReceiptTitle(),0,0,0);
					printer.feedLines(1);
				}
				
				printer.printText(app.getStoreName(),0,0,0);
				printer.feedLines(1);
				
				// Each store field is printed on its own line, in a fixed order, and only when it
				// is non-null and non-empty.
				if(app.isPrintStoreAddress()){
					if(app.getStoreAddress()!=null && !"".equals(app.getStoreAddress())){
						printer.printText(app.getStoreAddress(),0,0,0);
						printer.feedLines(1);	
					}
					if(app.getStoreCity()!=null && !"".equals(app.getStoreCity())){
						printer.printText(app.getStoreCity(),0,0,0);
						printer.feedLines(1);	
					}
					if(app.getStoreState()!=null && !"".equals(app.getStoreState())){
						printer.printText(app.getStoreState(),0,0,0);
						printer.feedLines(1);	
					}
					if(app.getStoreCountry()!=null && !"".equals(app.getStoreCountry())){
						printer.printText(app.getStoreCountry(),0,0,0);
						printer.feedLines(1);	
					}
					if(app.getStorePhone()!=null && !"".equals(app.getStorePhone())){
						printer.printText(app.getStorePhone(),0,0,0);
						printer.feedLines(1);	
					}
				}
				
				// The rule is 32 characters, the same width the padding below aligns to.
				printer.printText("================================",0,0,0);
				printer.feedLines(1);
				
				if(app.isPrintStoreTax()) {
					// The tax id printed is the value of app.getDescription.
					printer.printText(app.getResources().getString(R.string.text_receipt_tax_id)+": "+app.getDescription(),0,0,0);
					printer.feedLines(1);
				}
				
				// The document date comes from the sale. The optional line below prints the
				// current time when the receipt is printed.
				printer.printText(app.getResources().getString(R.string.text_receipt_date)+": "+app.getDateFormat().format(sales.getDocDate()),0,0,0);
				printer.feedLines(1);
				
				if(app.isPrintedDate()) {
					printer.printText(app.getResources().getString(R.string.text_receipt_transaction)+": "+app.getDateTimeFormat().format(new Date()),0,0,0);
					printer.feedLines(1);
				}
				
				
				printer.printText(app.getResources().getString(R.string.text_receipt_salesno)+": "+sales.getDocNum(),0,0,0);
				printer.feedLines(1);
				
				// The customer name and address lines appear only when the sale has a partner. The
				// address parts also need isPrintCustomerAddress and a non-empty value.
				if(sales.getPartner()!=null) {
					printer.printText(app.getResources().getString(R.string.text_receipt_customer)+": "+sales.getPartner().getName(),0,0,0);
					printer.feedLines(1);
					
					if(app.isPrintCustomerAddress()) {
						if(sales.getPartner().getAddress()!=null && !sales.getPartner().getAddress().isEmpty()) {
							printer.printText(sales.getPartner().getAddress(),0,0,0);
							printer.feedLines(1);
						}
						if(sales.getPartner().getCity()!=null && !sales.getPartner().getCity().isEmpty()) {
							printer.printText(sales.getPartner().getCity(),0,0,0);
							printer.feedLines(1);
						}
						if(sales.getPartner().getState()!=null && !sales.getPartner().getState().isEmpty()) {
							printer.printText(sales.getPartner().getState(),0,0,0);
							printer.feedLines(1);
						}
						if(sales.getPartner().getCountry()!=null && !sales.getPartner().getCountry().isEmpty()) {
							printer.printText(sales.getPartner().getCountry(),0,0,0);
							printer.feedLines(1);
						}
						if(sales.getPartner().getPostal()!=null && !sales.getPartner().getPostal().isEmpty()) {
							printer.printText(sales.getPartner().getPostal(),0,0,0);
							printer.feedLines(1);
						}
					}
				}
				printer.printText("================================",0,0,0);
				printer.feedLines(1);
				
				if(copy) {
					printer.printText("* * * "+app.getResources().getString(R.string.text_receipt_copy)+" * * *",0,0,0);
					printer.feedLines(1);
					printer.printText("================================",0,0,0);
					printer.feedLines(1);
				}
				
				for(Sales.Line line : sales.getLines()) {
					
					if(app.isPrintItemCode()) {
						printer.printText(line.getArticle().getItemCode(),0,0,0);
						printer.feedLines(1);
					}
					
					// Long descriptions are cut into 32-character chunks. For example, 70
					// characters print as 32, 32 and 6, and an empty description prints no line.
					String desc = line.getArticle().getDescription();
					while(desc.length()>0) {
						String subdesc = "";
						if(desc.length()>32) {
							subdesc = desc.substring(0, 32);
							desc = desc.substring(32);
						} else {
							subdesc = desc;
							desc = "";
						}
						printer.printText(subdesc,0,0,0);
						printer.feedLines(1);
					}
					
					// Right-aligns the amount on a 32-character line by padding with 32 minus the
					// length of the left text minus the length of the amount. For example, "  2
					// pcs x 5,000" is 15 characters, which leaves 17. The amount "10,000" is 6
					// characters, so 11 spaces go between them. When the text is too long, the
					// padding is zero and the line runs past 32.
					String lineInfo = "  "+app.getQuantityFormat().format(line.getQuantity())+" "+line.getArticle().getUom()+" x "+app.getMoneyFormat().format(line.getPrice());
					int spaceMaxNum = 32-lineInfo.length();
					String amount = app.getMoneyFormat().format(line.getGrossAmount());
					lineInfo += repeatString(" ", spaceMaxNum-amount.length())+amount;
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
					
					// The line discount and line tax use an exact != 0 test, unlike the 0.0001
					// tolerance on the totals below.
					if(line.getDiscount()!=0) {
						lineInfo = app.getResources().getString(R.string.text_receipt_discount)+" ("+app.getMoneyFormat().format(line.getDiscount())+")";
						printer.printText(lineInfo,0,0,0);
						printer.feedLines(1);
					}

					if(line.getTax()!=0) {
						lineInfo = app.getResources().getString(R.string.text_receipt_tax)+": "+app.getMoneyFormat().format(line.getTax());
						printer.printText(lineInfo,0,0,0);
						printer.feedLines(1);
					}
					
					//check if print sales team
					if(app.isPrintSalesTeam()) {
						
						//team 1
						if(line.getTeam1()!=null) {
							// The team member's email is printed instead when the full name is
							// blank after trimming.
							if(!line.getTeam1().getFullName().trim().isEmpty()) {
								printer.printText(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getFullName()),0,0,0);
								printer.feedLines(1);
							} else {
								printer.printText(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getEmail()),0,0,0);
								printer.feedLines(1);
							}
						}
						
						//team 2
						if(line.getTeam2()!=null) {
							if(!line.getTeam2().getFullName().trim().isEmpty()) {
								printer.printText(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getFullName()),0,0,0);
								printer.feedLines(1);
							} else {
								printer.printText(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getEmail()),0,0,0);
								printer.feedLines(1);
							}
						}
						
					}
					
					//check if printed note
					if(app.isPrintNote() && line.getNote()!=null && !line.getNote().isEmpty()) {
						// The note is printed with a "*) " prefix when note printing is on and the
						// note is non-empty.
						lineInfo = "*) "+line.getNote();
						printer.printText(lineInfo,0,0,0);
						printer.feedLines(1);
					}
					
				}
				
				printer.printText("================================",0,0,0);
				printer.feedLines(1);
				
				//print gross amount
				String lineInfo = app.getResources().getString(R.string.text_receipt_grossamount)+": ";
				// The totals reuse the same right-alignment rule as the item lines, each against
				// its own label.
				int spaceMaxNum = 32-lineInfo.length();
				String amount = app.getMoneyFormat().format(sales.getGrossAmount());
				lineInfo += repeatString(" ", spaceMaxNum-amount.length())+amount;
				// The gross line is hidden only when gross equals net and tax is zero, each within
				// 0.0001, because then there is nothing between gross and total to show.
				if(!(Math.abs(sales.getGrossAmount()-sales.getNetAmount())<0.0001 && Math.abs(sales.getTax())<0.0001)) {
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
				}
				
				//print discount total
				lineInfo = app.getResources().getString(R.string.text_receipt_discount)+": ";
				spaceMaxNum = 32-lineInfo.length();
				// The line-level discount is gross minus net minus the document discount. For
				// example, gross 100, net 85 and a document discount of 10 print as (5).
				amount = "("+app.getMoneyFormat().format(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal())+")";
				lineInfo += repeatString(" ", spaceMaxNum-amount.length())+amount;
				if(!(Math.abs(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal())<0.0001)) {
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
				}
				
				//print document discount
				lineInfo = app.getResources().getString(R.string.text_receipt_discount_total)+": ";
				spaceMaxNum = 32-lineInfo.length();
				// The document discount is shown separately in parentheses, and only when it is
				// not about zero.
				amount = "("+app.getMoneyFormat().format(sales.getDiscTotal())+")";
				lineInfo += repeatString(" ", spaceMaxNum-amount.length())+amount;
				if(!(Math.abs(sales.getDiscTotal())<0.0001)) {
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
				}
				
				//print service charge (if available)
				lineInfo = app.getStore().getServiceChargeText()+": ";
				spaceMaxNum = 32-lineInfo.length();
				amount = app.getMoneyFormat().format(sales.getServiceCharge());
				lineInfo += repeatString(" ", spaceMaxNum-amount.length())+amount;
				if(!(Math.abs(sales.getServiceCharge())<0.0001)) {
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
				}
				
				//print tax amount including service charge tax
				lineInfo = app.getResources().getString(R.string.text_receipt_tax)+": ";
				spaceMaxNum = 32-lineInfo.length();
				// The tax line adds the service charge tax to the sale tax, so it can appear even
				// when the sale tax is zero.
				amount = app.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
				lineInfo += repeatString(" ", spaceMaxNum-amount.length())+amount;
				if(!(Math.abs(sales.getTax()+sales.getServiceChargeTax())<0.0001)) {
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
				}
				
				//print totalAmount
				lineInfo = app.getResources().getString(R.string.text_receipt_totalamount)+": ";
				spaceMaxNum = 32-lineInfo.length();
				// The total is always printed, prefixed with the currency and a space. That prefix
				// counts toward the padding.
				amount = app.getCurrency()+" "+app.getMoneyFormat().format(sales.getTotalAmount());
				lineInfo += repeatString(" ", spaceMaxNum-amount.length())+amount;
				printer.printText(lineInfo,0,0,0);
				printer.feedLines(1);
				
				//print total quantity
				lineInfo = app.getResources().getString(R.string.text_receipt_totalquantity)+": ";
				amount = app.getQuantityFormat().format(sales.getTotalQuantity());
				// The total quantity is not right-aligned; it follows its label after a single
				// space.
				lineInfo += repeatString(" ", 1)+amount;
				printer.printText(lineInfo,0,0,0);
				printer.feedLines(1);
				
				//print payment info
				Payment payment = sales.getPayment();
				// For type T, the paid amount is always printed and the change only when it is not
				// about zero.
				if("T".equals(payMethod.getType())) {
					
					//print paid amount
					lineInfo = app.getResources().getString(R.string.text_receipt_cash)+": ";
					spaceMaxNum = 32-lineInfo.length();
					amount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					lineInfo+= repeatString(" ", spaceMaxNum-amount.length())+amount;
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
					
					//print change amount
					lineInfo = app.getResources().getString(R.string.text_receipt_change)+": ";
					spaceMaxNum = 32-lineInfo.length();
					amount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getChanges());
					lineInfo+= repeatString(" ", spaceMaxNum-amount.length())+amount;
					if(!(Math.abs(payment.getChanges())<0.0001)) {
						printer.printText(lineInfo,0,0,0);
						printer.feedLines(1);
					}
					
				} else if("C".equals(payMethod.getType())) {
					
					//print paid amount
					lineInfo = app.getResources().getString(R.string.text_receipt_card)+": ";
					spaceMaxNum = 32-lineInfo.length();
					amount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					lineInfo+= repeatString(" ", spaceMaxNum-amount.length())+amount;
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
					
					//print card holder name
					lineInfo = app.getResources().getString(R.string.text_receipt_cardholder)+": ";
					spaceMaxNum = 32-lineInfo.length();
					// The cardholder name is padded like an amount. getCardname returning null
					// would throw here and end the printing.
					amount = payment.getCardname();
					lineInfo+= repeatString(" ", spaceMaxNum-amount.length())+amount;
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
					
					//print card no
					lineInfo = app.getResources().getString(R.string.text_receipt_cardno)+": ";
					spaceMaxNum = 32-lineInfo.length();
					// Keeps at most the first four card digits and appends a fixed mask. For
					// example, "4111222233334444" becomes "4111-xxxx-xxxx-xxxx", and "12" becomes
					// "12-xxxx-xxxx-xxxx".
					int cardno = payment.getCardno().length()<4 ? payment.getCardno().length() : 4;
					amount = payment.getCardno().substring(0, cardno)+"-xxxx-xxxx-xxxx";
					lineInfo+= repeatString(" ", spaceMaxNum-amount.length())+amount;
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
					
				} else if("E".equals(payMethod.getType())) {
					
					//print pay method
					lineInfo = app.getResources().getString(R.string.payinfo_text_paymethod)+": ";
					spaceMaxNum = 32-lineInfo.length();
					amount = payMethod.getName();
					lineInfo+= repeatString(" ", spaceMaxNum-amount.length())+amount;
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
					
					//print paid amount
					lineInfo = app.getResources().getString(R.string.text_receipt_emoney)+": ";
					spaceMaxNum = 32-lineInfo.length();
					amount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					lineInfo+= repeatString(" ", spaceMaxNum-amount.length())+amount;
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
					
				} else if("CR".equals(payMethod.getType())) {
					
					//print due date
					lineInfo = app.getResources().getString(R.string.form_text_paycr_duedate)+": ";
					spaceMaxNum = 32-lineInfo.length();
					// For type CR, the due date is printed first, then the method name and the
					// credit amount.
					amount = app.getDateFormat().format(payment.getDueDate());
					lineInfo+= repeatString(" ", spaceMaxNum-amount.length())+amount;
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
					
					//print pay method
					lineInfo = app.getResources().getString(R.string.payinfo_text_paymethod)+": ";
					spaceMaxNum = 32-lineInfo.length();
					amount = payMethod.getName();
					lineInfo+= repeatString(" ", spaceMaxNum-amount.length())+amount;
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
					
					//print paid amount
					lineInfo = app.getResources().getString(R.string.text_receipt_credit_sales)+": ";
					spaceMaxNum = 32-lineInfo.length();
					amount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					lineInfo+= repeatString(" ", spaceMaxNum-amount.length())+amount;
					printer.printText(lineInfo,0,0,0);
					printer.feedLines(1);
					
				}
				// A blank line separates the payment section from the optional footer.
				printer.printText("",0,0,0);
				printer.feedLines(1);
				
				if(app.getReceiptFooter()!=null && !app.getReceiptFooter().isEmpty()) {
					printer.printText(app.getReceiptFooter(),0,0,0);
					printer.feedLines(1);
				}
				
				// A trailing space line and two feeds add bottom margin after the last text.
				printer.printText(" ",0,0,0);
				printer.feedLines(2);
				
			}catch(Exception e){
				// Any exception is only logged. Control then reaches the close thread, so a
				// printer that did connect is still handed to HoldPrinterCloseTask.
				Log.e(ReceiptPrinter17.class.getName(), String.valueOf(e.getMessage()), e);
			}
			
			//start closing printer
			(new Thread(new HoldPrinterCloseTask(this))).start();
		}else{
			Log.e(ReceiptPrinter17.class.getName(), "cannot connect to printer");
		}
	}
	
	/**
	 * Returns str concatenated num times. A num of zero or less gives an empty string, so negative
	 * padding adds no spaces.
	 */
	public String repeatString(String str,int num) {
		StringBuffer buffer = new StringBuffer();
		for(int i=1;i<=num;i++) {
			buffer.append(str);
		}
		return buffer.toString();
	}
}
