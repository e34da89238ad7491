/*
 * Turns a Sales record into one text block and sends it through BluetoothPrinter's static
 * connection. The text is built from store settings read from iReapAssistant and from the copy
 * flag, logo path and PayMethod that the caller sets. Call the setters before print, because print
 * reads the pay method on every run and reads the logo path whenever logo printing is enabled.
 * print opens the connection, sends the optional logo, and builds the header, item lines, totals
 * and payment rows into a StringBuilder. It sends that text in one write, feeds four lines and
 * closes the connection. An exception at any step is logged, and the connection is closed. repeat
 * produces the space runs that right-align values on each row.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.utils.PrinterCommands;
import com.rallalin.ireapassistant.utils.BluetoothPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Builds one 32-column text receipt for a sale and sends it, with an optional logo, over
 * BluetoothPrinter. Every right-aligned row pads to 32 columns, so all layout math assumes a
 * 32-character printer line.
 */
public class ReceiptPrinter6 {
	
	float fontSize = 24;
	private Sales sales;
	private iReapAssistant app;
	private String logoPath;
	private Context context;
	private PayMethod payMethod;
	/**
	 * When true, a centered copy banner and an extra rule line are inserted between the header and
	 * the item lines.
	 */
	private boolean copy=false;
	private DecimalFormat amountFormat = new DecimalFormat("##.##");
	
	/**
	 * logoPath and payMethod are not set here, so each receipt needs setLogoPath and setPayMethod
	 * before print.
	 */
	public ReceiptPrinter6(Context context, Sales sales, iReapAssistant app) {
		this.sales = sales;
		this.app = app;
		this.context = context;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}
	
	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}
	
	public void setPayMethod(PayMethod payMethod) {
		this.payMethod = payMethod;
	}
	/**
	 * Returns nothing, so a caller cannot tell whether printing succeeded. Failures show up only
	 * in the log.
	 */
	public void print(){
		try {
			// If connectPrinter returns false, nothing is sent and the method ends without
			// touching the connection.
			if(BluetoothPrinter.connectPrinter(context, app)){
				// The logo is tried only when logo printing is enabled, the path is non-empty and
				// the path differs from the setting_summary_pathLogo resource text. The && chain
				// stops before logoPath is read when printing is off.
				if(app.isPrintLogo() && !(logoPath.equals("")) && !logoPath.equals(app.getResources().getString(R.string.setting_summary_pathLogo))){
					BitmapFactory.Options o = new BitmapFactory.Options();
					// RGB_565 stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888. This
					// halves the memory held by the decoded logo.
					o.inPreferredConfig = Bitmap.Config.RGB_565; 
			        o.inPurgeable = true;
			        o.inInputShareable = true;
					File logofile = new File(logoPath);
					Bitmap logoBmp = BitmapFactory.decodeStream(new FileInputStream(logofile), null, o);
					// Centering is set before the image and reset to left alignment afterwards, so
					// the receipt text that follows stays left aligned.
					BluetoothPrinter.sendBytes(PrinterCommands.alignCenter()); //alignment center
		        	BluetoothPrinter.sendBytes(PrinterCommands.printImage(logoBmp));
		        	BluetoothPrinter.sendBytes(PrinterCommands.alignLeft());
		        	// decodeStream can return null for an unreadable file, so recycle is guarded.
		        	// The bitmap is released only after PrinterCommands.printImage has consumed it.
		        	if(logoBmp != null && !logoBmp.isRecycled()){
		        		logoBmp.recycle();
		        	}
	    			// Two blank feed lines separate the logo from the header text.
	    			BluetoothPrinter.sendBytes(PrinterCommands.feedLines(2));
				}
				
				// All text is collected here and sent in a single sendBytes call near the end,
				// after the logo bytes.
				StringBuilder sb = new StringBuilder();
				if(!"".equals(app.getReceiptTitle())){
					sb.append(app.getReceiptTitle());
					sb.append("\n");
				}
				sb.append(app.getStoreName());
				sb.append("\n");
				// Each address part is printed on its own line, and only when it is neither null
				// nor empty. Parts that are blank leave no empty line.
				if(app.isPrintStoreAddress()){
					if(app.getStoreAddress()!=null && !"".equals(app.getStoreAddress())){
						sb.append(app.getStoreAddress());sb.append("\n");
					}
					if(app.getStoreCity()!=null && !"".equals(app.getStoreCity())){
						sb.append(app.getStoreCity());sb.append("\n");
					}
					if(app.getStoreState()!=null && !"".equals(app.getStoreState())){
						sb.append(app.getStoreState());sb.append("\n");
					}
					if(app.getStoreCountry()!=null && !"".equals(app.getStoreCountry())){
						sb.append(app.getStoreCountry());sb.append("\n");
					}
					if(app.getStorePhone()!=null && !"".equals(app.getStorePhone())){
						sb.append(app.getStorePhone());sb.append("\n");
					}
				}
				// 32 '=' characters fill exactly one printer line. The same rule line separates
				// header, items and totals.
				sb.append("================================");sb.append("\n");
				if(app.isPrintStoreTax()){
					sb.append(app.getResources().getString(R.string.text_receipt_tax_id));sb.append(": ");sb.append(app.getDescription());sb.append("\n");
				}
				// The document date comes from the sale. The optional transaction line below uses
				// the time at which this receipt is printed, so a reprint shows a later time.
				sb.append(app.getResources().getString(R.string.text_receipt_date));sb.append(": ");
				sb.append(app.getDateFormat().format(sales.getDocDate())).append("\n");
				if(app.isPrintedDate()){
					sb.append(app.getResources().getString(R.string.text_receipt_transaction));sb.append(": ");
					sb.append(app.getDateTimeFormat().format(new Date())).append("\n");
				}
				sb.append(app.getResources().getString(R.string.text_receipt_salesno));sb.append(": ");
				sb.append(sales.getDocNum()).append("\n");
				// The customer name and address lines appear only when the sale has a partner.
				// Each address part follows the same non-null, non-empty rule as the store
				// address.
				if(sales.getPartner()!=null){
					sb.append(app.getResources().getString(R.string.text_receipt_customer));sb.append(": ");
					sb.append(sales.getPartner().getName()).append("\n");
					if(app.isPrintCustomerAddress()){
						if(sales.getPartner().getAddress()!=null && !sales.getPartner().getAddress().isEmpty()){
							sb.append(sales.getPartner().getAddress()).append("\n");
						}
						if(sales.getPartner().getCity()!=null && !sales.getPartner().getCity().isEmpty()){
							sb.append(sales.getPartner().getCity()).append("\n");
						}
						if(sales.getPartner().getState()!=null && !sales.getPartner().getState().isEmpty()){
							sb.append(sales.getPartner().getState()).append("\n");
						}
						if(sales.getPartner().getCountry()!=null && !sales.getPartner().getCountry().isEmpty()){
							sb.append(sales.getPartner().getCountry()).append("\n");
						}
						if(sales.getPartner().getPostal()!=null && !sales.getPartner().getPostal().isEmpty()){
							sb.append(sales.getPartner().getPostal()).append("\n");
						}
					}
				}
				sb.append("================================");sb.append("\n");
				if(copy){
		    		int copyLenght = 32;
		    		String copylabel = "* * * "+app.getResources().getString(R.string.text_receipt_copy)+" * * *";
		    		// The pad is the space left on a 32-column line, halved with integer division.
		    		// For example, a 16-character label leaves 16 columns, so 8 spaces go in
		    		// front. A 17-character label leaves 15 columns, giving 7 spaces. The odd
		    		// column falls on the right.
		    		int copyPad = copyLenght - copylabel.length();
		    		int copyCentegerPad =copyPad/2;
					sb.append(repeat(" ", copyCentegerPad));
					sb.append("* * * ");
					sb.append(app.getResources().getString(R.string.text_receipt_copy));
					sb.append(" * * *");sb.append("\n");
					sb.append("================================");sb.append("\n");
				}
				// Each item prints in order: the optional item code, the wrapped description, the
				// quantity row with its right-aligned gross amount, then optional discount, tax
				// and note rows.
				for(Sales.Line line : sales.getLines()){
					if(app.isPrintItemCode()){
						sb.append(line.getArticle().getItemCode());sb.append("\n");
					}
					String desc = line.getArticle().getDescription();
					// wrap the description at 32 characters per line
					while (desc.length()>0) {
				    	if (desc.length()>32){
				    		String tempDesc = desc.substring(0, 32);
				    		desc =desc.substring(32);
				    		sb.append(tempDesc); sb.append("\n");
				    	}else if (desc.length()==32){
				    		sb.append(desc); sb.append("\n");
				    		desc = "";
				    	}else{
				    		sb.append(desc); sb.append("\n");
				    		desc = "";
				    	}
			    	}
					String stringQty = "  "+app.getQuantityFormat().format(line.getQuantity())+" "
							+line.getArticle().getUom()+" x "+app.getMoneyFormat().format(line.getPrice());
					int stringQtyLenght = stringQty.length();
					// The gross amount is pushed to column 32. If stringQty is 14 characters and
					// the amount 5, then 32 - 14 - 5 = 13 spaces go between them.
					int grossAmtPad = 32-stringQtyLenght;
					String grossAmt = app.getMoneyFormat().format(line.getGrossAmount());
					int groosAmtLenght = grossAmt.length();
					int grossAmtPadEnd = grossAmtPad - groosAmtLenght;
					sb.append(stringQty+repeat(" ", grossAmtPadEnd)+grossAmt);
					sb.append("\n");
					// Discount and tax rows use an exact != 0 test, unlike the 0.0001 tolerance
					// used in the totals section.
					if(line.getDiscount()!=0){
						sb.append(app.getResources().getString(R.string.text_receipt_discount)+" ("+app.getMoneyFormat().format(line.getDiscount())+")");
						sb.append("\n");
					}
					if(line.getTax()!=0){
						sb.append(app.getResources().getString(R.string.text_receipt_tax)+": "+app.getMoneyFormat().format(line.getTax()));
						sb.append("\n");
					}
					if(app.isPrintNote()){
						if(line.getNote()!=null && !line.getNote().isEmpty()){
							// The note gets a "*) " prefix and wraps at 32 characters with the
							// same loop as the description, so the prefix counts toward the first
							// line.
							String desc1 = "*) "+line.getNote();
							while (desc1.length()>0) {
						    	if (desc1.length()>32){
						    		String tempDesc = desc1.substring(0, 32);
						    		desc1 =desc1.substring(32);
						    		sb.append(tempDesc); sb.append("\n");
						    	}else if (desc1.length()==32){
						    		sb.append(desc1); sb.append("\n");
						    		desc1 = "";
						    	}else{
						    		sb.append(desc1); sb.append("\n");
						    		desc1 = "";
						    	}
					    	}
						}
					}
				}//end print line
				sb.append("================================");sb.append("\n");
				String grossAmountLabel = app.getResources().getString(R.string.text_receipt_grossamount)+": ";
				int grossParamLabLeng = grossAmountLabel.length();
				// Every totals row follows the same layout: spaces = 32 - label length - value
				// length, giving label, spaces, value. When the label and value together exceed
				// 32, repeat adds no spaces.
				int padGrossLabel = 32-grossParamLabLeng;
				String grossAmount = app.getMoneyFormat().format(sales.getGrossAmount());
				int grossParamLeng = grossAmount.length();
				int padGrossAmount = padGrossLabel - grossParamLeng;
				String grossAmountParam = grossAmountLabel+repeat(" ", padGrossAmount)+grossAmount;
				// The gross row is left out when gross and net agree within 0.0001 and tax is
				// within 0.0001 of zero. In that case the total row alone carries the amount.
				if(Math.abs(sales.getGrossAmount() - sales.getNetAmount())<0.0001d && Math.abs(sales.getTax())<0.0001d){
					
				}else{
					sb.append(grossAmountParam);sb.append("\n");
				}
				String discountLabel = app.getResources().getString(R.string.text_receipt_discount)+": ";
				int discountParamLabLen = discountLabel.length();
				int padDiscountLabel = 32-discountParamLabLen;
				// The discount shown is whatever gross minus net does not cover through discTotal.
				// For example, gross 100, net 85 and discTotal 5 print as "(10)". The row is
				// hidden when this value is within 0.0001 of zero.
				String discount = "("+app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal())+")";
				int discountParamLeng = discount.length();
				int padDiscount= padDiscountLabel - discountParamLeng;
				String discountParam = discountLabel+repeat(" ", padDiscount)+discount;
				if(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal())<0.0001d){
					
				}else{
					sb.append(discountParam);sb.append("\n");
				}
				String discountTotalLabel = app.getResources().getString(R.string.text_receipt_discount_total)+": ";
				int discountTotalLabLen = discountTotalLabel.length();
				int padDiscountTotalLabel = 32-discountTotalLabLen;
				String discountTotal = "("+app.getMoneyFormat().format(sales.getDiscTotal())+")";
				int discountTotalParamLen = discountTotal.length();
				int padDiscTotal = padDiscountTotalLabel - discountTotalParamLen;
				String discountTotalParam = discountTotalLabel+repeat(" ", padDiscTotal)+discountTotal;
				// The discount total row prints in parentheses and is hidden when discTotal is
				// within 0.0001 of zero.
				if(Math.abs(sales.getDiscTotal())<0.0001d){
					
				}else{
					sb.append(discountTotalParam);sb.append("\n");
				}
				// The service charge label comes from the store record rather than string
				// resources. The row appears only when the charge is not near zero.
				String serviceChargeLabel = app.getStore().getServiceChargeText()+": ";
				int serviceChargeLenLabel = serviceChargeLabel.length();
				int padServiceChargeLabel = 32 - serviceChargeLenLabel;
				String serviceCharge = app.getMoneyFormat().format(sales.getServiceCharge());
				String paddingServiceCharge = repeat(" ", padServiceChargeLabel-serviceCharge.length());
				if(Math.abs(sales.getServiceCharge())<0.0001d){
					
				}else{
					sb.append(serviceChargeLabel+paddingServiceCharge+serviceCharge);
					sb.append("\n");
				}
				
				String taxLabel = app.getResources().getString(R.string.text_receipt_tax)+": ";
				int taxLabLen = taxLabel.length();
				int padTaxLabel = 32-taxLabLen;
				// One tax row covers both the sales tax and the tax on the service charge. It is
				// hidden only when their sum is within 0.0001 of zero.
				String taxAmount = app.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
				int taxAmtLen = taxAmount.length();
				int padTaxAmt = padTaxLabel - taxAmtLen;
				String taxParam = taxLabel+repeat(" ", padTaxAmt)+taxAmount;
				if(Math.abs(sales.getTax()+sales.getServiceChargeTax())<0.0001d){
					
				}else{
					sb.append(taxParam);sb.append("\n");
				}
				String totalAmountLabel = app.getResources().getString(R.string.text_receipt_totalamount)+": ";
				int totalAmountLabLen = totalAmountLabel.length();
				int padTotalAmtLable = 32-totalAmountLabLen;
				// The total row is always printed and is the only totals value prefixed with the
				// currency, so its width includes the currency text and a space.
				String totalAmt = app.getCurrency()+" "+app.getMoneyFormat().format(sales.getTotalAmount());
				int totalAmtLen = totalAmt.length();
				int padTotalAmt = padTotalAmtLable - totalAmtLen;
				
				sb.append(totalAmountLabel+repeat(" ", padTotalAmt)+totalAmt);sb.append("\n");
				String totalQtyLabel = app.getResources().getString(R.string.text_receipt_totalquantity)+": ";
				int totalQtyLabLen = totalQtyLabel.length();
				String totalQty = app.getQuantityFormat().format(sales.getTotalQuantity());
				// Total quantity is not right-aligned. It is placed one space after the label.
				sb.append(totalQtyLabel+repeat(" ", 1)+totalQty);sb.append("\n");
				
				Payment payment = sales.getPayment();
				// Payment rows depend on the pay method type code. "T" prints paid amount and
				// change, "C" prints card details, "E" prints e-money, and "CR" prints credit
				// terms. Any other code prints no payment rows.
				if("T".equals(payMethod.getType())){
					
					String cashLabel = app.getResources().getString(R.string.text_receipt_cash)+": ";
					int padCashLabelLen = cashLabel.length();
					int padCashLabel = 32 - padCashLabelLen;
					String paidAmt = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					int paidAmtLen = paidAmt.length();
					int padPaidAmt = padCashLabel - paidAmtLen;
					sb.append(cashLabel+repeat(" ", padPaidAmt)+paidAmt);sb.append("\n");
					String changeLabel = app.getResources().getString(R.string.text_receipt_change)+": ";
					int padChangeLabelLen = changeLabel.length();
					int padChangeLabel = 32 - padChangeLabelLen;
					String changeAmt = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getChanges());
					int changeAmtLen = changeAmt.length();
					int padChangeAmt = padChangeLabel - changeAmtLen;
					String changeParam = changeLabel+repeat(" ", padChangeAmt)+changeAmt;
					// The change row is dropped when the change is within 0.0001 of zero, so exact
					// payments show only the paid amount.
					if(Math.abs(payment.getChanges())<0.0001d){
						
					}else{
						sb.append(changeParam);sb.append("\n");
					}
				}else if("C".equals(payMethod.getType())){
					String cardLabel = app.getResources().getString(R.string.text_receipt_card)+": ";
					int padCardLabelLen = cardLabel.length();
					int padCardLabel = 32 - padCardLabelLen;
					String paidAmt = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					int paidAmtLen = paidAmt.length();
					int padPaidAmt = padCardLabel - paidAmtLen;
					sb.append(cardLabel+repeat(" ", padPaidAmt)+paidAmt);sb.append("\n");
					
					String cardnameLabel = app.getResources().getString(R.string.text_receipt_cardholder)+": ";
					int padCardnameLabelLen = cardnameLabel.length();
					int padCardnameLabel = 32 - padCardnameLabelLen;
					String cardname = payment.getCardname();
					int cardnameLen = cardname.length();
					int padCardname = padCardnameLabel - cardnameLen;
					
					sb.append(cardnameLabel+repeat(" ", padCardname)+cardname);sb.append("\n");
					String cardnoLabel = app.getResources().getString(R.string.text_receipt_cardno)+": ";
					int padCardnoLabelLen = cardnoLabel.length();
					int padCardnoLabel = 32 - padCardnoLabelLen;
					String hiddenCardno = "";
					// only the first four digits of the card number are printed
					if(payment.getCardno().length()< 4){
						hiddenCardno = payment.getCardno().substring(0, payment.getCardno().length()) + "-xxxx-xxxx-xxxx";
					}else{
						hiddenCardno = payment.getCardno().substring(0, 4) + "-xxxx-xxxx-xxxx";
					}
					int cardnoLen = hiddenCardno.length();
					int padCardno = padCardnoLabel - cardnoLen;
					
					sb.append(cardnoLabel+repeat(" ", padCardno)+hiddenCardno);sb.append("\n");
				}else if("E".equals(payMethod.getType())){
					String paymethodLabel = app.getResources().getString(R.string.payinfo_text_paymethod)+": ";
					int padPayMethodLabelLen = paymethodLabel.length();
					int padPayMethodLabel = 32 - padPayMethodLabelLen;
					String methodname = payMethod.getName();
					int methodnameLen = methodname.length();
					int padPayMethodName = padPayMethodLabel - methodnameLen;
					sb.append(paymethodLabel+repeat(" ", padPayMethodName)+methodname);sb.append("\n");
					String emoneyLabel = app.getResources().getString(R.string.text_receipt_emoney)+": ";
					int padEmoneyLabelLen = emoneyLabel.length();
					int padEmoneyLabel = 32 - padEmoneyLabelLen;
					String emoney = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					int emoneyLen = emoney.length();
					int padEmoney = padEmoneyLabel - emoneyLen;
					sb.append(emoneyLabel+repeat(" ", padEmoney)+emoney);sb.append("\n");
				}else if("CR".equals(payMethod.getType())){
					String duedateLabel = app.getResources().getString(R.string.form_text_paycr_duedate)+": ";
					int padDuedateLabelLen = duedateLabel.length();
					int padDuedateLabel = 32 - padDuedateLabelLen;
					String duedate = app.getDateFormat().format(payment.getDueDate());
					int duedateLen = duedate.length();
					int padDuedate = padDuedateLabel - duedateLen;
					sb.append(duedateLabel+repeat(" ", padDuedate)+duedate);sb.append("\n");
					String paymethodLabel = app.getResources().getString(R.string.payinfo_text_paymethod)+": ";
					int padPayMethodLabelLen = paymethodLabel.length();
					int padPayMethodLabel = 32 - padPayMethodLabelLen;
					String methodname = payMethod.getName();
					int methodnameLen = methodname.length();
					int padPayMethodName = padPayMethodLabel - methodnameLen;
					sb.append(paymethodLabel+repeat(" ", padPayMethodName)+methodname);sb.append("\n");
					String creditLabel = app.getResources().getString(R.string.text_receipt_credit_sales)+": ";
					int padCreditLabelLen = creditLabel.length();
					int padCreditLabel = 32 - padCreditLabelLen;
					String credit = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					int creditLen = credit.length();
					int padCredit = padCreditLabel - creditLen;
					sb.append(creditLabel+repeat(" ", padCredit)+credit);sb.append("\n");
				}
				
				// A blank line separates the payment rows from the optional footer.
				sb.append("\n");
				if(app.getReceiptFooter()!=null && !app.getReceiptFooter().isEmpty()){
					sb.append(app.getReceiptFooter());sb.append("\n");
				}
				// getBytes() with no argument encodes with the platform default charset.
				BluetoothPrinter.sendBytes(sb.toString().getBytes());
				// The four feed lines advance the paper past the last row before the connection is
				// closed.
				BluetoothPrinter.sendBytes(PrinterCommands.feedLines(4));
				BluetoothPrinter.closeConnection(context);
			}
		}catch(Exception e){
			// Appending "" turns a null exception message into the text "null". Passing e logs the
			// stack trace. The connection is closed here too, so a failed receipt does not leave
			// it open.
			Log.e(ReceiptPrinter6.class.getName(), e.getMessage() + "", e);
			BluetoothPrinter.closeConnection(context);
		}
	}
	/**
	 * Joins count copies of word. For example, repeat(" ", 3) returns three spaces. A count of
	 * zero or less returns "", which is how an overlong label and value end up joined with no gap.
	 */
	public String repeat(String word, int count){
    	StringBuffer buffer = new StringBuffer();
		for(int i=1;i<=count; i++){
			buffer.append(word);
		}
		return buffer.toString();
	}
}
