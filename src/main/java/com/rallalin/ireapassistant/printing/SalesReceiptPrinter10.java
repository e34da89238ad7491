/*
 * Builds a full sales receipt as Epson ePOS2 print commands for the last sale held by the app. The
 * constructor picks 40 columns, or 42 columns with font 1 for the P20 Bluetooth model.
 * printReceipt then adds the optional search text, store header and address, tax id, date, hold
 * number, customer block, each sale line with price, discount, tax and note, and a totals section.
 * Amount rows are right-aligned by padding with spaces between label and value. Most total rows
 * are skipped when their value is within 0.0001 of zero.
 */
package com.rallalin.ireapassistant.printing;

import android.util.Log;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;

public class SalesReceiptPrinter10 {

	private iReapAssistant app;
	private Printer printer;
	private Sales sales;
	/**
	 * When true, a copy banner framed by a separator is added after the customer block.
	 */
	private boolean copy = false;
	private int lineWidth = 40;
	private int fontType = -1;
	private DecimalFormat decimalFormat = new DecimalFormat("##.##");

	/**
	 * The sale is read once here, so later replacing the app's last sale does not change which
	 * sale this instance prints.
	 */
	public SalesReceiptPrinter10(Printer printer, iReapAssistant app) {
		this.printer = printer;
		this.sales = app.getLastSales();
		this.app = app;
		if ("EPSON P20 Bluetooth".equals(app.getPrinterModel())) {
			lineWidth = 42;
			fontType = 1;
		}
	}

	public void addNewLine() throws Epos2Exception {
		printer.addText("\n");
	}

	/**
	 * Returns true once all commands are added. Any Epos2Exception is logged at debug level and
	 * yields false, and commands added before the failure are not removed here.
	 */
	public boolean printReceipt() {

		try {

			if (fontType != -1)
				printer.addTextFont(fontType);

			addNewLine();
	
			// Print logo for header
			if (app.isPrintLogo()) {
				printer.addLogo(32, 32);
			}
	
			// Placed before the store name, so a non-empty search text heads the receipt right
			// under the logo.
			if (!"".equals(app.getSearchText())) {
				printer.addText(app.getSearchText());
				addNewLine();
			}
	
			// Print header
			printer.addText(app.getStoreName());
			addNewLine();

            // Each store address part goes on its own row and is skipped when null or empty.
            if (app.isPrintStoreAddress()) {
                if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
                    printer.addText(app.getStoreAddress());
                    addNewLine();
                }
                if (app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
                    printer.addText(app.getStoreCity());
                    addNewLine();
                }
                if (app.getStoreState() != null && !"".equals(app.getStoreState())) {
                    printer.addText(app.getStoreState());
                    addNewLine();
                }
                if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
                    printer.addText(app.getStoreCountry());
                    addNewLine();
                }
                if (app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
                    printer.addText(app.getStorePhone());
                    addNewLine();
                }
            }
            printer.addText(this.repeatString("=", lineWidth));
            addNewLine();
	
			if (app.isPrintStoreTax()) {
				printer.addText(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
				addNewLine();
			}
			
			printer.addText(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));
			addNewLine();
	
			printer.addText(app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());
			addNewLine();

            // A sale without a partner prints no customer rows. With a partner, address parts
            // follow only when customer addresses are enabled, and only those that are non-empty.
            if (sales.getPartner() != null) {
                printer.addText(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
                addNewLine();

                if (app.isPrintCustomerAddress()) {
                    if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
                        printer.addText(sales.getPartner().getAddress());
                        addNewLine();
                    }
                    if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {
                        printer.addText(sales.getPartner().getCity());
                        addNewLine();
                    }
                    if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {
                        printer.addText(sales.getPartner().getState());
                        addNewLine();
                    }
                    if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) {
                        printer.addText(sales.getPartner().getCountry());
                        addNewLine();
                    }
                    if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {
                        printer.addText(sales.getPartner().getPostal());
                        addNewLine();
                    }
                }
            }

			printer.addText(this.repeatString("=", lineWidth));
			addNewLine();

            if (copy) {
                printer.addText("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");
                addNewLine();
                printer.addText(this.repeatString("=", lineWidth));
                addNewLine();
            }

            int space = 0;
            String result;
            for (Sales.Line l : sales.getLines()) {
                // print item code
                if (app.isPrintItemCode()) {
                    printer.addText(l.getArticle().getItemCode());
                    addNewLine();
                }

                // print item name (wrap multiple lines if necessary)
                String m1 = l.getArticle().getDescription();
                String s = "";
                // Wraps the description into rows of lineWidth characters: at 40 columns, an
                // 85-character name gives rows of 40, 40 and 5.
                while (m1.length() > 0) {
                    if (m1.length() > lineWidth) {
                        s = m1.substring(0, lineWidth);
                        m1 = m1.substring(lineWidth);
                    } else {
                        s = m1;
                        m1 = "";
                    }
                    printer.addText(s);
                    addNewLine();
                }

                // print quantity x price and item gross amount
                m1 = "  " + app.getQuantityFormat().format(l.getQuantity()) + " " + l.getArticle().getUom() + " x "
                        + app.getMoneyFormat().format(l.getPrice());
                // Right-aligns the gross amount. At 40 columns, a 14-character text such as "  2
                // pcs x 5.00" and a 5-character "10.00" get 40 - 14 - 5 = 21 spaces. If the text
                // is wider than the line, the count is negative, padding adds nothing and the row
                // runs past lineWidth.
                space = lineWidth - m1.length();
                result = app.getMoneyFormat().format(l.getGrossAmount());
                s = this.padding(" ", space - result.length());
                printer.addText(m1 + s + result);
                addNewLine();

                // print discount
                if (l.getDiscount() != 0) {
                    // Per-line discount and tax use an exact nonzero test, unlike the totals
                    // below, which use a 0.0001 tolerance.
                    m1 = app.getResources().getString(R.string.text_receipt_discount) + " (" +
                            app.getMoneyFormat().format(l.getDiscount()) + ")";
                    printer.addText(m1);
                    addNewLine();
                }

                // print tax
                if (l.getTax() != 0) {
                    m1 = app.getResources().getString(R.string.text_receipt_tax) + ": " +
                            app.getMoneyFormat().format(l.getTax());
                    printer.addText(m1);
                    addNewLine();
                }

                // print item note
                if (app.isPrintNote()) {
                    if (l.getNote() != null && !l.getNote().isEmpty()) {
                        m1 = "*) " + l.getNote();
                        printer.addText(m1);
                        addNewLine();
                    }
                }

            }

            // print total section

            // print separator
			printer.addText(this.repeatString("=", lineWidth));
            addNewLine();

            // print total gross amount
            String m1 = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
            space = lineWidth - m1.length();
            result = app.getMoneyFormat().format(sales.getGrossAmount());
            String s = this.padding(" ", space - result.length());
            // Gross is omitted only when gross equals net and there is no tax, both within 0.0001,
            // so a receipt with nothing deducted or added shows just the total amount.
            if (!((Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) &&
                    (Math.abs(sales.getTax()) < 0.0001))) {
                printer.addText(m1 + s + result);
                addNewLine();
            }

            // print discount
            m1 = app.getResources().getString(R.string.text_receipt_discount) + ": ";
            space = lineWidth - m1.length();
            // This row shows the part of the gross-to-net difference not covered by
            // getDiscTotal(). Gross 100, net 85 and a discTotal of 5 print 10 in parentheses; a
            // difference equal to the discTotal hides the row.
            result = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
            s = this.padding(" ", space - result.length());
            if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) {
                printer.addText(m1 + s + result);
                addNewLine();
            }

            // print total discount
            m1 = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
            space = lineWidth - m1.length();
            result = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
            s = this.padding(" ", space - result.length());
            // Shown only when the total discount is nonzero, and wrapped in parentheses like the
            // discount row above.
            if (!(Math.abs(sales.getDiscTotal()) < 0.0001)) {
                printer.addText(m1 + s + result);
                addNewLine();
            }

            // print service charge
            m1 = app.getStore().getServiceChargeText() + ": ";
            space = lineWidth - m1.length();
            result = app.getMoneyFormat().format(sales.getServiceCharge());
            s = this.padding(" ", space - result.length());
            if (!(Math.abs(sales.getServiceCharge()) < 0.0001)) {
                printer.addText(m1 + s + result);
                addNewLine();
            }

            // print total tax
            m1 = app.getResources().getString(R.string.text_receipt_tax) + ": ";
            space = lineWidth - m1.length();
            // The tax row adds the sales tax and the tax on the service charge, and it is hidden
            // when their sum is within 0.0001 of zero.
            result = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
            s = this.padding(" ", space - result.length());
            if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)) {
                printer.addText(m1 + s + result);
                addNewLine();
            }

            // print total amount
            m1 = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
            space = lineWidth - m1.length();
            // The total amount is always printed, prefixed with the currency and a space, and the
            // padding counts that prefix through result.length().
            result = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
            s = this.padding(" ", space - result.length());
            printer.addText(m1 + s + result);
            addNewLine();

            // print total quantity
            m1 = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
            space = lineWidth - m1.length();
            result = app.getQuantityFormat().format(sales.getTotalQuantity());
            // Quantity follows its label after a single space rather than being right-aligned.
            s = this.padding(" ", 1);
            printer.addText(m1 + s + result);
            addNewLine();

            // print blank line at bottom
            addNewLine();

            // feed paper at bottom
            if ("EPSON P20 Bluetooth".equals(app.getPrinterModel())) {
                // The P20 gets a 4-line feed, chosen by the same model string that set its
                // 42-column width; every other model feeds 9 lines.
                printer.addFeedLine(4);
            } else {
                printer.addFeedLine(9);
            }

            return true;

        } catch (Epos2Exception e) {
		    // common exception
            Log.d(SalesReceiptPrinter10.class.getName(), "failed preparing receipt", e);

        }

        return false;
    }

    /**
     * Builds separators such as a row of lineWidth '=' characters, and returns an empty string
     * when times is zero or less.
     */
    public String repeatString(String str, int times) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= times; i++) sb.append(str);
        return sb.toString();
    }

    /**
     * Returns str repeated num times. A zero or negative num gives an empty string, which is why
     * rows that are too wide get no padding.
     */
    public String padding(String str, int num) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= num; i++) sb.append(str);
        return sb.toString();
    }
}
