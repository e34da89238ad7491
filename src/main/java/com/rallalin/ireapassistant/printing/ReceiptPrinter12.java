/*
 * Formats a sales receipt for a 32-column Bluetooth printer and sends it line by line through the
 * BluetoothPrinter created in the constructor. Callers set the copy flag, logo path and pay method
 * before calling print(). print() connects, then emits the logo, a drawer command for originals
 * only, the store header, document and customer details, item lines, totals, a payment block and
 * the footer, then disconnects and closes. Label and amount lines are right-aligned to 32
 * characters with padding(). Exceptions raised while printing are logged, and the printer is still
 * closed.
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

public class ReceiptPrinter12 {
	private iReapAssistant app = null;
	private DecimalFormat decimalFormat = new DecimalFormat("##.##");
	private BluetoothPrinter printer;
	private Sales sales;
	private BluetoothDevice device;
	/**
	 * True for a reprint: it suppresses both drawer commands and adds the centred copy banner
	 * under the header.
	 */
	private boolean copy = false;
	private String logoPath;
	/**
	 * Picks the payment block by its type code; it is read on every print, so it has to be set
	 * before print().
	 */
	private PayMethod payMethod;
	
	public ReceiptPrinter12(BluetoothDevice device, Sales sales, iReapAssistant app) {
		this.device = device;
		this.sales = sales;
		this.app = app;
		// Each instance gets its own printer, which print() closes and sets to null at the end, so
		// one instance serves one print() call.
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
		// When connect fails, nothing is sent and only an error is logged.
		if (printer.connect(device)) {
			try {
				printer.reset();
				
				if (app.isPrintLogo()) {
					// A logo is printed only when the setting is on, the path is neither empty nor
					// equal to the R.string.setting_summary_pathLogo text, and the file exists.
					if (!logoPath.equals("") && !logoPath.equals(app.getResources().getString(R.string.setting_summary_pathLogo))) {
						printer.sendCommand(PrinterStyle.ALIGN_CENTER);
						
						BitmapFactory.Options options = new BitmapFactory.Options();
						// ARGB_4444 stores 2 bytes per pixel instead of 4, halving the decoded
						// logo's memory.
						options.inPreferredConfig = Bitmap.Config.ARGB_4444;
						options.inPurgeable = true;
						options.inInputShareable = true;
						
						File logo = new File(logoPath);
						if (logo.exists()) {
							Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(logo), null, options);
							printer.sendCommand(PrinterStyle.ALIGN_CENTER);
							printer.printImage(bitmap);
							// Recycling frees the bitmap's pixel memory right after it is sent;
							// afterwards, alignment goes back to left and a line feed separates
							// the logo from the text.
							if (bitmap!=null && !bitmap.isRecycled())
								bitmap.recycle();
													
							printer.sendCommand(PrinterStyle.ALIGN_LEFT);
							printer.sendCommand(PrinterStyle.LINE_FEED);
						}
					}
				}
				
				// Originals send the five-byte command twice with only the third byte changed.
				// Each send has its own try block, so a failure on the first still lets the second
				// go out, and the error is printed on the receipt.
				if (!copy) {
					try {
						byte[] opencash = null;
						opencash = new byte[5];
				        opencash[0] = 27;
				        opencash[1] = 112;
				        opencash[2] = 00;//for drawer 1 == 0x00 / drawer 2 == 0x01
				        opencash[3] = 50;
				        opencash[4] = 50;
						printer.sendCommand(opencash);
					}
					catch(Exception e){
						printer.printLine(" error : " + e.getMessage());
					}
					try {
						byte[] opencash = null;
						opencash = new byte[5];
				        opencash[0] = 27;
				        opencash[1] = 112;
				        opencash[2] = 1;//for drawer 1 == 0x00 / drawer 2 == 0x01
				        opencash[3] = 50;
				        opencash[4] = 50;
						printer.sendCommand(opencash);
					}
					catch(Exception e){
						printer.printLine(" error : " + e.getMessage());
					}
				}

				if (!"".equals(app.getReceiptTitle())) printer.printLine(app.getReceiptTitle());
				printer.printLine(app.getStoreName());
				if (app.isPrintStoreAddress()) {
					if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) printer.printLine(app.getStoreAddress());
					if (app.getStoreCity() != null && !"".equals(app.getStoreCity())) printer.printLine(app.getStoreCity());
					if (app.getStoreState() != null && !"".equals(app.getStoreState())) printer.printLine(app.getStoreState());
					if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) printer.printLine(app.getStoreCountry());
					if (app.getStorePhone() != null && !"".equals(app.getStorePhone())) printer.printLine(app.getStorePhone());
				}
				// The separator is 32 characters, the same width that every padded line assumes.
				printer.printRaw("================================".getBytes());
				if (app.isPrintStoreTax()) printer.printLine(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
				printer.printLine(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));
				if (app.isPrintedDate()) printer.printLine(app.getResources().getString(R.string.text_receipt_transaction) + ": " + app.getDateTimeFormat().format(new Date()));
				printer.printLine(app.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum());
				// The order name line appears only for sales that carry a nonempty hold number.
				if (sales.getHoldNo()!=null&&!sales.getHoldNo().isEmpty()){
					
					printer.printLine(app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());
					
				}
				if (sales.getPartner() != null) {
					printer.printLine(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
					if (app.isPrintCustomerAddress()) {
						if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) printer.printLine(sales.getPartner().getAddress());
						if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) printer.printLine(sales.getPartner().getCity());
						if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) printer.printLine(sales.getPartner().getState());
						if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) printer.printLine(sales.getPartner().getCountry());
						if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) printer.printLine(sales.getPartner().getPostal());
					}
				}
				printer.printRaw("================================".getBytes());
				if (copy) {
					String copyText = "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *";
					// The banner is centred by leading spaces, for example a 20-character banner
					// gives padding 12 and 6 leading spaces.
					int padding = 32 - copyText.length();
					printer.printLine(padding(" ", padding / 2) + copyText);
					printer.printRaw("================================".getBytes());
				}
				
				for (Sales.Line item : sales.getLines()) {
					if (app.isPrintItemCode()) printer.printLine(item.getArticle().getItemCode());
					String itemDesc = item.getArticle().getDescription();
					// Descriptions are cut into 32-character pieces: a 70-character name goes out
					// as 32 and 32 raw, then the last 6 through printLine. A description of
					// exactly 32 goes out raw with no printLine.
					while (itemDesc.length() > 0) {
						if (itemDesc.length() > 32) {
							String text = itemDesc.substring(0, 32);
							itemDesc = itemDesc.substring(32);
							printer.printRaw(text.getBytes());
						}
						else if (itemDesc.length() == 32) {
							printer.printRaw(itemDesc.getBytes());
							itemDesc = "";
						}
						else {
							printer.printLine(itemDesc);
							itemDesc = "";
						}
					}
					// A quantity, unit and price line is filled to 32 columns with the gross
					// amount at the right. For example, a 20-character left part and a 7-character
					// amount give padding 12, then 5 spaces, for 20+5+7 = 32.
					String left = "  " + app.getQuantityFormat().format(item.getQuantity()) + " " + item.getArticle().getUom() + " x " + app.getMoneyFormat().format(item.getPrice());
					int padding = 32 - left.length();
					String right = app.getMoneyFormat().format(item.getGrossAmount());
					left = left + padding(" ", padding - right.length()) + right;
					printer.printRaw(left.getBytes());
					// The line discount is printed only when it is not exactly zero.
					if (item.getDiscount() == 0 ) {

					}else{
						left = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(item.getDiscount()) + ")";
					
					
					
					printer.printLine(left);
					}
					// Tax is compared against a 0.0001 tolerance rather than zero, so rounding
					// residue on doubles does not print a zero tax line.
					if (Math.abs(item.getTax()) < 0.0001) {

					}else {
						left = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(item.getTax());
							
						printer.printLine(left);
					}

					// Each assigned team member is printed by full name, or by email when the
					// trimmed full name is empty.
					if(app.isPrintSalesTeam()) {
						if (item.getTeam1() != null) {
							if (!item.getTeam1().getFullName().trim().isEmpty()) {
								printer.printLine(app.getResources().getString(R.string.text_print_team1, item.getTeam1().getFullName()));
							} else {
								printer.printLine(app.getResources().getString(R.string.text_print_team1, item.getTeam1().getEmail()));
							}
						}

						if (item.getTeam2() != null) {
							if (!item.getTeam2().getFullName().trim().isEmpty()) {
								printer.printLine(app.getResources().getString(R.string.text_print_team2, item.getTeam2().getFullName()));
							} else {
								printer.printLine(app.getResources().getString(R.string.text_print_team2, item.getTeam2().getEmail()));
							}
						}
					}

					if (app.isPrintNote() && item.getNote() != null && !item.getNote().isEmpty()) {
						String note = "*) " + item.getNote();
						printer.printLine(note);
					}
				}
				printer.printRaw("================================".getBytes());

				String left = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
				int padding = 32 - left.length();
				String right = app.getMoneyFormat().format(sales.getGrossAmount());
				String line = left + padding(" ", padding - right.length()) + right;
				// The gross line is skipped when gross equals net and tax is zero, both within
				// 0.0001, because the total alone then says the same thing.
				if (!(Math.abs(sales.getGrossAmount()-sales.getNetAmount()) < 0.0001 && Math.abs(sales.getTax()) < 0.0001))
					printer.printRaw(line.getBytes());
				
				
				left = app.getResources().getString(R.string.text_receipt_discount) + ": ";
				padding = 32 - left.length();
                // This discount is whatever lies between gross and net beyond the total discount.
                // For example, gross 100, net 90 and discount total 4 print (6), and the line is
                // hidden when it is within 0.0001 of zero.
                right = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
				line = left + padding(" ", padding - right.length()) + right;
				if (!(Math.abs(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal()) < 0.0001))
					printer.printRaw(line.getBytes());


				left = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
				padding = 32 - left.length();
				
				right = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
				String spaces = padding(" ", padding - right.length());
				line = left + spaces + right;
				if (!(Math.abs(sales.getDiscTotal()) < 0.0001))
					printer.printRaw(line.getBytes());

				//membuat line servicechargetext dan nilai
				left = app.getStore().getServiceChargeText() + ": ";
				// The service charge label comes from the store settings rather than a string
				// resource, and the line is printed only when the charge is nonzero.
				padding = 32 - left.length();

				right = app.getMoneyFormat().format(sales.getServiceCharge());
				spaces = padding(" ", padding - right.length());
				line = left + spaces + right;
				if (!(Math.abs(sales.getServiceCharge()) < 0.0001))
				printer.printRaw(line.getBytes());


				left = app.getResources().getString(R.string.text_receipt_tax) + ": ";
				padding = 32 - left.length();
				
				// The tax line combines sales tax and service charge tax into one amount.
				right = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
				line = left + padding(" ", padding - right.length()) + right;
				if (!(Math.abs(sales.getTax()+sales.getServiceChargeTax()) < 0.0001))
					printer.printRaw(line.getBytes());
				
				left = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
				padding = 32 - left.length();
				
				// The total line is always printed and carries the currency before the formatted
				// amount.
				right = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
				line = left + padding(" ", padding - right.length()) + right;
				printer.printRaw(line.getBytes());
				
				left = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				
				padding = 32 - left.length();
				
				right = app.getQuantityFormat().format(sales.getTotalQuantity());
				// Total quantity follows its label after one space instead of being right-aligned.
				line = left + padding(" ", 1) + right;
				printer.printLine(line);
				
				
				/*
				 * Get payment method info
				 * */
				Payment payment = sales.getPayment();
				// Only the type codes "T", "C", "E" and "CR" produce a payment block; any other
				// type prints none.
				if ("T".equals(payMethod.getType())) {
					left = app.getResources().getString(R.string.text_receipt_cash) + ": ";
					padding = 32 - left.length();
					
					right = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					line = left + padding(" ", padding - right.length()) + right;
					printer.printRaw(line.getBytes());
					
					left = app.getResources().getString(R.string.text_receipt_change) + ": ";
					padding = 32 - left.length();
					
					right = app.getCurrency() + " " +app.getMoneyFormat().format(payment.getChanges());
					line = left + padding(" ", padding - right.length()) + right;
					// Change is printed only when it is nonzero.
					if (!(Math.abs(payment.getChanges()) < 0.0001))
						printer.printRaw(line.getBytes());
				}
				else if ("C".equals(payMethod.getType())) {
					left = app.getResources().getString(R.string.text_receipt_card) + ": ";
					padding = 32 - left.length();
					
					right = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					line = left + padding(" ", padding - right.length()) + right;
					printer.printRaw(line.getBytes());
					
					left = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
					padding = 32 - left.length();
					
					right = payment.getCardname();
					line = left + padding(" ", padding - right.length()) + right;
					printer.printRaw(line.getBytes());
					
					left = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
					padding = 32 - left.length();

                    // Only the first four characters of the card number are kept, or fewer when it
                    // is shorter. For example, "12" becomes "12-xxxx-xxxx-xxxx".
                    int substringChar = payment.getCardno().length() < 4 ? payment.getCardno().length() : 4;
					right = payment.getCardno().substring(0, substringChar) + "-xxxx-xxxx-xxxx";
					line = left + padding(" ", padding - right.length()) + right;
					printer.printRaw(line.getBytes());
				}
				else if ("E".equals(payMethod.getType())) {
					left = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
					padding = 32 - left.length();
					
					right = payMethod.getName();
					line = left + padding(" ", padding - right.length()) + right;
					printer.printRaw(line.getBytes());
					
					left = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
					padding = 32 - left.length();
					
					right = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					line = left + padding(" ", padding - right.length()) + right;
					printer.printRaw(line.getBytes());
				}
				else if ("CR".equals(payMethod.getType())) {
					// Credit sales show the due date, the method name and the paid amount.
					left = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
					padding = 32 - left.length();
					
					right = app.getDateFormat().format(payment.getDueDate());
					line = left + padding(" ", padding - right.length()) + right;
					printer.printRaw(line.getBytes());
					
					left = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
					padding = 32 - left.length();
					
					right = payMethod.getName();
					line = left + padding(" ", padding - right.length()) + right;
					printer.printRaw(line.getBytes());

					left = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
					padding = 32 - left.length();
					
					right = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					line = left + padding(" ", padding - right.length()) + right;
					printer.printRaw(line.getBytes());
				}
				
				// Lines of 32 spaces frame the optional footer, and three after it feed the paper.
				printer.printRaw(padding(" ", 32).getBytes());
				if (app.getReceiptFooter()!=null&&!app.getReceiptFooter().isEmpty())
					printer.printLine(app.getReceiptFooter());
				printer.printRaw(padding(" ", 32).getBytes());
				printer.printRaw(padding(" ", 32).getBytes());
				printer.printRaw(padding(" ", 32).getBytes());
				// disconnect is inside the try, so it is skipped when an earlier step throws.
				printer.disconnect();
			}
			catch (Exception e) {
				Log.e(ReceiptPrinter12.class.getName(), String.valueOf(e.getMessage()), e);
			}
			
			// close runs after both normal completion and a logged exception.
			printer.close();
			printer=null;
		}
		else {
			Log.e(ReceiptPrinter12.class.getName(), "cannot connect to printer");
		}
	}

	/**
	 * Returns pjg copies of the given string, or an empty string when pjg is zero or negative.
	 * This keeps lines with too-long labels from failing, though they then exceed 32 characters.
	 */
	public String padding(String panjang, int pjg) {
		int i;
		StringBuffer PaddingKu = new StringBuffer();
		for (i = 1; i <= pjg; i++) {
			PaddingKu.append(panjang);// add padding
		}
		return PaddingKu.toString();
	}
	
}
