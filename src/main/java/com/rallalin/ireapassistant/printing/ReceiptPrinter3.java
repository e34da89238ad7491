/*
 * Builds a whole sales receipt as one 32-column text block and sends it to a Bluetooth printer via
 * BluetoothPrinter and PrinterCommands. print() first connects using the context and assistant
 * settings, and it does nothing if that connect returns false. Once connected, it may send a
 * centred logo image first. It then collects the header, customer details, copy banner, item
 * lines, totals, a payment section chosen by the pay method's type code, and the footer into a
 * StringBuilder. That text goes out in one write, followed by a four-line feed and a close.
 * setPayMethod must be called before print, and so must setLogoPath when logo printing is on,
 * because both values are read without a null check. Any exception is logged and the connection
 * closed.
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
import com.rallalin.ireapassistant.utils.BluetoothPrinter;
import com.rallalin.ireapassistant.utils.PrinterCommands;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class ReceiptPrinter3 {
	private iReapAssistant assistant;
	private Sales sales;
	/**
	 * Its type code selects the payment section (T, C, E or CR), and its name is printed for E and
	 * CR.
	 */
	private PayMethod payMethod;
	/**
	 * When true, a centred copy banner and an extra rule are placed before the item lines.
	 */
	private boolean copy = false;
	/**
	 * Filesystem path of the logo image; it is compared with equals, so it must be non-null
	 * whenever the print-logo setting is on.
	 */
	private String logoPath;
	private Context context;
	private DecimalFormat decimalFormat = new DecimalFormat("##.##") ; 
	float fontSize = 24;
	
	public ReceiptPrinter3(Context context, Sales sales, iReapAssistant assistant) {
		this.sales = sales;
		this.assistant = assistant;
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

	public void print() {
		try {
			// The whole receipt is skipped when the connection cannot be made; nothing is logged
			// in that case.
			if (BluetoothPrinter.connectPrinter(context, assistant)) {
				// The logo prints only when the setting is on and the path is neither empty nor
				// equal to the text of the setting_summary_pathLogo string resource.
				if (assistant.isPrintLogo() 
						&& !logoPath.equals("") && !logoPath.equals(assistant.getResources().getString(R.string.setting_summary_pathLogo))) {
					Bitmap bitmap;
					BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the
					// memory used by the decoded logo.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
		        	options.inPurgeable = true;
		        	options.inInputShareable = true;
					
					File file = new File(logoPath);
					FileInputStream fs = new FileInputStream(file);
					
					bitmap=BitmapFactory.decodeStream(fs, null, options);

					// print the logo centered, then return to left alignment
	                BluetoothPrinter.sendBytes(PrinterCommands.alignCenter());
	                byte[] command = PrinterCommands.printImage(bitmap);
	                BluetoothPrinter.sendBytes(command);
	                BluetoothPrinter.sendBytes(PrinterCommands.alignLeft());
	                
	                // The bitmap is freed once its print command has been built and sent, since
	                // only the byte command is needed after that.
	                if (bitmap!=null && !bitmap.isRecycled()) {
	                	bitmap.recycle();
	                }	
	                
	                // Two blank lines separate the logo from the receipt title.
	                BluetoothPrinter.sendBytes(PrinterCommands.feedLines(2));
				}
				StringBuilder text = new StringBuilder();
				// The receipt title line is skipped only when it equals the empty string.
				if (!"".equals(assistant.getReceiptTitle())) {
					text.append(assistant.getReceiptTitle());
					text.append("\n");
				}
				
				text.append(assistant.getStoreName());
				text.append("\n");
				
				// Each store field becomes its own line only when the setting is on and the field
				// is non-null and non-empty.
				if (assistant.isPrintStoreAddress()) {
					if (assistant.getStoreAddress()!=null && !"".equals(assistant.getStoreAddress())) {
						text.append(assistant.getStoreAddress());
						text.append("\n");
					}
			
					if (assistant.getStoreCity()!=null && !"".equals(assistant.getStoreCity())) {
						text.append(assistant.getStoreCity());
						text.append("\n");
					}
			
					if (assistant.getStoreState()!=null && !"".equals(assistant.getStoreState())) {
						text.append(assistant.getStoreState());
						text.append("\n");
					}
			
					if (assistant.getStoreCountry()!=null && !"".equals(assistant.getStoreCountry())) {
						text.append(assistant.getStoreCountry());
						text.append("\n");
					}
					
					if (assistant.getStorePhone()!=null && !"".equals(assistant.getStorePhone())) {
						text.append(assistant.getStorePhone());
						text.append("\n");
					}
				}
				// Every rule is 32 '=' characters, matching the width used in all the padding
				// math.
				text.append("================================");
				text.append("\n");
				
				if (assistant.isPrintStoreTax()) {
					text.append(assistant.getResources().getString(R.string.text_receipt_tax_id));
					text.append(": ");
					text.append(assistant.getDescription());
					text.append("\n");
				}
				
				text.append(assistant.getResources().getString(R.string.text_receipt_date));
				text.append(": ");
				text.append(assistant.getDateFormat().format(sales.getDocDate()));
				text.append("\n");
				
				// Adds the current time of printing, separate from the document date above, when
				// that setting is on.
				if (assistant.isPrintedDate()) {
					text.append(assistant.getResources().getString(R.string.text_receipt_transaction));
					text.append(": ");
					text.append(assistant.getDateTimeFormat().format(new Date()));
					text.append("\n");
				}
				
				text.append(assistant.getResources().getString(R.string.text_receipt_salesno));
				text.append(": ");
				// Identifies the sale by its document number.
				text.append(sales.getDocNum());
				text.append("\n");
				if (sales.getPartner() !=null ) {
					text.append(assistant.getResources().getString(R.string.text_receipt_customer));
					text.append(": ");
					text.append(sales.getPartner().getName());
					text.append("\n");
					
					// Customer address lines are added only when a partner exists and the setting
					// is on; empty or null parts are skipped, so they leave no blank lines.
					if (assistant.isPrintCustomerAddress()) {
						//************** Customer Address *******************
						
						//Address
						if (sales.getPartner().getAddress()!=null && !sales.getPartner().getAddress().isEmpty()) {
							text.append(sales.getPartner().getAddress());
							text.append("\n");
						}
						
						//City
						if (sales.getPartner().getCity()!=null && !sales.getPartner().getCity().isEmpty()) {
							text.append(sales.getPartner().getCity());
							text.append("\n");
						}
						
						//State
						if (sales.getPartner().getState()!=null && !sales.getPartner().getState().isEmpty()) {
							text.append(sales.getPartner().getState());
							text.append("\n");
						}
						
						//Country
						if (sales.getPartner().getCountry()!=null && !sales.getPartner().getCountry().isEmpty()) {
							text.append(sales.getPartner().getCountry());
							text.append("\n");
						}
						
						//Postal
						if (sales.getPartner().getPostal()!=null && !sales.getPartner().getPostal().isEmpty()) {
							text.append(sales.getPartner().getPostal());
							text.append("\n");
						}
						
						//************** End of Customer Address *******************
					}
				}
				text.append("================================");
				text.append("\n");
				if (copy) {
					String copyText = "* * * " + assistant.getResources().getString(R.string.text_receipt_copy) + " * * *";
					int copySize = copyText.length();
					// Left padding centres the banner: a 4-character word makes a 16-character
					// banner, giving (32 - 16) / 2 = 8 spaces. Integer division drops half a space
					// on odd widths, and a banner of 32 or more gets none.
					copySize = (32 - copySize) / 2;
					
					text.append(pad(" ", copySize));
					text.append("* * * ");
					text.append(assistant.getResources().getString(R.string.text_receipt_copy));
					text.append(" * * *");
					text.append("\n");
					text.append("================================");
					text.append("\n");
				}
				// Each item contributes an optional code line, the description wrapped at 32, a
				// quantity x price row with the gross amount on the right, and then discount, tax
				// and note rows when they apply.
				for (Sales.Line line : sales.getLines()) {
					if (assistant.isPrintItemCode()) {
						text.append(line.getArticle().getItemCode());
						text.append("\n");
					}
					
					// wrap the description at 32 characters per line
					String desc = line.getArticle().getDescription();
					// Cuts the description into 32-character pieces, so 70 characters become lines
					// of 32, 32 and 6; an empty description adds nothing.
					while (desc.length()>0) {
						if (desc.length()>32) {
							String currentline = desc.substring(0, 32);
							desc = desc.substring(32);
							
							text.append(currentline);
							text.append("\n");
						} else if (desc.length()==32) {
							text.append(desc);
							text.append("\n");
							desc = "";
						} else {
							text.append(desc);
							text.append("\n");
							desc = "";
						}
					}
					String qtyPrice = "  " + assistant.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom() + " x " + assistant.getMoneyFormat().format(line.getPrice());
					// The gap fills 32 columns minus the left text and the amount. For example, 15
					// + 5 characters leave 12 spaces. Text that is already too long gets no
					// padding and overruns the line.
					int size = 32 - qtyPrice.length();
					String total = assistant.getMoneyFormat().format(line.getGrossAmount());
					size = size - total.length();
					text.append(qtyPrice + pad(" ", size) + total);
					
					text.append("\n");
					
					//discount
					if (line.getDiscount()!=0.0) {
						text.append(assistant.getResources().getString(R.string.text_receipt_discount) + " (" + assistant.getMoneyFormat().format(line.getDiscount()) + ")");
						text.append("\n");
					}
					
					//tax
					if (line.getTax()!=0.0) {
						text.append(assistant.getResources().getString(R.string.text_receipt_tax) + ": " + assistant.getMoneyFormat().format(line.getTax()));
						text.append("\n");
					}
					
					if (assistant.isPrintNote() && line.getNote()!=null && !line.getNote().isEmpty()) {
						String note = "*) " + line.getNote();
						
						// The note is wrapped like the description, but the "*) " prefix takes 3
						// of the first line's 32 columns, so that line holds 29 note characters.
						while (note.length()>0) {
							if (note.length()>32) {
								String currentline = note.substring(0, 32);
								note = note.substring(32);
								
								text.append(currentline);
								text.append("\n");
							} else {
								text.append(note);
								text.append("\n");
								note = "";
							}
						}
					}
				}

				text.append("================================");
				text.append("\n");
				
				//grossamount
				String caption = assistant.getResources().getString(R.string.text_receipt_grossamount) + ": ";
				int size = 32 - caption.length();
				String total = assistant.getMoneyFormat().format(sales.getGrossAmount());
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				// Gross is shown only when it differs from net by at least 0.0001 or the tax is
				// non-zero; the tolerance absorbs floating-point residue.
				if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount())<0.0001) || !(Math.abs(sales.getTax())<0.0001)) {
					text.append(caption);
					text.append("\n");
				}
				
				//discount on item
				caption = assistant.getResources().getString(R.string.text_receipt_discount) + ": ";
				size = 32 - caption.length();
				// Item discount is computed as gross minus net minus the sale-level discount:
				// gross 100, net 85 and discTotal 10 give 5, shown in parentheses.
				total = "(" + assistant.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal())<0.0001)) {
					text.append(caption);
					text.append("\n");
				}
				
				//discount
				caption = assistant.getResources().getString(R.string.text_receipt_discount_total) + ": ";
				size = 32 - caption.length();
				total = "(" + assistant.getMoneyFormat().format(sales.getDiscTotal()) + ")";
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				// This row, the service charge and the combined tax row appear only when their
				// value is at least 0.0001 in size.
				if (!(Math.abs(sales.getDiscTotal())<0.0001)) {
					text.append(caption);
					text.append("\n");
				}
				
				//service charge
				caption = assistant.getStore().getServiceChargeText() + ": ";
				size = 32 - caption.length();
				total = assistant.getMoneyFormat().format(sales.getServiceCharge());
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				if (!(Math.abs(sales.getServiceCharge())<0.0001)) {
					text.append(caption);
					text.append("\n");
				}
				
				//tax
				caption = assistant.getResources().getString(R.string.text_receipt_tax) + ": ";
				size = 32 - caption.length();
				total = assistant.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax())<0.0001)) {
					text.append(caption);
					text.append("\n");
				}
				
				//total amount
				caption = assistant.getResources().getString(R.string.text_receipt_totalamount) + ": ";
				size = 32 - caption.length();
				// The total amount is always printed, and the currency prefix is included in the
				// width used for right alignment.
				total = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(sales.getTotalAmount());
				size = size - total.length();
				caption = caption + pad(" ", size) + total;
				text.append(caption);
				text.append("\n");
				
				//total quantity
				caption = assistant.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				total = assistant.getQuantityFormat().format(sales.getTotalQuantity());
				
				// Total quantity follows its caption after a single space rather than being
				// right-aligned.
				caption = caption + pad(" ", 1) + total;
				text.append(caption);
				text.append("\n");
				
				//format payment here
				Payment payment = sales.getPayment();
				// The payment section depends on the type code: T prints cash and change, C prints
				// card details, E prints the method and amount, and CR prints the due date, method
				// and amount. Any other code adds no payment lines.
				if ("T".equals(payMethod.getType())) {
					//Cash
					caption = assistant.getResources().getString(R.string.text_receipt_cash) + ": ";
					size = 32 - caption.length();
					total = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(payment.getPaid());
					size = size - total.length();
					caption = caption + pad(" ", size) + total;
					text.append(caption);
					text.append("\n");
					//Change
					caption = assistant.getResources().getString(R.string.text_receipt_change) + ": ";
					size = 32 - caption.length();
					total = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(payment.getChanges());
					size = size - total.length();
					caption = caption + pad(" ", size) + total;
					// The change line is omitted when the change is below 0.0001.
					if (!(Math.abs(payment.getChanges())<0.0001)) {
						text.append(caption);
						text.append("\n");
					}
				} else if ("C".equals(payMethod.getType())) {
					//Card Amount
					caption = assistant.getResources().getString(R.string.text_receipt_card) + ": ";
					size = 32 - caption.length();
					total = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(payment.getPaid());
					size = size - total.length();
					caption = caption + pad(" ", size) + total;
					text.append(caption);
					text.append("\n");
					//Card Holder Name
					caption = assistant.getResources().getString(R.string.text_receipt_cardholder) + ": ";
					size = 32 - caption.length();
					total = payment.getCardname();
					size = size - total.length();
					caption = caption + pad(" ", size) + total;
					{
						text.append(caption);
						text.append("\n");
					}
					//Card NO
					caption = assistant.getResources().getString(R.string.text_receipt_cardno) + ": ";
					size = 32 - caption.length();
					// Keeps up to the first 4 characters of the card number and masks the rest.
					// "4111222233334444" becomes "4111-xxxx-xxxx-xxxx", and "12" becomes
					// "12-xxxx-xxxx-xxxx".
					int range = payment.getCardno().length()<4 ? payment.getCardno().length() : 4;
					total = payment.getCardno().substring(0, range) + "-" + "xxxx-xxxx-xxxx";
					size = size - total.length();
					caption = caption + pad(" ", size) + total;
					{
						text.append(caption);
						text.append("\n");
					}
				} else if ("E".equals(payMethod.getType())) {
					//Pay Method
					caption = assistant.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
					size = 32 - caption.length() - payMethod.getName().length();
					caption = caption + pad(" ", size) + payMethod.getName();
					{
						text.append(caption);
						text.append("\n");
					}	
					
					//E-Money Amount
					caption = assistant.getResources().getString(R.string.text_receipt_emoney) + ": ";
					size = 32 - caption.length();
					total = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(payment.getPaid());
					size = size - total.length();
					caption = caption + pad(" ", size) + total;
					text.append(caption);
					text.append("\n");
				} else if ("CR".equals(payMethod.getType())) {
					//Due Date
					caption = assistant.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
					// The formatted due date's length is subtracted up front, so the date ends at
					// column 32.
					size = 32 - caption.length() - assistant.getDateFormat().format(payment.getDueDate()).length();
					total = assistant.getDateFormat().format(payment.getDueDate());
					caption = caption + pad(" ", size) + total;
					{
						text.append(caption);
						text.append("\n");
					}
					
					//Pay Method
					caption = assistant.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
					size = 32 - caption.length()  - payMethod.getName().length();
					caption = caption + pad(" ", size) + payMethod.getName();
					{
						text.append(caption);
						text.append("\n");
					}
					
					//Credit Amount
					caption = assistant.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
					size = 32 - caption.length();
					total = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(payment.getPaid());
					size = size - total.length();
					caption = caption + pad(" ", size) + total;
					text.append(caption);
					text.append("\n");
					
				}
				
				// A blank line separates the payment section from the optional footer.
				text.append("\n");
				if (assistant.getReceiptFooter()!=null && !assistant.getReceiptFooter().isEmpty()) {
					text.append(assistant.getReceiptFooter());
					text.append("\n");
				}
				
				// The text is converted with the platform default charset, which is UTF-8 on
				// Android, and sent as a single write after any logo bytes.
				BluetoothPrinter.sendBytes(text.toString().getBytes());
				
				// Four blank lines feed the printed text clear of the printer head before the
				// connection closes.
				BluetoothPrinter.sendBytes(PrinterCommands.feedLines(4));
				
				BluetoothPrinter.closeConnection(context);
			}
		} catch (Exception ex) {
			// Logs the message and stack trace, then closes the connection, so a failure part-way
			// through a receipt still releases the printer.
			Log.e(ReceiptPrinter3.class.getName(), String.valueOf(ex.getMessage()), ex);
			BluetoothPrinter.closeConnection(context);
		}
		
	}
	
	// repeats chars the given number of times
	public String pad(String chars, int size) {
		// Appends chars size times; a size of zero or less returns an empty string, which is how
		// overlong lines end up with no padding.
		StringBuffer strBuff = new StringBuffer();
		for (int i=1; i<=size; i++) {
			strBuff.append(chars);
		}
		return strBuff.toString();
	}
}
