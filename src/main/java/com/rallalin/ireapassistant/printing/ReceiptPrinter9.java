/*
 * Builds a sales receipt for a 32-column Bluetooth printer and sends it in one print() call:
 * optional logo, store and document header, optional customer block and copy banner, each sales
 * line, totals, a payment block picked by the pay method type, and the footer. Amount rows are
 * padded so the value ends at column 32, and most total rows are skipped when their value is
 * within 0.0001 of zero. setPayMethod must be called before print(), and setLogoPath too when logo
 * printing is on, since both values are dereferenced. Afterwards a ReceiptDisconnectTask thread
 * closes the connection.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.bluetooth.BluetoothPrinter;
import printersdk.bluetooth.PrinterStyle;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class ReceiptPrinter9 {

	/**
	 * When true, a centered copy banner is printed after the header.
	 */
	private boolean copy = false;
	private BluetoothDevice device;
	private Sales sales;
	/**
	 * Package-visible so ReceiptDisconnectTask can disconnect it and set it to null; after that,
	 * the same instance cannot print again.
	 */
	BluetoothPrinter printer;
	private iReapAssistant app;
	/**
	 * Set by setLogoPath and read only when logo printing is enabled in the app.
	 */
	private String logoPath;
	/**
	 * Its type code selects the payment block. A null value throws there; the catch logs it, and
	 * the footer and flush are skipped.
	 */
	private PayMethod payMethod;
	private DecimalFormat amountFormat = new DecimalFormat("##.##");
	
	public ReceiptPrinter9(BluetoothDevice device, Sales sales, iReapAssistant app) {
		this.device = device;
		this.sales = sales;		
		this.app = app;
		printer = new BluetoothPrinter();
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
	
	
	public void print() {
		// When the connection fails, only an error is logged and no disconnect thread is started.
		if(printer.connect(device)) {
			try {
				printer.init();
				printer.printText("");
				
				// The logo prints only when it is enabled in the app, the path is not empty and
				// the path differs from the setting_summary_pathLogo string. With logo printing
				// enabled, a null logoPath throws here.
				if(app.isPrintLogo() && !logoPath.equals("") && !logoPath.equals(app.getResources().getString(R.string.setting_summary_pathLogo))) {					
					printer.setStyle(PrinterStyle.LOGO);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// ARGB_4444 keeps two bytes per pixel instead of four, halving the decoded
					// bitmap's memory.
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					options.inPurgeable = true;
					options.inInputShareable = true;
					File file = new File(logoPath);
					// A missing file throws FileNotFoundException. An undecodable file yields a
					// null bitmap, which makes the isRecycled call below throw if printImage has
					// not already. In either case the catch logs it and the rest of the receipt is
					// skipped.
					Bitmap bitmap= BitmapFactory.decodeStream(new FileInputStream(file),null,options);
					printer.setStyle(PrinterStyle.LOGO);
					printer.printImage(bitmap);			
					// Recycling frees the bitmap's pixel memory once it has been sent.
					if(!bitmap.isRecycled())
							bitmap.recycle();
					printer.setStyle(PrinterStyle.RESET);
					printer.setStyle(PrinterStyle.TEXT);
				}
								
				//start printing header
				if(!"".equals(app.getReceiptTitle())) {
					printer.printText(app.getReceiptTitle());
				}
				printer.printText(app.getStoreName());
				// With the setting on, each store address part prints on its own line, and only
				// when it is non-null and non-empty.
				if(app.isPrintStoreAddress()) {
					if(app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
						printer.printText(app.getStoreAddress());
					}
					if(app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
						printer.printText(app.getStoreCity());
					}
					if(app.getStoreState() != null && !"".equals(app.getStoreState())) {
						printer.printText(app.getStoreState());
					}
					if(app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
						printer.printText(app.getStoreCountry());
					}
					if(app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
						printer.printText(app.getStorePhone());
					}
				}
				printer.printBytes("================================".getBytes());
				
				
				if(app.isPrintStoreTax()) {
					// The tax id value is taken from app.getDescription().
					printer.printText(app.getResources().getString(R.string.text_receipt_tax_id)+": "+app.getDescription());
				}
				printer.printText(app.getResources().getString(R.string.text_receipt_date)+": "+app.getDateFormat().format(sales.getDocDate()));
				// This optional line stamps the moment of printing from new Date(), while the line
				// above shows the sale's document date.
				if(app.isPrintedDate()) {
					printer.printText(app.getResources().getString(R.string.text_receipt_transaction)+": "+app.getDateTimeFormat().format(new Date()));
				}
				printer.printText(app.getResources().getString(R.string.text_receipt_salesno)+": "+sales.getDocNum());
				
				// Without a partner, the customer name and address block is skipped entirely.
				if(sales.getPartner() != null) {
					printer.printText(app.getResources().getString(R.string.text_receipt_customer)+": "+sales.getPartner().getName());
					
					if(app.isPrintCustomerAddress()) {
						if(sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
							printer.printText(sales.getPartner().getAddress());
						}
						if(sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {
							printer.printText(sales.getPartner().getCity());
						}
						if(sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {
							printer.printText(sales.getPartner().getState());
						}
						if(sales.getPartner().getCountry()!= null && !sales.getPartner().getCountry().isEmpty()) {
							printer.printText(sales.getPartner().getCountry());
						}
						if(sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {
							printer.printText(sales.getPartner().getPostal());
						}
					}
				}
				printer.printBytes("================================".getBytes());
				
				if(copy) {
					String text =  "* * * "+app.getResources().getString(R.string.text_receipt_copy)+" * * *";
					// If text_receipt_copy were COPY, the banner "* * * COPY * * *" is 16
					// characters, so (32 - 16) / 2 = 8 leading spaces. Integer division leaves an
					// odd leftover on the right. A banner over 32 characters gets no padding,
					// because repeat returns an empty string for a negative count.
					int lineLength = 32;
					lineLength = lineLength - text.length();
					lineLength = lineLength / 2;
					
					text = repeat(" ", lineLength)+text;
									
					printer.printText(text);					
					printer.printBytes("================================".getBytes());
				}
				
				//printing sales line
				for(Sales.Line line : sales.getLines()) {
					if(app.isPrintItemCode()) {
						printer.printText(line.getArticle().getItemCode());
					}
					
					// Descriptions are cut into 32-character pieces, full ones sent with
					// printBytes and a shorter remainder with printText. For example, 70
					// characters give 32 + 32 + 6. An empty description prints nothing, and a null
					// one throws into the catch.
					String itemLabel = line.getArticle().getDescription();
					while(itemLabel.length() > 0) {
						if(itemLabel.length() > 32) {
							String l = itemLabel.substring(0, 32);
							itemLabel = itemLabel.substring(32);
							printer.printBytes(l.getBytes());
						}else {
							if(itemLabel.length() == 32) {
								printer.printBytes(itemLabel.getBytes());
							}else {
								printer.printText(itemLabel); 
							}
							itemLabel = "";
						}						
					}
					
					int lineLength = 0;
					
					//print sale order line amount
					String itemLabelText = "  "+app.getQuantityFormat().format(line.getQuantity())+" "+
							line.getArticle().getUom()+" x "+app.getMoneyFormat().format(line.getPrice());
					// Right-aligns the gross amount. If the formats give "  2 pcs x 5000" (14
					// characters) and "10000" (5), then 32 - 14 - 5 = 13 spaces go between them.
					// When both parts exceed 32 characters, no padding is added and the line runs
					// past the width.
					lineLength = 32;
					lineLength = (lineLength - (itemLabelText.length()));
	
					String itemFormatedAmount = app.getMoneyFormat().format(line.getGrossAmount());
					lineLength = (lineLength - (itemFormatedAmount.length()));
					itemLabelText = itemLabelText+repeat(" ", lineLength)+itemFormatedAmount;
					printer.printBytes(itemLabelText.getBytes());					
	
					// Discount and tax lines compare exactly with zero, unlike the 0.0001
					// tolerance used by the totals below.
					if(line.getDiscount() != 0D) {
						itemLabelText = app.getResources().getString(R.string.text_receipt_discount)+" ("+app.getMoneyFormat().format(line.getDiscount())+")";
						printer.printText(itemLabelText);
					}
					
					if(line.getTax() != 0D) {
						itemLabelText = app.getResources().getString(R.string.text_receipt_tax)+": "+app.getMoneyFormat().format(line.getTax());
						printer.printText(itemLabelText);					
					}
					
					if(app.isPrintSalesTeam()) {
						String text = null;
						
						// Each assigned team member prints on its own line, using the full name
						// unless it is blank after trimming, and the email otherwise.
						if(line.getTeam1() != null) {
							if(!line.getTeam1().getFullName().trim().isEmpty()) {
								text = app.getResources().getString(R.string.text_print_team1, line.getTeam1().getFullName());
							}else {
								text = app.getResources().getString(R.string.text_print_team1, line.getTeam1().getEmail());
							}
							printer.printText(text);
						}
						
						if(line.getTeam2() != null) {
							if(!line.getTeam2().getFullName().trim().isEmpty()) {
								text = app.getResources().getString(R.string.text_print_team2, line.getTeam2().getFullName());
							}else {
								text = app.getResources().getString(R.string.text_print_team2, line.getTeam2().getEmail());
							}
							printer.printText(text);
						}
					}
					
					if(app.isPrintNote() && line.getNote() != null && !line.getNote().isEmpty()) {
						itemLabelText = "*) "+line.getNote();
						printer.printText(itemLabelText);
					}
					
					
				}
								
				printer.printBytes("================================".getBytes());
				
				// lineLength and len are reused by every total row. Each block sets len to 32
				// minus its label length, then subtracts the formatted value's length to get the
				// padding.
				int lineLength = 0;
				int len = 0;
				
				//print gross amount
				String grossAmountLabel = app.getResources().getString(R.string.text_receipt_grossamount)+": ";
				String grossAmountFormatedLabel = null;
				String grossAmountFormatedAmount = null;
				lineLength = 32;
				lineLength = (lineLength - grossAmountLabel.length());
				len = lineLength;
				
				grossAmountFormatedAmount = app.getMoneyFormat().format(sales.getGrossAmount());
				lineLength = (len - (grossAmountFormatedAmount.length()));
				grossAmountFormatedLabel = grossAmountLabel+repeat(" ", lineLength)+grossAmountFormatedAmount;
				
				// Gross amount is hidden only when gross and net agree within 0.0001 and tax is
				// also within 0.0001 of zero.
				if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001d
						&& Math.abs(sales.getTax()) < 0.0001d)) {
					printer.printBytes(grossAmountFormatedLabel.getBytes());
				}
								
				//print discount
				String discLabel = app.getResources().getString(R.string.text_receipt_discount)+": ";
				String discFormattedLabel = null;
				String discFormattedAmount = null;
				lineLength = 32;
				lineLength = (lineLength - discLabel.length());
				len = lineLength;				
				// This row shows the discount not covered by getDiscTotal, in parentheses. Gross
				// 100, net 90 and disc total 4 give 6. It prints only when that difference is at
				// least 0.0001 in size.
				discFormattedAmount = "("+app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal())+")";
				lineLength = (len - (discFormattedAmount.length()));
				discFormattedLabel = discLabel+repeat(" ", lineLength)+discFormattedAmount;
				
				if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001d)) {
					printer.printBytes(discFormattedLabel.getBytes());
				}
								
				//print discount total
				String discTotalLabel = app.getResources().getString(R.string.text_receipt_discount_total)+": ";
				String discTotalFormattedLabel = null;
				String discTotalFormattedAmount = null;
				lineLength = 32;
				lineLength = (lineLength - discTotalLabel.length());
				len = lineLength;
				
				discTotalFormattedAmount = "("+app.getMoneyFormat().format(sales.getDiscTotal())+")";
				lineLength = (len - (discTotalFormattedAmount.length()));
				discTotalFormattedLabel = discTotalLabel+repeat(" ", lineLength)+discTotalFormattedAmount;
				
				// The discount total row uses the same parentheses and prints only when its value
				// is not within 0.0001 of zero.
				if(!(Math.abs(sales.getDiscTotal()) < 0.0001d)) {
					printer.printBytes(discTotalFormattedLabel.getBytes());
				}
				
				
				//println service charge
				String serviceLabel = app.getStore().getServiceChargeText()+": ";
				String serviceFormattedLabel = null;
				String serviceFormattedAmount = null;
				lineLength = 32;
				lineLength = (lineLength - serviceLabel.length());
				len = lineLength;
				
				serviceFormattedAmount = app.getMoneyFormat().format(sales.getServiceCharge());
				lineLength = (len - (serviceFormattedAmount.length()));
				serviceFormattedLabel = serviceLabel+repeat(" ", lineLength)+serviceFormattedAmount;
				
				if(!(Math.abs(sales.getServiceCharge()) < 0.0001d)) {
					printer.printBytes(serviceFormattedLabel.getBytes());
				}
				
				
				//print tax
				String taxLabel = app.getResources().getString(R.string.text_receipt_tax)+": ";
				String taxFormatedLabel = null;
				String taxFormatedAmount = null;
				lineLength = 32;
				lineLength = (lineLength - taxLabel.length());
				len = lineLength;
				
				// The tax row adds the service charge tax to the sales tax and is hidden when the
				// sum is within 0.0001 of zero.
				taxFormatedAmount = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
				lineLength = (len - (taxFormatedAmount.length()));
				taxFormatedLabel = taxLabel+repeat(" ", lineLength)+taxFormatedAmount;
				
				if(!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001d)) {
					printer.printBytes(taxFormatedLabel.getBytes());
				}
								
				//print total amount
				String totalAmountLabel = app.getResources().getString(R.string.text_receipt_totalamount)+": ";
				String totalAmountFormatedLabel = null;
				String totalAmountFormatedAmount = null;
				lineLength = 32;
				lineLength = (lineLength - totalAmountLabel.length());
				len = lineLength;
				
				// The total amount always prints, prefixed by the currency and a space, so that
				// prefix counts toward the padding.
				totalAmountFormatedAmount = app.getCurrency()+" "+app.getMoneyFormat().format(sales.getTotalAmount());
				lineLength = (len - (totalAmountFormatedAmount.length()));
				totalAmountFormatedLabel = totalAmountLabel+repeat(" ", lineLength)+totalAmountFormatedAmount;
				printer.printBytes(totalAmountFormatedLabel.getBytes());				
				
				
				//print total quantity
				String totalQtyLabel = app.getResources().getString(R.string.text_receipt_totalquantity)+": ";
				String totalQtyFormatedLabel = null;
				String totalQtyFormatedAmount = null;
				
				totalQtyFormatedAmount = app.getQuantityFormat().format(sales.getTotalQuantity());
				// The total quantity follows its label after one space instead of being
				// right-aligned.
				totalQtyFormatedLabel = totalQtyLabel+repeat(" ", 1)+totalQtyFormatedAmount;
				printer.printText(totalQtyFormatedLabel);
				
				
				
				Payment payment = sales.getPayment();
				
				// Pay method types T, C, E and CR each add their own rows. Any other type adds no
				// payment rows, and the receipt continues with the spacer and footer.
				if("T".equals(payMethod.getType())) {
					//cash method
					
					//print paid amount
					String payAmountLabel = app.getResources().getString(R.string.text_receipt_cash)+": ";
					String payAmountFormatedLabel = null;
					String payAmountFormatedAmount = null;
					lineLength = 32;
					lineLength = (lineLength - payAmountLabel.length());
					len = lineLength;
					
					payAmountFormatedAmount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					lineLength = (len - (payAmountFormatedAmount.length()));
					payAmountFormatedLabel = payAmountLabel+repeat(" ", lineLength)+payAmountFormatedAmount;
					printer.printBytes(payAmountFormatedLabel.getBytes());
					
					
					//print change
					String changeLabel = app.getResources().getString(R.string.text_receipt_change)+": ";
					String changeFormatedLabel = null;
					String changeFormatedAmount = null;
					lineLength = 32;
					lineLength = (lineLength - changeLabel.length());
					len = lineLength;

					changeFormatedAmount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getChanges());
					lineLength = (len - (changeFormatedAmount.length()));
					changeFormatedLabel = changeLabel+repeat(" ", lineLength)+changeFormatedAmount;
					
					// Change is omitted when it is within 0.0001 of zero, as with exact cash.
					if(!(Math.abs(payment.getChanges()) < 0.0001d)) {
						printer.printBytes(changeFormatedLabel.getBytes());
					}
					
					
				}else if("C".equals(payMethod.getType())){
					//card payment method
										
					//print paid amount
					String payAmountLabel = app.getResources().getString(R.string.text_receipt_card)+": ";
					String payAmountFormatedLabel = null;
					String payAmountFormatedAmount = null;
					lineLength = 32;
					lineLength = (lineLength - payAmountLabel.length());
					len = lineLength;
					
					payAmountFormatedAmount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					lineLength = (len - (payAmountFormatedAmount.length()));
					payAmountFormatedLabel = payAmountLabel+repeat(" ", lineLength)+payAmountFormatedAmount;
					printer.printBytes(payAmountFormatedLabel.getBytes());

					
					//print card holder name
					String cardNameLabel = app.getResources().getString(R.string.text_receipt_cardholder)+": ";
					String cardNameFormatedLabel = null;
					String cardNameFormatedAmount = null;
					lineLength = 32;
					lineLength = (lineLength - cardNameLabel.length());
					len = lineLength;
					
					// The cardholder name is padded like an amount, so a name too long for the row
					// gets no padding.
					cardNameFormatedAmount = payment.getCardname();
					lineLength = (len - (cardNameFormatedAmount.length()));
					cardNameFormatedLabel = cardNameLabel+repeat(" ", lineLength)+cardNameFormatedAmount;
					printer.printBytes(cardNameFormatedLabel.getBytes());
										
					//print card no
					String cardNoLabel = app.getResources().getString(R.string.text_receipt_cardno)+": ";
					String cardNoFormatedLabel = null;
					String cardNoFormatedAmount = null;
					lineLength = 32;
					lineLength = (lineLength - cardNoLabel.length());
					len = lineLength;
					
					// Keeps at most the first four characters of the card number.
					// "1234567890123456" becomes "1234-xxxx-xxxx-xxxx" (19 characters), and "12"
					// becomes "12-xxxx-xxxx-xxxx".
					int positionLength = 4;
					if(payment.getCardno().length() < 4) {
						positionLength = payment.getCardno().length();
					}					
					cardNoFormatedAmount = payment.getCardno().substring(0, positionLength)+"-xxxx-xxxx-xxxx";
					
					lineLength = (len - (cardNoFormatedAmount.length()));
					cardNoFormatedLabel = cardNoLabel+repeat(" ", lineLength)+cardNoFormatedAmount;
					printer.printBytes(cardNoFormatedLabel.getBytes());					
					
				}else if("E".equals(payMethod.getType())){
					//e-money method
					
					//print pay method name
					String payLabel = app.getResources().getString(R.string.payinfo_text_paymethod)+": ";
					String payFormatedLabel = null;
					String payFormatedAmount = null;
					lineLength = 32;
					lineLength = (lineLength - payLabel.length());
					len = lineLength;
					
					// This row shows the pay method's name rather than an amount.
					payFormatedAmount = payMethod.getName();
					lineLength = (len - (payFormatedAmount.length()));
					payFormatedLabel = payLabel+repeat(" ", lineLength)+payFormatedAmount;
					printer.printBytes(payFormatedLabel.getBytes());
					
										
					//print emoney amount					
					String emoneyLabel = app.getResources().getString(R.string.text_receipt_emoney)+": ";
					String emoneyFormatedLabel = null;
					String emoneyFormatedAmount = null;
					lineLength = 32;
					lineLength = (lineLength - emoneyLabel.length());
					len = lineLength;
					
					emoneyFormatedAmount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					lineLength = (len - (emoneyFormatedAmount.length()));
					emoneyFormatedLabel = emoneyLabel+repeat(" ", lineLength)+emoneyFormatedAmount;
					printer.printBytes(emoneyFormatedLabel.getBytes());
					
				}else if("CR".equals(payMethod.getType())){
					//credit pay method					
					
					//print due date
					String dueDateLabel = app.getResources().getString(R.string.form_text_paycr_duedate)+": ";
					String dueDateFormatedLabel = null;
					String dueDateFormatedAmount = null;
					lineLength = 32;
					lineLength = (lineLength - dueDateLabel.length());
					len = lineLength;
					
					// The due date uses the app's date format, the same one used for the document
					// date.
					dueDateFormatedAmount = app.getDateFormat().format(payment.getDueDate());
					lineLength = (len - (dueDateFormatedAmount.length()));
					dueDateFormatedLabel = dueDateLabel+repeat(" ", lineLength)+dueDateFormatedAmount;
					printer.printBytes(dueDateFormatedLabel.getBytes());
					
					
					
					//print pay method name
					String payLabel = app.getResources().getString(R.string.payinfo_text_paymethod)+": ";
					String payFormatedLabel = null;
					String payFormatedAmount = null;
					lineLength = 32;
					lineLength = (lineLength - payLabel.length());
					len = lineLength;
					
					payFormatedAmount = payMethod.getName();
					lineLength = (len - (payFormatedAmount.length()));
					payFormatedLabel = payLabel+repeat(" ", lineLength)+payFormatedAmount;
					printer.printBytes(payFormatedLabel.getBytes());
					
					
					//print paid amount					
					String paidAmountLabel = app.getResources().getString(R.string.text_receipt_credit_sales)+": ";
					String paidAmountFormatedLabel = null;
					String paidAmountFormatedAmount = null;
					lineLength = 32;
					lineLength = (lineLength - paidAmountLabel.length());
					len = lineLength;
					
					paidAmountFormatedAmount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
					lineLength = (len - (paidAmountFormatedAmount.length()));
					paidAmountFormatedLabel = paidAmountLabel+repeat(" ", lineLength)+paidAmountFormatedAmount;
					printer.printBytes(paidAmountFormatedLabel.getBytes());
				}
				
				// 32 spaces sent as raw bytes act as a blank separator before the footer.
				printer.printBytes(repeat(" ", 32).getBytes());
				if(app.getReceiptFooter() != null && !app.getReceiptFooter().isEmpty()) {					
					printer.printText(app.getReceiptFooter());
				}				
				printer.printText("");						
				printer.printText("");
				
				// flush is the last step in the try, so any earlier exception skips it along with
				// the footer.
				printer.flush();				
			}catch(Exception ex) {
				// String.valueOf logs the text null when the exception has no message.
				Log.e(ReceiptPrinter9.class.getName(), String.valueOf(ex.getMessage()));
			}
			
			// Started after both a successful print and a caught failure. The disconnect runs on a
			// separate thread after ReceiptDisconnectTask's 5-second sleep, so print() returns
			// without waiting.
			Thread disconnectThread = new Thread(new ReceiptDisconnectTask(this));
			disconnectThread.start();
			
		}else {
			Log.e(ReceiptPrinter9.class.getName(), "cannot connect to printer");
		}	
	}
	
	
	/**
	 * Returns s concatenated length times. A zero or negative length gives an empty string, which
	 * is how every padding call copes with rows longer than 32 characters.
	 */
	public String repeat(String s, int length) {
		StringBuffer sb = new StringBuffer();
		for(int i=1; i<=length; i++) {
			sb.append(s);
		}
		return sb.toString();
	}
	
}
