/*
 * Connects to a Bluetooth device and prints a sales receipt laid out for 32 columns. printReceipt
 * prints an optional logo bitmap and the store header, then the date, sales number and customer
 * block, and an optional copy banner. Next come the item lines with their discount, tax, sales
 * team and note, and a totals block that leaves out zero amounts. A payment block is chosen by the
 * pay method type, followed by the footer and blank lines. The copy, logo path and pay method
 * setters must be called before printReceipt, because it reads those fields. Any exception after
 * connecting is caught and logged by its message.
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

/**
 * Prints a sales receipt on a Bluetooth printer.
 */
public class SalesReceiptPrinter2 {
	private BluetoothPrinter printer;
	private BluetoothDevice device;
	private Sales sales;
	private iReapAssistant app;
	/**
	 * When true, a centered copy banner is printed between the customer block and the items.
	 */
	private boolean copy = false;
	private DecimalFormat decimalFormat = new DecimalFormat("##.##");
	/**
	 * Image file to print as the logo; an empty path or the settings summary text counts as no
	 * logo chosen.
	 */
	private String logoPath;
	private PayMethod payMethod;

	/**
	 * Creates the single BluetoothPrinter this instance uses; printReceipt sets it to null after
	 * disconnecting.
	 */
	public SalesReceiptPrinter2(BluetoothDevice device, Sales sales,
			iReapAssistant app) {
		this.device = device;
		this.sales = sales;
		this.app = app;
		printer = new BluetoothPrinter();
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	public void setLogoPath(String path) {
		logoPath = path;
	}

	public void setPayMethod(PayMethod payMethod) {
		this.payMethod = payMethod;
	}

	public void printReceipt() {
		if (printer.connect(device)) {
			try {
				printer.begin();
				printer.printText("");
				// The logo is printed only if the setting is on and the path is neither empty nor
				// the placeholder summary string.
				if (app.isPrintLogo()
						&& !logoPath.equals("")
						&& !logoPath.equals(app.getResources().getString(
								R.string.setting_summary_pathLogo))) {
					printer.setStyle(PrinterStyle.CENTER);
					// ARGB_4444 stores two bytes per pixel instead of the four that ARGB_8888
					// uses, which keeps the decoded logo smaller in memory.
					BitmapFactory.Options options2 = new BitmapFactory.Options();
					options2.inPreferredConfig = Bitmap.Config.ARGB_4444;
					options2.inPurgeable = true;
					options2.inInputShareable = true;
					File imgFile2 = new File(logoPath);
					Bitmap logImg = BitmapFactory.decodeStream(
							new FileInputStream(imgFile2), null, options2);

					printer.setStyle(PrinterStyle.CENTER);

					printer.printBitmap(logImg);

					// Frees the bitmap's pixel memory right after printing instead of waiting for
					// garbage collection.
					if (!logImg.isRecycled()) {
						logImg.recycle();
					}

					// Puts the style back to normal and left-aligned for the text that follows.
					printer.setStyle(PrinterStyle.NORMAL);
					printer.setStyle(PrinterStyle.LEFT);
				}

				// print header line
				if (!"".equals(app.getReceiptTitle()))
					printer.printText(app.getReceiptTitle());
				printer.printText(app.getStoreName());
				// Each store address part gets its own line, and null or empty parts are skipped.
				if (app.isPrintStoreAddress()) {
					if (app.getStoreAddress() != null
							&& !"".equals(app.getStoreAddress()))
						printer.printText(app.getStoreAddress());
					if (app.getStoreCity() != null
							&& !"".equals(app.getStoreCity()))
						printer.printText(app.getStoreCity());
					if (app.getStoreState() != null
							&& !"".equals(app.getStoreState()))
						printer.printText(app.getStoreState());
					if (app.getStoreCountry() != null
							&& !"".equals(app.getStoreCountry()))
						printer.printText(app.getStoreCountry());
					if (app.getStorePhone() != null
							&& !"".equals(app.getStorePhone()))
						printer.printText(app.getStorePhone());
				}
				// Every separator is 32 '=' characters to match the column width assumed by all
				// padding below, and is sent as bytes in the platform default charset.
				printer.printBytes("================================".getBytes());
				if (app.isPrintStoreTax())
					printer.printText(app.getResources().getString(
							R.string.text_receipt_tax_id)
							+ ": " + app.getDescription());
				printer.printText(app.getResources().getString(
						R.string.text_receipt_date)
						+ ": " + app.getDateFormat().format(sales.getDocDate()));
				// The transaction line shows the moment of printing (new Date()), unlike the
				// document date above it.
				if (app.isPrintedDate())
					printer.printText(app.getResources().getString(
							R.string.text_receipt_transaction)
							+ ": "
							+ app.getDateTimeFormat().format(new Date()));
				printer.printText(app.getResources().getString(
						R.string.text_receipt_salesno)
						+ ": " + sales.getDocNum());
				if (sales.getPartner() != null) {
					printer.printText(app.getResources().getString(
							R.string.text_receipt_customer)
							+ ": " + sales.getPartner().getName());
					if (app.isPrintCustomerAddress()) {
						if (sales.getPartner().getAddress() != null
								&& !sales.getPartner().getAddress().isEmpty())
							printer.printText(sales.getPartner().getAddress());
						if (sales.getPartner().getCity() != null
								&& !sales.getPartner().getCity().isEmpty())
							printer.printText(sales.getPartner().getCity());
						if (sales.getPartner().getState() != null
								&& !sales.getPartner().getState().isEmpty())
							printer.printText(sales.getPartner().getState());
						if (sales.getPartner().getCountry() != null
								&& !sales.getPartner().getCountry().isEmpty())
							printer.printText(sales.getPartner().getCountry());
						if (sales.getPartner().getPostal() != null
								&& !sales.getPartner().getPostal().isEmpty())
							printer.printText(sales.getPartner().getPostal());
					}
				}
				printer.printBytes("================================".getBytes());
				// The banner is centered with (32 - length) / 2 leading spaces using integer
				// division; a 16-character title gets 8 spaces, and a title over 32 characters
				// gets none.
				if (copy) {
					String copyTitle = "* * * "
							+ app.getResources().getString(R.string.text_receipt_copy)
							+ " * * *";
					printer.printText(repeat(" ", (32 - copyTitle.length()) / 2)
							+ copyTitle);
					printer.printBytes("================================".getBytes());
				}

				// print all items of sales
				for (Sales.Line line : sales.getLines()) {
					if (app.isPrintItemCode()) {
						printer.printText(line.getArticle().getItemCode());
					}
					String itemDescr = line.getArticle().getDescription();
					// Long descriptions are split into 32-character chunks sent as raw bytes, and
					// a shorter remainder goes through printText. A 40-character text gives 32 raw
					// bytes and then 8 characters as text. A 64-character text gives two raw
					// 32-byte chunks, the second through the exact-32 branch.
					while (itemDescr.length() > 0) {
						String temp = "";
						if (itemDescr.length() > 32 && itemDescr.length() != 32) {
							temp = itemDescr.substring(0, 32);
							itemDescr = itemDescr.substring(32);
							printer.printBytes(temp.getBytes());
						} else if (itemDescr.length() == 32) {
							printer.printBytes(itemDescr.getBytes());
							itemDescr = "";
						} else {
							printer.printText(itemDescr);
							itemDescr = "";
						}
					}
					// Quantity, unit and unit price sit on the left, and the gross amount is
					// right-aligned in 32 columns. "  2 pcs x 5.000" is 15 characters, leaving 17,
					// and "10.000" takes 6, so 11 spaces go between them. If both parts together
					// pass 32, repeat adds no padding and the line runs longer.
					String text1 = "  "
							+ app.getQuantityFormat().format(line.getQuantity())
							+ " " + line.getArticle().getUom() + " x "
							+ app.getMoneyFormat().format(line.getPrice());
					int space = 32 - text1.length();
					String text13 = app.getMoneyFormat().format(
							line.getGrossAmount());
					text1 += repeat(" ", space - text13.length()) + text13;
					printer.printBytes(text1.getBytes());

					// Line discount and line tax each print only when non-zero; the discount is
					// shown in parentheses.
					if (line.getDiscount() != 0) {
						String discText = app.getResources().getString(
								R.string.text_receipt_discount)
								+ " ("
								+ app.getMoneyFormat().format(
										line.getDiscount()) + ")";
						printer.printText(discText);
					}

					if (line.getTax() != 0) {
						String taxText = app.getResources().getString(
								R.string.text_receipt_tax)
								+ ": "
								+ app.getMoneyFormat().format(line.getTax());
						printer.printText(taxText);
					}

					// Each assigned team member is shown by full name, or by email when the
					// trimmed name is blank.
					if (app.isPrintSalesTeam()) {
						if (line.getTeam1() != null) {
							if (!line.getTeam1().getFullName().trim().isEmpty())
								printer.printText(app.getResources().getString(
										R.string.text_print_team1,
										line.getTeam1().getFullName()));
							else
								printer.printText(app.getResources().getString(
										R.string.text_print_team1,
										line.getTeam1().getEmail()));
						}
						if (line.getTeam2() != null) {
							if (!line.getTeam2().getFullName().trim().isEmpty())
								printer.printText(app.getResources().getString(
										R.string.text_print_team2,
										line.getTeam2().getFullName()));
							else
								printer.printText(app.getResources().getString(
										R.string.text_print_team2,
										line.getTeam2().getEmail()));
						}
					}

					if (app.isPrintNote() && line.getNote() != null
							&& !line.getNote().isEmpty())
					{
						String noteText = "*) " + line.getNote();
						printer.printText(noteText);
					}
				}

				// print total
				printer.printBytes("================================".getBytes());
				// Each footer row uses the same layout: label, then padding, then the value
				// right-aligned to column 32.
				String grossAmount = app.getResources().getString(
						R.string.text_receipt_grossamount)
						+ ": ";
				int spaceFoot = 32 - grossAmount.length();
				String text1foot = app.getMoneyFormat().format(
						sales.getGrossAmount());
				grossAmount += repeat(" ", spaceFoot - text1foot.length())
						+ text1foot;

				// Gross is left out only when gross equals net and tax is zero, each within
				// 0.0001; otherwise it is printed.
				if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001 && Math
						.abs(sales.getTax()) < 0.0001))
					printer.printBytes(grossAmount.getBytes());

				String discount = app.getResources().getString(
						R.string.text_receipt_discount)
						+ ": ";
				int spaceDisc = 32 - discount.length();
				// This discount is whatever separates gross from net after removing the total
				// discount: gross 100, net 85 and discount total 10 show "(5)", and the row is
				// left out when the result is within 0.0001 of zero.
				String text2 = "("
						+ app.getMoneyFormat().format(
								sales.getGrossAmount() - sales.getNetAmount()
										- sales.getDiscTotal()) + ")";
				discount += repeat(" ", spaceDisc - text2.length()) + text2;

				if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()
						- sales.getDiscTotal()) < 0.0001))
					printer.printBytes(discount.getBytes());

				// print discount total
				String discountTotal = app.getResources().getString(
						R.string.text_receipt_discount_total)
						+ ": ";
				int spaceDiscTotal = 32 - discountTotal.length();
				String text4 = "("
						+ app.getMoneyFormat().format(sales.getDiscTotal())
						+ ")";
				discountTotal += repeat(" ",
						spaceDiscTotal - text4.length()) + text4;

				// The discount total row prints only when that total is non-zero.
				if (!(Math.abs(sales.getDiscTotal()) < 0.0001))
					printer.printBytes(discountTotal.getBytes());

				// print service charge
				String serviceCharge = app.getStore().getServiceChargeText()
						+ ": ";
				int spaceServiceCharge = 32 - serviceCharge.length();
				String serviceChargeVal = app.getMoneyFormat().format(
						sales.getServiceCharge());
				serviceCharge += repeat(" ", spaceServiceCharge
						- serviceChargeVal.length())
						+ serviceChargeVal;

				if (!(Math.abs(sales.getServiceCharge()) < 0.0001))
					printer.printBytes(serviceCharge.getBytes());

				String tax = app.getResources()
						.getString(R.string.text_receipt_tax) + ": ";
				int spaceTax = 32 - tax.length();
				// The tax row combines sales tax and service charge tax and prints only when that
				// sum is non-zero.
				String text10foot = app.getMoneyFormat().format(
						sales.getTax() + sales.getServiceChargeTax());
				tax += repeat(" ", spaceTax - text10foot.length()) + text10foot;

				if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001))
					printer.printBytes(tax.getBytes());

				// print grand total
				String totalAmount = app.getResources().getString(
						R.string.text_receipt_totalamount)
						+ ": ";
				int spaceTotal = 32 - totalAmount.length();
				// The grand total prints whatever its value and is prefixed with the currency.
				String text11name = app.getCurrency() + " "
						+ app.getMoneyFormat().format(sales.getTotalAmount());
				totalAmount += repeat(" ", spaceTotal - text11name.length())
						+ text11name;

				printer.printBytes(totalAmount.getBytes());

				String totalQuantity = app.getResources().getString(
						R.string.text_receipt_totalquantity)
						+ ": ";
				int space2Quantity = 32 - totalQuantity.length();
				String text11Quantity = app.getQuantityFormat().format(
						sales.getTotalQuantity());
				// Total quantity is placed one space after its label, not right-aligned.
				totalQuantity += repeat(" ", 1)
						+ text11Quantity;

				printer.printText(totalQuantity);

				Payment payment = sales.getPayment();

				// Type "T" prints paid and change (change only when non-zero), "C" prints card
				// details, "E" prints the method name and e-money amount, and "CR" prints the due
				// date, method name and credit amount; any other type prints no payment rows.
				if ("T".equals(payMethod.getType())) {
					String paidAmount = app.getResources().getString(
							R.string.text_receipt_cash)
							+ ": ";
					int spacePaidAmount = 32 - paidAmount.length();
					String text12Paid = app.getCurrency()
							+ " "
							+ app.getMoneyFormat().format(payment.getPaid());
					paidAmount += repeat(" ", spacePaidAmount
							- text12Paid.length())
							+ text12Paid;

					printer.printBytes(paidAmount.getBytes());

					String change = app.getResources().getString(
							R.string.text_receipt_change)
							+ ": ";
					int spaceChange = 32 - change.length();
					String text12change = app.getCurrency()
							+ " "
							+ app.getMoneyFormat().format(payment.getChanges());
					change += repeat(" ", spaceChange - text12change.length())
							+ text12change;

					if (!(Math.abs(payment.getChanges()) < 0.0001))
						printer.printBytes(change.getBytes());

				} else if ("C".equals(payMethod.getType())) {
					String paidAmount = app.getResources().getString(
							R.string.text_receipt_card)
							+ ": ";
					int spacePaidAmount = 32 - paidAmount.length();
					String text12Paid = app.getCurrency()
							+ " "
							+ app.getMoneyFormat().format(payment.getPaid());
					paidAmount += repeat(" ", spacePaidAmount
							- text12Paid.length())
							+ text12Paid;

					printer.printBytes(paidAmount.getBytes());

					String holderName = app.getResources().getString(
							R.string.text_receipt_cardholder)
							+ ": ";
					int spaceHolderName = 32 - holderName.length();
					String text12Name = payment.getCardname();
					holderName += repeat(" ", spaceHolderName
							- text12Name.length())
							+ text12Name;

					printer.printBytes(holderName.getBytes());

					String cardNo = app.getResources().getString(
							R.string.text_receipt_cardno)
							+ ": ";
					int spaceCardNo = 32 - cardNo.length();
					// The card number keeps at most its first 4 characters before a fixed mask, so
					// "12" becomes "12-xxxx-xxxx-xxxx".
					int pos;
					if (payment.getCardno().length() < 4)
						pos = payment.getCardno().length();
					else
						pos = 4;
					String text12No = payment.getCardno().substring(0, pos)
							+ "-xxxx-xxxx-xxxx";
					cardNo += repeat(" ", spaceCardNo - text12No.length())
							+ text12No;

					printer.printBytes(cardNo.getBytes());

				} else if ("E".equals(payMethod.getType())) {
					String payMethodText = app.getResources().getString(
							R.string.payinfo_text_paymethod)
							+ ": ";
					int payMethodTextSpace = 32 - payMethodText.length()
							- payMethod.getName().length();
					String payMethodTextPrint = payMethodText
							+ repeat(" ", payMethodTextSpace)
							+ payMethod.getName();

					printer.printBytes(payMethodTextPrint.getBytes());

					String paidAmount = app.getResources().getString(
							R.string.text_receipt_emoney)
							+ ": ";
					int spacePaidAmount = 32 - paidAmount.length();
					String text12Paid = app.getCurrency()
							+ " "
							+ app.getMoneyFormat().format(payment.getPaid());
					paidAmount += repeat(" ", spacePaidAmount
							- text12Paid.length())
							+ text12Paid;

					printer.printBytes(paidAmount.getBytes());

				} else if ("CR".equals(payMethod.getType())) {
					String dueDateText = app.getResources().getString(
							R.string.form_text_paycr_duedate)
							+ ": ";
					// The padding width is taken from the formatted due date so the date ends at
					// column 32.
					int dueDateTextSpace = 32
							- dueDateText.length()
							- app.getDateFormat()
									.format(payment.getDueDate()).length();
					String dueDateTextPrint = dueDateText
							+ repeat(" ", dueDateTextSpace)
							+ app.getDateFormat().format(payment.getDueDate());

					printer.printBytes(dueDateTextPrint.getBytes());

					String payMethodText = app.getResources().getString(
							R.string.payinfo_text_paymethod)
							+ ": ";
					int payMethodTextSpace = 32 - payMethodText.length()
							- payMethod.getName().length();

					String payMethodTextPrint = payMethodText
							+ repeat(" ", payMethodTextSpace)
							+ payMethod.getName();

					printer.printBytes(payMethodTextPrint.getBytes());

					String addDiscountAmount = app.getResources().getString(
							R.string.text_receipt_credit_sales)
							+ ": ";
					int addDiscSpace = 32 - addDiscountAmount.length();

					// The credit row shows payment.getPaid() under the credit sales label.
					String text12Disc = app.getCurrency()
							+ " "
							+ app.getMoneyFormat().format(payment.getPaid());

					addDiscountAmount += repeat(" ",
							addDiscSpace - text12Disc.length())
							+ text12Disc;

					printer.printBytes(addDiscountAmount.getBytes());
				}
				// A full-width line of spaces separates the payment rows from the footer.
				printer.printBytes(repeat(" ", 32).getBytes());
				if (app.getReceiptFooter() != null
						&& !app.getReceiptFooter().isEmpty())
					printer.printText(app.getReceiptFooter());
				// Four empty lines feed paper after the footer before the output is flushed.
				printer.printText("");
				printer.printText("");
				printer.printText("");
				printer.printText("");

				printer.flush();
				printer.disconnect();
				printer = null;
			} catch (Exception e) {
				Log.e(SalesReceiptPrinter2.class.getName(), String.valueOf(e.getMessage()));
			}
		} else {
			// If the connection fails, nothing is sent and only this error is logged.
			Log.e(SalesReceiptPrinter2.class.getName(),
					"cannot connect to printer");
		}
	}

	/**
	 * Joins times copies of str; a zero or negative count returns an empty string, so a negative
	 * padding width adds no spaces instead of throwing.
	 */
	public String repeat(String str, int times) {
		StringBuffer ret = new StringBuffer();
		for (int i = 1; i <= times; i++) {
			ret.append(str);
		}
		return ret.toString();
	}
}
