/*
 * Prints a sales receipt to a Bluetooth printer as 32-character lines: an optional logo, title,
 * store and customer headers, an optional copy banner, a block for each sold line, then totals and
 * a payment block selected by the pay method's type. Callers construct it with the device, sale
 * and app settings, then use the setters; print() dereferences payMethod unconditionally and
 * logoPath whenever logo printing is enabled, so both must be set first. Most right-aligned rows
 * are built by padding a label with repeat() to 32 minus the label and value lengths. print()
 * connects, writes, flushes and disconnects in one pass.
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

public class SalesReceiptPrinter4 {

	private BluetoothDevice device;
	private Sales sales;
	private iReapAssistant app;
	private BluetoothPrinter printer;
	private PayMethod payMethod;
	private String logoPath;
	/**
	 * When true, a centred banner with the copy text is printed between the header and the item
	 * lines.
	 */
	private boolean copy = false;

	private DecimalFormat decimalFormat = new DecimalFormat("##.##");

	public SalesReceiptPrinter4(BluetoothDevice device, Sales sales, iReapAssistant app) {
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
		// A failed connection prints nothing and is only logged.
		boolean printed = printer.connect(device);
		if (printed) {
			try {
				printer.initialize();

				if (app.isPrintLogo()) {
					// The logo is skipped when the path is empty or equals the summary text of the
					// logo-path setting, and also when the file does not exist.
					if (!logoPath.equals("") && !logoPath.equals(app.getResources().getString(R.string.setting_summary_pathLogo))) {

						printer.sendCommand(PrinterStyle.ALIGN_CENTER);

						BitmapFactory.Options options = new BitmapFactory.Options();
						// ARGB_4444 stores two bytes per pixel instead of four, which keeps the
						// decoded logo smaller in memory.
						options.inPreferredConfig = Bitmap.Config.ARGB_4444;
						options.inPurgeable = true;
						options.inInputShareable = true;
						File file = new File(logoPath);
						if (file.exists()) {
							Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
							printer.sendCommand(PrinterStyle.ALIGN_CENTER);
							printer.printImage(bitmap);
							// decodeStream returns null when the file cannot be decoded, hence the
							// null check before recycling the bitmap's pixel memory.
							if (bitmap != null && !bitmap.isRecycled())
								bitmap.recycle();
							// Left alignment is restored so the text after the logo is not
							// centred.
							printer.sendCommand(PrinterStyle.ALIGN_LEFT);
							printer.sendCommand(PrinterStyle.LINE_FEED);
						}

					}

				}

				if (!"".equals(app.getReceiptTitle())) {
					printer.printText(app.getReceiptTitle());
				}

				printer.printText(app.getStoreName());

				if (app.isPrintStoreAddress()) {
					if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
						printer.printText(app.getStoreAddress());
					}

					if (app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
						printer.printText(app.getStoreCity());
					}

					if (app.getStoreState() != null && !"".equals(app.getStoreState())) {
						printer.printText(app.getStoreState());
					}

					if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
						printer.printText(app.getStoreCountry());
					}

					if (app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
						printer.printText(app.getStorePhone());
					}

				}

				printer.printBytes("================================".getBytes());

				if (app.isPrintStoreTax()) {
					printer.printText(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
				}

				printer.printText(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));

				// This stamps the current clock time, separate from the document date printed
				// above.
				if (app.isPrintedDate()) {
					printer.printText(app.getResources().getString(R.string.text_receipt_transaction) + ": " + app.getDateTimeFormat().format(new Date()));
				}

				printer.printText(app.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum());

				// The hold number is printed only when the sale carries a non-empty one.
				if (sales.getHoldNo() != null && !sales.getHoldNo().isEmpty()) {
					printer.printText(app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());
				}

				// Customer lines appear only when the sale has a partner, and address parts only
				// when that setting is on; each null or empty part is skipped.
				if (sales.getPartner() != null) {
					printer.printText(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());

					if (app.isPrintCustomerAddress()) {
						if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
							printer.printText(sales.getPartner().getAddress());
						}

						if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {
							printer.printText(sales.getPartner().getCity());
						}

						if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {
							printer.printText(sales.getPartner().getState());
						}

						if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) {
							printer.printText(sales.getPartner().getCountry());
						}

						if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {
							printer.printText(sales.getPartner().getPostal());
						}

					}

				}

				printer.printBytes("================================".getBytes());

				if (copy) {
					String key = "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *";
					int strLen = key.length();
					// With a 16-character banner, space is 16 and 8 spaces are prepended; if the
					// banner is longer than 32, space is negative and repeat adds no padding.
					int space = 32 - strLen;

					String whole = repeat(" ", space / 2) + key;

					printer.printText(whole);
					printer.printBytes("================================".getBytes());
				}

				for (Sales.Line line : sales.getLines()) {
					if (app.isPrintItemCode()) {
						printer.printText(line.getArticle().getItemCode());
					}

					// wrap the description into lines of 32 characters
					String tmpDesc = line.getArticle().getDescription();
					String tmpStr = "";

					// A 40-character description prints as a 32-character chunk through
					// printBytes, then the last 8 characters through printText.
					while (tmpDesc.length() > 0) {

						if (tmpDesc.length() > 32) {
							tmpStr = tmpDesc.substring(0, 32);
							tmpDesc = tmpDesc.substring(0 + 32);
							printer.printBytes(tmpStr.getBytes());
						} else if (tmpDesc.length() == 32) {
							printer.printBytes(tmpDesc.getBytes());
							tmpDesc = "";
						} else {
							printer.printText(tmpDesc);
							tmpDesc = "";
						}

					}

					// The left part of the row is quantity, unit and unit price, and the gross
					// amount is padded to end at column 32.
					String key = "  " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom() + " x "
							+ app.getMoneyFormat().format(line.getPrice());
					int strLen = key.length();
					int space = 32 - strLen;
					String val = app.getMoneyFormat().format(line.getGrossAmount());

					// Example: a 14-character left part leaves space 18; a 5-character amount
					// gives 13 padding spaces, making a row of exactly 32. If the parts exceed 32,
					// spaceLen is zero or negative, no padding is added and the row is longer than
					// 32.
					int spaceLen = space - val.length();
					key += repeat(" ", spaceLen) + val;

					String whole = key;

					printer.printBytes(whole.getBytes());

					// The line discount row appears only when the discount is non-zero.
					if (line.getDiscount() != 0) {

						key = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(line.getDiscount()) + ")";

						whole = key;

						printer.printText(whole);

					}

					// A line tax whose magnitude is below 0.0001 counts as zero, and no tax row is
					// printed.
					if (Math.abs(line.getTax()) < 0.0001) {

					} else {

						key = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(line.getTax()) + "";

						whole = key;

						printer.printText(whole);

					}

					if (app.isPrintSalesTeam()) {
						// Each sales team member is printed by full name, falling back to the
						// email when the name is blank.
						if (line.getTeam1() != null) {
							if (!line.getTeam1().getFullName().trim().isEmpty()) {
								printer.printText(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getFullName()));
							} else {
								printer.printText(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getEmail()));
							}
						}

						if (line.getTeam2() != null) {
							if (!line.getTeam2().getFullName().trim().isEmpty()) {
								printer.printText(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getFullName()));
							} else {
								printer.printText(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getEmail()));
							}
						}

					}

					if (app.isPrintNote()) {
						if (line.getNote() != null && !line.getNote().isEmpty()) {
							String text = "*)" + " " + line.getNote();
							printer.printText(text);
						}
					}

				}

				printer.printBytes("================================".getBytes());
				String key = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
				int space = 32;
				int strLen = key.length();
				String val = app.getMoneyFormat().format(sales.getGrossAmount());
				int spaceLen = space - strLen - val.length();

				key += repeat(" ", spaceLen) + val;

				String whole = key;

				// The gross amount row is skipped when gross and net differ by less than 0.0001
				// and the tax is also below that threshold.
				if (Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001 && Math.abs(sales.getTax()) < 0.0001) {

				} else {
					printer.printBytes(whole.getBytes());
				}

				key = app.getResources().getString(R.string.text_receipt_discount) + ": ";
				space = 32;
				strLen = key.length();
				// This row shows gross minus net minus the discount total: with gross 100, net 85
				// and discount total 10, it prints (5) here and the next row prints (10).
				val = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
				spaceLen = space - strLen - val.length();

				key += repeat(" ", spaceLen) + val;

				whole = key;

				// The row is skipped when that difference is below 0.0001 in magnitude.
				if (Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001) {

				} else {
					printer.printBytes(whole.getBytes());
				}

				key = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
				space = 32;
				strLen = key.length();
				val = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
				spaceLen = space - strLen - val.length();

				key += repeat(" ", spaceLen) + val;

				whole = key;

				if (Math.abs(sales.getDiscTotal()) < 0.0001) {

				} else {
					printer.printBytes(whole.getBytes());
				}

				// The service charge label comes from the store settings rather than from string
				// resources.
				key = app.getStore().getServiceChargeText() + ": ";
				space = 32;
				strLen = key.length();
				val = app.getMoneyFormat().format(sales.getServiceCharge());
				spaceLen = space - strLen - val.length();

				key += repeat(" ", spaceLen) + val;

				whole = key;

				if (Math.abs(sales.getServiceCharge()) < 0.0001) {

				} else {

					printer.printBytes(whole.getBytes());
				}

				key = app.getResources().getString(R.string.text_receipt_tax) + ": ";
				space = 32;
				strLen = key.length();
				// The tax row combines sales tax and service charge tax, e.g. 10 + 0.5 prints 10.5
				// under the money format.
				val = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
				spaceLen = space - strLen - val.length();

				key += repeat(" ", spaceLen) + val;

				whole = key;

				if (Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001) {

				} else {

					printer.printBytes(whole.getBytes());
				}

				key = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
				space = 32;
				strLen = key.length();
				// The total amount row is always printed, with the currency placed before the
				// amount.
				val = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
				spaceLen = space - strLen - val.length();

				key += repeat(" ", spaceLen) + val;

				whole = key;

				printer.printBytes(whole.getBytes());

				key = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				strLen = key.length();
				val = app.getQuantityFormat().format(sales.getTotalQuantity());
				// Total quantity is joined to its label by a single space, not right-aligned.
				spaceLen = 1;

				key += repeat(" ", spaceLen) + val;

				whole = key;

				printer.printText(whole);

				Payment payment = sales.getPayment();
				// The payment rows depend on the type code: "T" prints paid and change, "C" prints
				// paid, card holder and masked card number, "E" prints the method name and paid
				// amount, and "CR" prints due date, method name and paid amount. Any other type
				// prints no payment rows.
				if ("T".equals(payMethod.getType())) {
					key = app.getResources().getString(R.string.text_receipt_cash) + ": ";
					space = 32;
					strLen = key.length();
					val = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					spaceLen = space - strLen - val.length();

					key += repeat(" ", spaceLen) + val;

					whole = key;

					printer.printBytes(whole.getBytes());

					key = app.getResources().getString(R.string.text_receipt_change) + ": ";
					space = 32;
					strLen = key.length();
					val = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getChanges());
					spaceLen = space - strLen - val.length();

					key += repeat(" ", spaceLen) + val;

					whole = key;

					// The change row is skipped when the change is below 0.0001 in magnitude.
					if (Math.abs(payment.getChanges()) < 0.0001) {

					} else {

						printer.printBytes(whole.getBytes());
					}
				} else if ("C".equals(payMethod.getType())) {
					key = app.getResources().getString(R.string.text_receipt_card) + ": ";
					space = 32;
					strLen = key.length();
					val = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					spaceLen = space - strLen - val.length();

					key += repeat(" ", spaceLen) + val;

					whole = key;

					printer.printBytes(whole.getBytes());

					key = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
					space = 32;
					strLen = key.length();
					val = payment.getCardname();
					// When the card holder name is longer than the space left, spaceLen is
					// negative and the name follows the label without padding.
					spaceLen = space - strLen - val.length();

					key += repeat(" ", spaceLen) + val;

					whole = key;

					printer.printBytes(whole.getBytes());

					key = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
					space = 32;
					strLen = key.length();

					// only the first four digits of the card number are printed
					int subnum = 4;

					// A card number shorter than four characters is printed whole, e.g. "12"
					// becomes "12-xxxx-xxxx-xxxx".
					if (payment.getCardno().length() < subnum) {
						subnum = payment.getCardno().length();
					}

					val = payment.getCardno().substring(0, subnum) + "-xxxx-xxxx-xxxx";
					spaceLen = space - strLen - val.length();

					key += repeat(" ", spaceLen) + val;

					whole = key;

					printer.printBytes(whole.getBytes());

				} else if ("E".equals(payMethod.getType())) {
					key = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
					space = 32;
					strLen = key.length();
					val = payMethod.getName();
					spaceLen = space - strLen - val.length();

					key += repeat(" ", spaceLen) + val;

					whole = key;

					printer.printBytes(whole.getBytes());

					key = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
					space = 32;
					strLen = key.length();
					val = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					spaceLen = space - strLen - val.length();

					key += repeat(" ", spaceLen) + val;

					whole = key;

					printer.printBytes(whole.getBytes());

				} else if ("CR".equals(payMethod.getType())) {
					key = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
					space = 32;
					strLen = key.length();
					// The due date uses the same date format as the document date in the header.
					val = app.getDateFormat().format(payment.getDueDate());
					spaceLen = space - strLen - val.length();

					key += repeat(" ", spaceLen) + val;

					whole = key;

					printer.printBytes(whole.getBytes());

					key = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
					space = 32;
					strLen = key.length();
					val = payMethod.getName();
					spaceLen = space - strLen - val.length();

					key += repeat(" ", spaceLen) + val;

					whole = key;

					printer.printBytes(whole.getBytes());

					key = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
					space = 32;
					strLen = key.length();
					val = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
					spaceLen = space - strLen - val.length();

					key += repeat(" ", spaceLen) + val;

					whole = key;

					printer.printBytes(whole.getBytes());
				}

				// One blank line separates the payment block from the footer, which is printed
				// only when non-empty.
				printer.printBytes(repeat(" ", 32).getBytes());

				if (app.getReceiptFooter() != null && !app.getReceiptFooter().isEmpty()) {
					printer.printText(app.getReceiptFooter());
				}

				// Five lines of 32 spaces feed paper after the footer.
				printer.printBytes(repeat(" ", 32).getBytes());
				printer.printBytes(repeat(" ", 32).getBytes());
				printer.printBytes(repeat(" ", 32).getBytes());
				printer.printBytes(repeat(" ", 32).getBytes());
				printer.printBytes(repeat(" ", 32).getBytes());

				printer.flush();
			} catch (Exception ex) {
				// Any exception raised during printing, such as one caused by an unset pay method
				// or logo path, is only logged; the disconnect below still runs.
				Log.e(SalesReceiptPrinter4.class.getName(), String.valueOf(ex.getMessage()));
			}
			printer.disconnect();
			// Once a connection has succeeded, the printer field is cleared here, so the same
			// instance cannot print again.
			printer = null;
		} else {
			Log.e(SalesReceiptPrinter4.class.getName(), "cannot connect to printer");
		}
	}

	/**
	 * Concatenates str the given number of times; a count of zero or less returns an empty string,
	 * which is how overlong rows end up with no padding.
	 */
	public String repeat(String str, int times) {
		StringBuffer ret = new StringBuffer();
		for (int i = 1; i <= times; ++i)
			ret.append(str);
		return ret.toString();
	}

}
