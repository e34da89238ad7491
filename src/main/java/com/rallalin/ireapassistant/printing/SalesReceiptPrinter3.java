/*
 * Formats a completed sale as a 32-column receipt and sends it to a Bluetooth printer. print
 * connects and optionally prints a centered logo from logoPath. It then prints the store header,
 * dates, document number and customer, and each line item with its tax, team and note rows. The
 * totals block follows, then a payment section chosen by the pay method's type code, then the
 * footer. Every printer call sits inside one try, so a failure is logged and the
 * SlipDisconnectTask still starts on a new thread. Call setCopy, setLogoPath and setPayMethod
 * before print.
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

public class SalesReceiptPrinter3 {
	private iReapAssistant app;
	private Sales sales;
	/**
	 * Created in the constructor and used for the whole print; after printing, this object is
	 * handed to SlipDisconnectTask.
	 */
	BluetoothPrinter printer;
	private BluetoothDevice device;
	private boolean copy = false;
	private DecimalFormat amountFormat = new DecimalFormat("##.##");
	/**
	 * Read inside print to choose the payment section, so setPayMethod has to run first.
	 */
	private PayMethod payMethod;
	private String logoPath;

	public SalesReceiptPrinter3(BluetoothDevice aUsbDevice, Sales sales,
			iReapAssistant app) {
		this.device = aUsbDevice;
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
		// When connect fails, the receipt is skipped entirely, the failure is logged and no
		// disconnect task runs.
		boolean isOnLine = printer.connect(device);
		if (isOnLine) {
			try {
				printer.init();

				// An empty text line is printed first, ahead of the logo or title.
				printer.printText("");

				// The logo prints only when enabled and logoPath is neither empty nor equal to the
				// setting_summary_pathLogo resource text, so either value means no logo.
				if ((app.isPrintLogo())
						&& (!this.logoPath.equals(""))
						&& (!this.logoPath.equals(app.getResources().getString(
								R.string.setting_summary_pathLogo)))) {

					printer.sendCommand(PrinterStyle.ALIGN_CENTER);

					// Decodes with 16-bit ARGB_4444 pixels, half the memory per pixel of
					// ARGB_8888, and marks the bitmap purgeable so its pixel data may be
					// reclaimed.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					options.inPurgeable = true;
					options.inInputShareable = true;

					File imgFile = new File(logoPath);
					Bitmap myBitmap = BitmapFactory.decodeStream(
							new FileInputStream(imgFile), null, options);

					printer.sendCommand(PrinterStyle.ALIGN_CENTER);
					// The bitmap is recycled right after printing to free its pixels. Alignment
					// then goes back to left and size to normal, so the text that follows is not
					// centered or enlarged.
					printer.printImage(myBitmap);
					if (!myBitmap.isRecycled()) {
						myBitmap.recycle();
					}
					
					printer.sendCommand(PrinterStyle.ALIGN_LEFT);
					printer.sendCommand(PrinterStyle.NORMAL_SIZE);
				}

				// print receipt title
				if (!"".equals(app.getReceiptTitle())) {
					printer.printText(app.getReceiptTitle());
				}
				// print company name
				printer.printText(app.getStoreName());

				// print company detail address here
				if (app.isPrintStoreAddress()) {
					if ((app.getStoreAddress()) != null
							&& (!"".equals(app.getStoreAddress()))) {
						printer.printText(app.getStoreAddress());
					}

					if ((app.getStoreCity()) != null
							&& (!"".equals(app.getStoreCity()))) {
						printer.printText(app.getStoreCity());
					}

					if ((app.getStoreState()) != null
							&& (!"".equals(app.getStoreState()))) {
						printer.printText(app.getStoreState());
					}

					if ((app.getStoreCountry()) != null
							&& (!"".equals(app.getStoreCountry()))) {
						printer.printText(app.getStoreCountry());
					}

					if ((app.getStorePhone()) != null
							&& (!"".equals(app.getStorePhone()))) {
						printer.printText(app.getStorePhone());
					}
				}

				// print tax id here
				printer.printBytes("================================".getBytes());
				if (app.isPrintStoreTax()) {
					printer.printText(app.getResources().getString(
							R.string.text_receipt_tax_id)
							+ ": " + app.getDescription());
				}
				// print date & time here
				printer.printText(app.getResources().getString(
						R.string.text_receipt_date)
						+ ": "
						+ app.getDateFormat().format(sales.getDocDate()));
				// The date above comes from the sale; this optional row stamps the current time at
				// printing, so a reprint shows when it was produced.
				if (app.isPrintedDate()) {
					printer.printText(app.getResources().getString(
							R.string.text_receipt_transaction)
							+ ": "
							+ app.getDateTimeFormat().format(new Date()));
				}
				// print sales no here
				printer.printText(app.getResources().getString(
						R.string.text_receipt_salesno)
						+ ": " + sales.getDocNum());
				// print customer detail here
				if (sales.getPartner() != null) {
					printer.printText(app.getResources().getString(
							R.string.text_receipt_customer)
							+ ": "
							+ sales.getPartner().getName());

					// print customer address here
					if (app.isPrintCustomerAddress()) {
						if ((sales.getPartner().getAddress() != null)
								&& (!sales.getPartner().getAddress().isEmpty())) {
							printer.printText(sales.getPartner().getAddress());
						}
						if ((sales.getPartner().getCity() != null)
								&& (!sales.getPartner().getCity().isEmpty())) {
							printer.printText(sales.getPartner().getCity());
						}
						if ((sales.getPartner().getState() != null)
								&& (!sales.getPartner().getState().isEmpty())) {
							printer.printText(sales.getPartner().getState());
						}
						if ((sales.getPartner().getCountry() != null)
								&& (!sales.getPartner().getCountry().isEmpty())) {
							printer.printText(sales.getPartner().getCountry());
						}
						if ((sales.getPartner().getPostal() != null)
								&& (!sales.getPartner().getPostal().isEmpty())) {
							printer.printText(sales.getPartner().getPostal());
						}
					}
				}

				printer.printBytes("================================".getBytes());

				if (this.copy) {
					printer.printText("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");
					printer.printBytes("================================".getBytes());
				}
				
				// Each item prints its code when enabled, then its description wrapped at 32
				// characters, then the quantity-times-price row with the gross amount
				// right-aligned.
				for (Sales.Line line : sales.getLines()) {
					if (app.isPrintItemCode()) {
						printer.printText(line.getArticle().getItemCode());
					}

					// Wrap example: 70 characters go out as 32 and 32 via printBytes and 6 via
					// printText; exactly 32 go once via printBytes; an empty description prints
					// nothing.
					String itemDesc = line.getArticle().getDescription();
					while (itemDesc.length() > 0) {
						if (itemDesc.length() > 32) {
							String toPrintItemDesc = itemDesc.substring(0, 32);
							itemDesc = itemDesc.substring(32);
							printer.printBytes(toPrintItemDesc.getBytes());
						} else if (itemDesc.length() == 32) {
							printer.printBytes(itemDesc.getBytes());
							itemDesc = "";
						} else {
							printer.printText(itemDesc);
							itemDesc = "";
						}
					}

					String itemLine = "  "
							+ app.getQuantityFormat().format(line.getQuantity())
							+ " " + line.getArticle().getUom() + " x "
							+ app.getMoneyFormat().format(line.getPrice());
					// Padding is 32 minus both parts. If quantity formats as 2, unit is pcs, price
					// is 15.00 and gross is 30.00, then "  2 pcs x 15.00" is 15 characters and the
					// amount is 5, so 12 spaces fill the row. Longer content gives a non-positive
					// count and no spaces.
					String spaces = repeat(" ",
							(32 - itemLine.length())
									- app.getMoneyFormat()
											.format(line.getGrossAmount())
											.length());
					itemLine += spaces
							+ app.getMoneyFormat().format(line.getGrossAmount());
					printer.printBytes(itemLine.getBytes());
					// check line discount
					if (line.getDiscount() != 0) {
						
						String itemDisc = app.getResources().getString(
								R.string.text_receipt_discount)
								+ " ("
								+ app.getMoneyFormat().format(line.getDiscount())
								+ ")";
						printer.printText(itemDisc);
					}
					// check line tax
					if (line.getTax() != 0) {
						String taxLine = app.getResources().getString(
								R.string.text_receipt_tax)
								+ ": " + app.getMoneyFormat().format(line.getTax());
						printer.printText(taxLine);
					}
					// check print sales team
					if (app.isPrintSalesTeam()) {
						if (line.getTeam1() != null) {
							if (line.getTeam1().getFullName().trim().isEmpty()) {
								printer.printText(app.getResources().getString(
										R.string.text_print_team1,
										line.getTeam1().getEmail()));
							} else {
								printer.printText(app.getResources().getString(
										R.string.text_print_team1,
										line.getTeam1().getFullName()));
							}
						}
						if (line.getTeam2() != null) {
							if (line.getTeam2().getFullName().trim().isEmpty()) {
								printer.printText(app.getResources().getString(
										R.string.text_print_team2,
										line.getTeam2().getEmail()));
							} else {
								printer.printText(app.getResources().getString(
										R.string.text_print_team2,
										line.getTeam2().getFullName()));
							}
						}
					}
					// check line note
					if (app.isPrintNote()) {
						if (line.getNote() != null) {
							if (!line.getNote().isEmpty()) {
								String itemNote = "*) "
										+ line.getNote();
								printer.printText(itemNote);
							}
						}
					}
				}

				printer.printBytes("================================".getBytes());
				// print gross amount here
				String grossAmount = app.getResources().getString(
						R.string.text_receipt_grossamount)
						+ ": ";
				String spaces = repeat(" ",
						(32 - grossAmount.length())
								- app.getMoneyFormat()
										.format(sales.getGrossAmount()).length());
				grossAmount = grossAmount
						+ spaces
						+ app.getMoneyFormat().format(
								sales.getGrossAmount());
				// The gross row is skipped when gross and net agree within 0.0001 and tax is zero.
				if ((Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001)
						&& (Math.abs(sales.getTax()) < 0.0001)) {
				} else {
					printer.printBytes(grossAmount.getBytes());
				}
				// print discount here
				String discount = app.getResources().getString(
						R.string.text_receipt_discount)
						+ ": ";
				// The discount row shows gross minus net minus total discount, the reduction the
				// total discount does not cover. Gross 100, net 85 and total discount 10 print 5
				// in parentheses. A remainder within 0.0001 of zero hides the row.
				String spaces2 = repeat(
						" ",
						(32 - discount.length())
								- ("("
										+ app.getMoneyFormat().format(
												sales.getGrossAmount()
														- sales.getNetAmount()
														- sales.getDiscTotal())
										+ ")")
										.length());
				discount = discount + spaces2 + "("
						+ app.getMoneyFormat().format(
								sales.getGrossAmount() - sales.getNetAmount()
										- sales.getDiscTotal()) + ")";
				if (Math.abs(sales.getGrossAmount() - sales.getNetAmount()
						- sales.getDiscTotal()) < 0.0001) {
				} else {
					printer.printBytes(discount.getBytes());
				}
				// print total discount here
				String discountTotal = app.getResources().getString(
						R.string.text_receipt_discount_total)
						+ ": ";
				String spaces3 = repeat(
						" ",
						(32 - discountTotal.length())
								- ("("
										+ app.getMoneyFormat().format(
												sales.getDiscTotal()) + ")")
										.length());

				discountTotal = discountTotal
						+ spaces3
						+ "("
						+ app.getMoneyFormat()
								.format(sales.getDiscTotal()) + ")";
				if (Math.abs(sales.getDiscTotal()) < 0.0001) {
				} else {
					printer.printBytes(discountTotal.getBytes());
				}
				// print service charge here
				String charge = app.getStore().getServiceChargeText()
						+ ": ";
				String spaces5 = repeat(
						" ",
						(32 - charge.length())
								- app.getMoneyFormat()
										.format(sales.getServiceCharge())
										.length());
				charge = charge
						+ spaces5
						+ app.getMoneyFormat().format(
								sales.getServiceCharge());
				if (Math.abs(sales.getServiceCharge()) < 0.0001) {
				} else {
					printer.printBytes(charge.getBytes());
				}
				// print tax here
				String tax = app.getResources().getString(
						R.string.text_receipt_tax)
						+ ": ";
				// The tax row combines sales tax and service-charge tax for the padding, the
				// printed value and the zero test.
				String spaces4 = repeat(
						" ",
						(32 - tax.length())
								- app.getMoneyFormat()
										.format(sales.getTax()
												+ sales.getServiceChargeTax()).length());
				tax = tax
						+ spaces4
						+ app.getMoneyFormat().format(
								sales.getTax()
										+ sales.getServiceChargeTax());
				if (Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001) {

				} else {
					printer.printBytes(tax.getBytes());
				}
				// print total amount here
				String totalAmount = app.getResources().getString(
						R.string.text_receipt_totalamount)
						+ ": ";
				// The total always prints, with the currency code and a space counted into the
				// right-hand width.
				String space6 = repeat(" ",
						(32 - totalAmount.length())
								- (app.getCurrency() + " " + app.getMoneyFormat()
										.format(sales.getTotalAmount())).length());
				totalAmount = totalAmount
						+ space6
						+ (app.getCurrency()
								+ " " + app
								.getMoneyFormat().format(
										sales.getTotalAmount()));
				printer.printBytes(totalAmount.getBytes());
				// print total quantity here, separated by a single space
				String totalQuantity = app.getResources().getString(
						R.string.text_receipt_totalquantity)
						+ ": ";
				String space7 = repeat(" ", 1);
				totalQuantity = totalQuantity
						+ space7
						+ (app.getQuantityFormat().format(
								sales.getTotalQuantity()));
				printer.printText(totalQuantity);

				// print payment method here
				Payment payment = sales.getPayment();

				// The payment rows depend on the type code. "T" prints paid and change, "C" prints
				// the paid amount, cardholder and masked card number, "E" prints the method name
				// and amount, and "CR" prints the due date, method name and amount. Any other code
				// prints no payment rows.
				if ("T".equals(payMethod.getType())) {
					// print cash amount here
					String amount = app.getResources().getString(
							R.string.text_receipt_cash)
							+ ": ";

					// The paid amount always prints for this type; the change row below is hidden
					// when change is zero within 0.0001.
					String spaces6 = repeat(
							" ",
							(32 - amount.length())
									- (app.getCurrency() + " " + app
											.getMoneyFormat()
											.format(payment.getPaid())).length());
					amount = amount
							+ spaces6
							+ (app.getCurrency()
									+ " " + app
									.getMoneyFormat().format(
											payment.getPaid()));
					printer.printBytes(amount.getBytes());
					// print change amount here
					String changes = app.getResources().getString(
							R.string.text_receipt_change)
							+ ": ";
					String spaces7 = repeat(
							" ",
							(32 - changes.length())
									- (app.getCurrency() + " " + app
											.getMoneyFormat()
											.format(payment.getChanges())).length());
					changes = changes
							+ spaces7
							+ (app.getCurrency()
									+ " " + app
									.getMoneyFormat().format(
											payment.getChanges()));
					if (Math.abs(payment.getChanges()) < 0.0001) {
					} else {
						printer.printBytes(changes.getBytes());
					}

				} else if ("C".equals(payMethod.getType())) {
					// print credit card info here
					// print card amount here
					String amount = app.getResources().getString(
							R.string.text_receipt_card)
							+ ": ";
					String spaces6 = repeat(
							" ",
							(32 - amount.length())
									- (app.getCurrency() + " " + app
											.getMoneyFormat()
											.format(payment.getPaid())).length());
					amount = amount
							+ spaces6
							+ (app.getCurrency()
									+ " " + app
									.getMoneyFormat().format(
											payment.getPaid()));
					printer.printBytes(amount.getBytes());
					// print card holder name here
					String cardName = app.getResources().getString(
							R.string.text_receipt_cardholder)
							+ ": ";
					// The cardholder name is right-aligned like the amounts; a name too long for
					// the row simply gets no padding.
					String big2 = repeat(" ",
							32 - cardName.length() - payment.getCardname().length());

					cardName = cardName + big2 + payment.getCardname();

					printer.printBytes(cardName.getBytes());
					// print first 4 digits of card number, rest masked
					String cardLn = app.getResources().getString(
							R.string.text_receipt_cardno)
							+ ": ";
					// Keeps at most the first four characters of the card number, then adds a
					// fixed mask: "12345678" becomes "1234-xxxx-xxxx-xxxx", and "12" becomes
					// "12-xxxx-xxxx-xxxx".
					int digit = 0;
					if (payment.getCardno().length() < 4) {
						digit = payment.getCardno().length();
					} else {
						digit = 4;
					}
					String maskedCardNo = payment.getCardno().substring(0, digit)
							+ "-xxxx-xxxx-xxxx";
					String big1 = repeat(" ", 32 - cardLn.length() - maskedCardNo.length());
					cardLn = cardLn + big1
							+ maskedCardNo;

					printer.printBytes(cardLn.getBytes());
				} else if ("E".equals(payMethod.getType())) {
					// print paymethod here
					String payName = app.getResources().getString(
							R.string.payinfo_text_paymethod)
							+ ": ";
					// The method name is right-aligned by padding after the label, using the same
					// 32-column scheme.
					payName += repeat(
							" ",
							32 - payName.length()
									- (payMethod.getName().length()))
							+ payMethod.getName();
					printer.printBytes(payName.getBytes());
					// print e-money amount here
					String emoney = app.getResources().getString(
							R.string.text_receipt_emoney)
							+ ": ";

					String spaces1 = repeat(
							" ",
							(32 - emoney.length())
									- (app.getCurrency() + " " + app
											.getMoneyFormat()
											.format(payment.getPaid())).length());
					emoney = emoney
							+ spaces1
							+ (app.getCurrency()
									+ " " + app
									.getMoneyFormat().format(
											payment.getPaid()));
					printer.printBytes(emoney.getBytes());
				} else if ("CR".equals(payMethod.getType())) {
					// print due date here
					String dueDate = app.getResources().getString(
							R.string.form_text_paycr_duedate)
							+ ": ";

					// The due date is formatted with the app's date format and right-aligned.
					String spaces_duedate = repeat(
							" ",
							(32 - dueDate.length())
									- app.getDateFormat()
											.format(payment.getDueDate())
											.length());
					dueDate = dueDate
							+ spaces_duedate
							+ app.getDateFormat().format(payment.getDueDate());
					printer.printBytes(dueDate.getBytes());
					// print paymethod here
					String payName = app.getResources().getString(
							R.string.payinfo_text_paymethod)
							+ ": ";
					payName += repeat(
							" ",
							32 - payName.length()
									- (payMethod.getName().length()))
							+ payMethod.getName();
					printer.printBytes(payName.getBytes());
					// print cr total here
					String cr = app.getResources().getString(
							R.string.text_receipt_credit_sales)
							+ ": ";
					// The credit amount row shows the payment's paid value.
					String spaces8 = repeat(
							" ",
							(32 - cr.length())
									- (app.getCurrency() + " " + app
											.getMoneyFormat()
											.format(payment.getPaid())).length());
					cr = cr
							+ spaces8
							+ (app.getCurrency()
									+ " " + app
									.getMoneyFormat().format(
											payment.getPaid()));
					printer.printBytes(cr.getBytes());
				}
				// One blank 32-column row separates the payment rows from the footer, which prints
				// only when it is non-null and non-empty.
				printer.printBytes(repeat(" ", 32).getBytes());
				if (app.getReceiptFooter() != null
						&& !app.getReceiptFooter().isEmpty()) {
					printer.printText(app.getReceiptFooter());
				}
				// A trailing empty line, then flush as the last printer call before the disconnect
				// thread starts.
				printer.printText("");
				printer.flush();
			} catch (Exception e) {
				// The exception is logged by message only, without a stack trace, and not
				// rethrown; the disconnect thread still starts afterwards.
				Log.e(SalesReceiptPrinter3.class.getName(), String.valueOf(e.getMessage()));
			}
			new Thread(new SlipDisconnectTask(this)).start();

		} else {

			Log.e(SalesReceiptPrinter3.class.getName(),
					"cannot connect to printer");

		}

	}

	/**
	 * Appends s the given number of times; a count of zero or below gives an empty string, so
	 * overfull rows end up with no padding instead of failing.
	 */
	public String repeat(String s, int times) {
		StringBuffer ret = new StringBuffer();
		for (int i = 1; i <= times; i++) {
			ret.append(s);
		}
		return ret.toString();
	}

}
