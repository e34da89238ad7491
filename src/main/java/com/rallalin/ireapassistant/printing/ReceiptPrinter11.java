/*
 * Prints a sales slip through a BixolonPrinter, laid out for rows of 48 characters. The slip has a
 * store header, the date, the hold number, the customer, an optional copy banner, item lines and
 * summary totals. There is no logo, payment block or footer. Every printText call is followed by
 * feedLines(1) to end its row. print writes everything inside one try block, then starts a
 * SalesPrinterCloser thread with this instance whether or not printing threw.
 */
package com.rallalin.ireapassistant.printing;

import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.bixolon.BixolonPrinter;

public class ReceiptPrinter11 {

    /**
     * Each receipt has its own printer handle, which SalesPrinterCloser releases.
     */
    BixolonPrinter printer;
    /**
     * Set through setCopy before print. When true, an uncentered copy banner and an extra
     * separator follow the header.
     */
    private boolean copy = false;
    private Sales sales;
    private iReapAssistant app;

    /**
     * Only stores the sale and the app settings and creates the printer object; connecting happens
     * in print.
     */
    public ReceiptPrinter11(Sales sales, iReapAssistant app) {
        this.sales = sales;
        this.app = app;
        printer = new BixolonPrinter();
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    /**
     * The slip is written only when connect returns 0; any other value logs an error and starts no
     * closer thread.
     */
    public void print() {
        if (printer.connect() == 0) {
            try {
                printer.printText("", 0, 0, 0);
                printer.feedLines(1);

                // The search text from the app, when non-empty, is printed as the first header
                // row, above the store name.
                if (!"".equals(app.getSearchText())) {
                    printer.printText(app.getSearchText(), 0, 0, 0);
                    printer.feedLines(1);
                }
                printer.printText(app.getStoreName(), 0, 0, 0);
                printer.feedLines(1);

                if (app.isPrintStoreAddress()) {
                    if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
                        printer.printText(app.getStoreAddress(), 0, 0, 0);
                        printer.feedLines(1);
                    }
                    if (app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
                        printer.printText(app.getStoreCity(), 0, 0, 0);
                        printer.feedLines(1);
                    }
                    if (app.getStoreState() != null && !"".equals(app.getStoreState())) {
                        printer.printText(app.getStoreState(), 0, 0, 0);
                        printer.feedLines(1);
                    }
                    if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
                        printer.printText(app.getStoreCountry(), 0, 0, 0);
                        printer.feedLines(1);
                    }
                    if (app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
                        printer.printText(app.getStorePhone(), 0, 0, 0);
                        printer.feedLines(1);
                    }
                }
                // Exactly 48 '=' characters, matching the 48-column width used for wrapping and
                // alignment below.
                printer.printText("================================================", 0, 0, 0);
                printer.feedLines(1);

                if (app.isPrintStoreTax()) {
                    printer.printText(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription(), 0, 0, 0);
                    printer.feedLines(1);
                }

                printer.printText(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()), 0, 0, 0);
                printer.feedLines(1);

                // This slip identifies the sale by its hold number, under the text_printorder_name
                // label, rather than a document number.
                printer.printText(app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo(), 0, 0, 0);
                printer.feedLines(1);

                if (sales.getPartner() != null) {
                    printer.printText(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName(), 0, 0, 0);
                    printer.feedLines(1);

                    if (app.isPrintCustomerAddress()) {
                        if (sales.getPartner().getAddress() != null &&
                                !sales.getPartner().getAddress().isEmpty()) {
                            printer.printText(sales.getPartner().getAddress(), 0, 0, 0);
                            printer.feedLines(1);
                        }
                        if (sales.getPartner().getCity() != null &&
                                !sales.getPartner().getCity().isEmpty()) {
                            printer.printText(sales.getPartner().getCity(), 0, 0, 0);
                            printer.feedLines(1);
                        }
                        if (sales.getPartner().getState() != null &&
                                !sales.getPartner().getState().isEmpty()) {
                            printer.printText(sales.getPartner().getState(), 0, 0, 0);
                            printer.feedLines(1);
                        }
                        if (sales.getPartner().getCountry() != null &&
                                !sales.getPartner().getCountry().isEmpty()) {
                            printer.printText(sales.getPartner().getCountry(), 0, 0, 0);
                            printer.feedLines(1);
                        }
                        if (sales.getPartner().getPostal() != null &&
                                !sales.getPartner().getPostal().isEmpty()) {
                            printer.printText(sales.getPartner().getPostal(), 0, 0, 0);
                            printer.feedLines(1);
                        }
                    }
                }

                printer.printText("================================================", 0, 0, 0);
                printer.feedLines(1);

                if (copy) {
                    printer.printText("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *", 0, 0, 0);
                    printer.feedLines(1);

                    printer.printText("================================================", 0, 0, 0);
                    printer.feedLines(1);
                }

                for (Sales.Line ln: sales.getLines()) {
                    if (app.isPrintItemCode()) {
                        printer.printText(ln.getArticle().getItemCode(), 0, 0, 0);
                        printer.feedLines(1);
                    }

                    String wSB = ln.getArticle().getDescription();
                    // Cuts the description into 48-character chunks, each printed and fed as its
                    // own row. For example, 100 characters give rows of 48, 48 and 4.
                    while (wSB.length() > 0) {
                        String printSB;
                        if (wSB.length() > 48) {
                            printSB = wSB.substring(0, 48);
                            wSB = wSB.substring(48);
                        } else {
                            printSB = wSB;
                            wSB = "";
                        }
                        printer.printText(printSB, 0, 0, 0);
                        printer.feedLines(1);
                    }

                    String grossAmount = "  " + app.getQuantityFormat().format(ln.getQuantity()) + " " + ln.getArticle().getUom() + " x " + app.getMoneyFormat().format(ln.getPrice());
                    // Aligns the line total to column 48. For example, "  2 pcs x 5.00" is 14
                    // characters, leaving 34 columns. A 5-character value "10.00" takes 5 of them,
                    // so 29 spaces are inserted. If the row is too long, repeat adds no spaces.
                    int rightlen = 48 - grossAmount.length();
                    String rightChar = app.getMoneyFormat().format(ln.getGrossAmount());
                    String sSpace = repeat(" ", rightlen - rightChar.length());
                    printer.printText(grossAmount + sSpace + rightChar, 0, 0, 0);
                    printer.feedLines(1);
                    // Line discount and tax use exact zero checks; no team rows are printed on
                    // this slip.
                    if (ln.getDiscount() != 0) {
                        String discAmount = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(ln.getDiscount()) + ")";
                        printer.printText(discAmount, 0, 0, 0);
                        printer.feedLines(1);
                    }
                    if (ln.getTax() != 0) {
                        String taxAmount = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(ln.getTax());
                        printer.printText(taxAmount, 0, 0, 0);
                        printer.feedLines(1);
                    }
                    if (app.isPrintNote() && ln.getNote()!=null && !ln.getNote().isEmpty()) {
                        String noteNo = "*) " + ln.getNote();
                        printer.printText(noteNo, 0, 0, 0);
                        printer.feedLines(1);
                    }
                }
                printer.printText("================================================", 0, 0, 0);
                printer.feedLines(1);

                String grossReceipt = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                int leftrlen = 48 - grossReceipt.length();
                String rightsChar = app.getMoneyFormat().format(sales.getGrossAmount());
                String leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                // The gross row is skipped only when gross equals net and tax is zero, both within
                // 0.0001.
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001 && Math.abs(sales.getTax()) < 0.0001)) {
                    printer.printText(grossReceipt + leftsSpace + rightsChar, 0, 0, 0);
                    printer.feedLines(1);
                }

                String discReceipt = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                leftrlen = 48 - discReceipt.length();
                // Shows gross minus net minus the discount total. For example, gross 100, net 90
                // and a discount total of 4 leave 6, printed in parentheses.
                rightsChar = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) {
                    printer.printText(discReceipt + leftsSpace + rightsChar, 0, 0, 0);
                    printer.feedLines(1);
                }

                discReceipt = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                leftrlen = 48 - discReceipt.length();
                rightsChar = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                if (!(Math.abs(sales.getDiscTotal()) < 0.0001)) {
                    printer.printText(discReceipt + leftsSpace + rightsChar, 0, 0, 0);
                    printer.feedLines(1);
                }

                String serviceChargeCaption = app.getStore().getServiceChargeText() + ": ";
                leftrlen = 48 - serviceChargeCaption.length();
                rightsChar = app.getMoneyFormat().format(sales.getServiceCharge());
                leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                if (!(Math.abs(sales.getServiceCharge()) < 0.0001)) {
                    printer.printText(serviceChargeCaption + leftsSpace + rightsChar, 0, 0, 0);
                    printer.feedLines(1);
                }

                String taxReceipt = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                leftrlen = 48 - taxReceipt.length();
                // Item tax and service charge tax are combined into one row, shown only when their
                // sum is not within 0.0001 of zero.
                rightsChar = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
                leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)) {
                    printer.printText(taxReceipt + leftsSpace + rightsChar, 0, 0, 0);
                    printer.feedLines(1);
                }

                String totalReceipt = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                leftrlen = 48 - totalReceipt.length();
                // The total row is always printed, with the currency in front of the formatted
                // amount.
                rightsChar = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                printer.printText(totalReceipt + leftsSpace + rightsChar, 0, 0, 0);
                printer.feedLines(1);

                String qtyReceipt = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                leftrlen = 48 - qtyReceipt.length();
                rightsChar = app.getQuantityFormat().format(sales.getTotalQuantity());
                // The quantity value follows the label after a single space and is not aligned to
                // column 48.
                leftsSpace = repeat(" ", 1);
                printer.printText(qtyReceipt + leftsSpace + rightsChar, 0, 0, 0);
                printer.feedLines(1);

                /* Append Space */
                printer.printText("", 0, 0, 0);
                // After the empty text row, feeds of one and then two lines leave blank paper
                // below the last row.
                printer.feedLines(1);
                printer.feedLines(2);
            } catch (Exception e) {
                // Any exception during printing stops the remaining rows and is logged;
                // String.valueOf turns a null message into "null".
                Log.e(ReceiptPrinter11.class.getName(), String.valueOf(e.getMessage()));
            }
            // Runs after the try block, so the closer gets this instance both after a complete
            // slip and after a logged failure.
            new Thread(new SalesPrinterCloser(this)).start();
        } else {
            Log.e(ReceiptPrinter11.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Joins str times times; zero or a negative count returns an empty string, so over-long rows
     * get no padding.
     */
    public String repeat(String str, int times) {
        StringBuffer ret = new StringBuffer();
        for (int i = 1; i <= times; i++) {
            ret.append(str);
        }
        return ret.toString();
    }
}
