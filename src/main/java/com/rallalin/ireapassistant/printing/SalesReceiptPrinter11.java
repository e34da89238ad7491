/*
 * Prints a sales receipt through a PrinterDriver as 48-column text. The order matches the
 * Bluetooth receipt: optional search text, store header, tax ID, date, hold number, customer,
 * optional copy banner, sale lines, then a totals block. print connects, runs printReceipt,
 * disconnects and returns 0 or 1. The printFailed field carries an EposException from printReceipt
 * back to print. Each printed text is ended by sendCommand(4), and amounts are right-aligned with
 * spaces built by repeat.
 */
package com.rallalin.ireapassistant.printing;

import printersdk.sprt.PrinterDriver;
import com.epson.eposprint.EposException;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;

public class SalesReceiptPrinter11 {

    private PrinterDriver printer;
    private Sales sales;
    private iReapAssistant app;
    private boolean copy = false;
    /**
     * Cleared at the start of each printReceipt and set when an EposException is caught; print
     * reads it right after printReceipt returns.
     */
    private boolean printFailed = false;

    /**
     * ESC a n alignment commands (0 left, 1 centre, 2 right); only alignLeft is sent here.
     */
    byte[] alignLeft = {0x1b, 0x61, 0};
    byte[] alignCenter = {0x1b, 0x61, 1};
    byte[] alignRight = {0x1b, 0x61, 2};

    private DecimalFormat decimalFormat;

    /**
     * Only stores its arguments; print makes the connection.
     */
    public SalesReceiptPrinter11(PrinterDriver printer, Sales sales, iReapAssistant app) {
        this.decimalFormat = new DecimalFormat("##.##");
        this.printer = printer;
        this.sales = sales;
        this.app = app;
    }

    /**
     * Takes effect only if called before printReceipt or print, which read the flag while writing
     * the banner.
     */
    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    /**
     * Writes the whole receipt but does not connect or disconnect; print() does that. An
     * EposException stops the remaining lines; it is logged and recorded so that print() reports
     * it.
     */
    public void printReceipt() {
        // Clearing first stops a failure from an earlier call being reported for this one.
        printFailed = false;


        try {
            // The sendCommand(4) that ends each text row is also sent once before anything is
            // printed, and left alignment is set before the first row.
            printer.sendCommand(4);
            printer.setParameter(10, 1);
            printer.sendBytes(alignLeft);

            // The search-text row is skipped only when the text equals the empty string.
            if (!"".equals(app.getSearchText())) {
                printer.printText(app.getSearchText());
                printer.sendCommand(4);
            }

            printer.printText(app.getStoreName());
            printer.sendCommand(4);

            // Each store detail goes on its own row in this order (address, city, state, country,
            // phone), and only when it is neither null nor empty.
            if (app.isPrintStoreAddress()) {
                if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
                    printer.printText(app.getStoreAddress());
                    printer.sendCommand(4);
                }
                if (app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
                    printer.printText(app.getStoreCity());
                    printer.sendCommand(4);
                }
                if (app.getStoreState() != null && !"".equals(app.getStoreState())) {
                    printer.printText(app.getStoreState());
                    printer.sendCommand(4);
                }
                if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
                    printer.printText(app.getStoreCountry());
                    printer.sendCommand(4);
                }
                if (app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
                    printer.printText(app.getStorePhone());
                    printer.sendCommand(4);
                }
            }

            printer.printText("================================================");
            printer.sendCommand(4);

            if(app.isPrintStoreTax()) {
                // The tax ID row puts the text from app.getDescription() after the translated
                // label.
                printer.printText(this.app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
                printer.sendCommand(4);
            }

            printer.printText(this.app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));
            printer.sendCommand(4);


            // The number shown is the sale's hold number, under the print-order name label.
            printer.printText(this.app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());
            printer.sendCommand(4);

            // Customer rows need a partner on the sale. The address parts also need
            // isPrintCustomerAddress, and each part is skipped when it is null or empty.
            if (sales.getPartner() != null) {
                printer.printText(this.app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
                printer.sendCommand(4);

                if (app.isPrintCustomerAddress()) {
                    if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
                        printer.printText(sales.getPartner().getAddress());
                        printer.sendCommand(4);
                    }
                    if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {
                        printer.printText(sales.getPartner().getCity());
                        printer.sendCommand(4);
                    }
                    if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {
                        printer.printText(sales.getPartner().getState());
                        printer.sendCommand(4);
                    }
                    if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) {
                        printer.printText(sales.getPartner().getCountry());
                        printer.sendCommand(4);
                    }
                    if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {
                        printer.printText(sales.getPartner().getPostal());
                        printer.sendCommand(4);
                    }
                }
            }

            printer.printText("================================================");
            printer.sendCommand(4);
            // The copy banner sits between two separator rows when setCopy(true) was called.
            if (this.copy) {
                printer.printText("* * * " + this.app.getResources().getString(R.string.text_receipt_copy) + " * * *");
                printer.sendCommand(4);
                printer.printText("================================================");
                printer.sendCommand(4);
            }


            // Receipt width in characters, used both to cut descriptions and to right-align
            // amounts.
            int maxLength = 48;

            for (Sales.Line sl : sales.getLines()) {

                if (app.isPrintItemCode()) {
                    printer.printText(sl.getArticle().getItemCode());
                    printer.sendCommand(4);
                }
                // Wrap
                String desc = sl.getArticle().getDescription();
                String first;
                String rest;
                // Every chunk is ended by sendCommand(4). A 100-character description prints as
                // 48, 48 and 4 characters on three rows, and an empty one prints nothing.
                while (desc.length() > 0) {
                    if (desc.length() > maxLength) {
                        first = desc.substring(0, maxLength);
                        rest = desc.substring(maxLength);
                    } else {
                        first = desc;
                        rest = "";
                    }
                    printer.printText(first);
                    printer.sendCommand(4);
                    desc = rest;
                }

                // If the formats yield "2", "pcs", "10.00" and "20.00", this prefix is 15
                // characters long. That gives spaceCount 33 and 28 padding spaces, so the gross
                // ends at column 48.
                String firstLine = "  " + app.getQuantityFormat().format(sl.getQuantity()) + " " + sl.getArticle().getUom() + " x " + app.getMoneyFormat().format(sl.getPrice());
                int spaceCount = maxLength - firstLine.length();
                String gross = app.getMoneyFormat().format(sl.getGrossAmount());
                // repeat returns "" for a count of zero or less. A row wider than maxLength is
                // therefore printed unpadded rather than cut.
                String spaces = repeat(" ", spaceCount - gross.length());
                firstLine = firstLine + spaces + gross;
                printer.printText(firstLine);
                printer.sendCommand(4);
                // Discount and tax rows compare exactly with zero, whereas the totals below treat
                // anything under 0.0001 as zero.
                if (sl.getDiscount() != 0) {
                    String discLine = this.app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(sl.getDiscount()) + ")";
                    printer.printText(discLine);
                    printer.sendCommand(4);
                }
                if (sl.getTax() != 0) {
                    String taxLine = this.app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(sl.getTax());
                    printer.printText(taxLine);
                    printer.sendCommand(4);
                }
                if (app.isPrintNote() && sl.getNote() != null && !sl.getNote().isEmpty()) {
                    String note = "*) " + sl.getNote();
                    printer.printText(note);
                    printer.sendCommand(4);
                }
            }
            printer.printText("================================================");
            printer.sendCommand(4);

            // The gross, discount, tax and total captions start with two spaces; the
            // discount-total and service-charge captions do not.
            String grossAmountCaption = "  " + this.app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
            int spaceCount = maxLength - grossAmountCaption.length();
            String grossAmount = app.getMoneyFormat().format(sales.getGrossAmount());
            String spaces = repeat(" ", spaceCount - grossAmount.length());
            String grossLine = grossAmountCaption + spaces + grossAmount;
            // Gross is shown only when it differs from net or when there is tax; with neither, the
            // total row alone carries the amount.
            if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax()) < 0.0001)) {
                printer.printText(grossLine);
                printer.sendCommand(4);
            }

            String discAmountCaption = "  " + this.app.getResources().getString(R.string.text_receipt_discount) + ": ";
            spaceCount = maxLength - discAmountCaption.length();
            // This discount is the part of gross minus net that the discount total does not cover.
            // For example, gross 100, net 85 and discount total 10 print "(5)" once formatted.
            String discAmount = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
            spaces = repeat(" ", spaceCount - discAmount.length());
            String discLine = discAmountCaption + spaces + discAmount;
            if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) {
                printer.printText(discLine);
                printer.sendCommand(4);
            }

            String discAmountCaption2 = this.app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
            spaceCount = maxLength - discAmountCaption2.length();
            String discAmount2 = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
            spaces = repeat(" ", spaceCount - discAmount2.length());
            String discLine2 = discAmountCaption2 + spaces + discAmount2;
            // The discount total row appears only when its magnitude is 0.0001 or more.
            if (!(Math.abs(sales.getDiscTotal()) < 0.0001)) {
                printer.printText(discLine2);
                printer.sendCommand(4);
            }

            // The service-charge caption comes from the store settings rather than from string
            // resources.
            String scAmountCaption = this.app.getStore().getServiceChargeText() + ": ";
            spaceCount = maxLength - scAmountCaption.length();
            String scAmount = app.getMoneyFormat().format(sales.getServiceCharge());
            spaces = repeat(" ", spaceCount - scAmount.length());
            String scLine = scAmountCaption + spaces + scAmount;
            if (!(Math.abs(sales.getServiceCharge()) < 0.0001)) {
                printer.printText(scLine);
                printer.sendCommand(4);
            }

            String taxAmountCaption = "  " + this.app.getResources().getString(R.string.text_receipt_tax) + ": ";
            spaceCount = maxLength - taxAmountCaption.length();
            // Service-charge tax is added into the single tax row, e.g. tax 10 plus service-charge
            // tax 0.5 prints 10.5 once formatted.
            String taxAmount = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
            spaces = repeat(" ", spaceCount - taxAmount.length());
            String taxLine = taxAmountCaption + spaces + taxAmount;
            if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)) {
                printer.printText(taxLine);
                printer.sendCommand(4);
            }

            String totAmountCaption = "  " + this.app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
            spaceCount = maxLength - totAmountCaption.length();
            // The total row is always printed, with the app's currency and a space before the
            // amount.
            String totAmount = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
            spaces = repeat(" ", spaceCount - totAmount.length());
            String totAmountLine = totAmountCaption + spaces + totAmount;
            printer.printText(totAmountLine);
            printer.sendCommand(4);

            String totQuantityCaption = this.app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
            spaceCount = 48 - totQuantityCaption.length();
            String totQuantity = app.getQuantityFormat().format(sales.getTotalQuantity());
            spaces = repeat(" ", 1);
            // The quantity follows its caption after a single space and is not right-aligned.
            String totQuantityLine = totQuantityCaption + spaces + totQuantity;
            printer.printText(totQuantityLine);
            printer.sendCommand(4);

            // Six single-space texts end the receipt, the last with no closing sendCommand(4).
            printer.sendCommand(4);
            printer.printText(" ");
            printer.sendCommand(4);
            printer.printText(" ");
            printer.sendCommand(4);
            printer.printText(" ");
            printer.sendCommand(4);
            printer.printText(" ");
            printer.sendCommand(4);
            printer.printText(" ");
            printer.sendCommand(4);
            printer.printText(" ");

        } catch (EposException e) {
            // Any rows before the failure have already gone to the driver. Only the flag tells
            // print that the receipt is incomplete.
            printFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 after printing and disconnecting, or 1 if connect() does not return 0. A print
     * error inside printReceipt also returns 1.
     */
    public int print() {
        if (printer.connect() == 0) {
            printReceipt();
            printer.disconnect();
            // printFailed is read after disconnect, so the connection is closed even when
            // printReceipt caught an error.
            return printFailed ? 1 : 0;
        }
        return 1;
    }

    /**
     * Appends s the given number of times; repeat(" ", 3) gives three spaces, and a count of zero
     * or less gives "".
     */
    public String repeat(String s, int times) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i <= times; i++) {
            buffer.append(s);
        }
        return buffer.toString();
    }
}
