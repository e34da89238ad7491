/*
 * Prints a sales receipt over Bluetooth as 32-column text. The receipt has the store header, the
 * date, hold number and customer, an optional copy banner, each sale line, and then a totals
 * block. The caller builds the object with a device, the sale and the app object, may call
 * setCopy, and then calls printReceipt. printReceipt opens the device, writes every row through
 * the BluetoothPrinter, flushes, and hands the printer object to a DelayedPrinterCloser on its own
 * thread. Store details, number and date formats, currency and the print options are all read from
 * the app object while printing. repeat supplies the space padding that right-aligns each amount.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import printersdk.bluetooth.BluetoothPrinter;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;

public class BluetoothSalesPrinter {

    private BluetoothDevice device;
    private Sales sales;
    private iReapAssistant app;
    /**
     * When true, printReceipt adds a starred copy banner, closed by a separator, right after the
     * customer block; it defaults to false.
     */
    private boolean copy = false;

    private DecimalFormat decimalFormat;

    /**
     * One driver per instance, created in the constructor; printReceipt opens it with the stored
     * device.
     */
    BluetoothPrinter printer;

    /**
     * Only stores its arguments and creates the driver; no connection is attempted until
     * printReceipt.
     */
    public BluetoothSalesPrinter(BluetoothDevice device, Sales sales, iReapAssistant app) {
        this.decimalFormat = new DecimalFormat("##.##");
        this.device = device;
        this.sales = sales;
        this.app = app;
        printer = new BluetoothPrinter();
    }

    /**
     * Takes effect only if called before printReceipt, which reads the flag while writing the
     * banner.
     */
    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    /**
     * When open(device) returns false, only an error is logged and nothing is written. Otherwise
     * any exception stops the remaining rows at that point and is logged, and the closer thread is
     * still started.
     */
    public void printReceipt() {


        if(printer.open(device)) {
            try {
                printer.reset();

                // The search-text row is skipped only when the text equals the empty string.
                if (!"".equals(app.getSearchText())) {
                    printer.printLine(app.getSearchText());
                }

                printer.printLine(app.getStoreName());

                // Each store detail goes on its own row in this order (address, city, state,
                // country, phone), and only when it is neither null nor empty.
                if (app.isPrintStoreAddress()) {
                    if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
                        printer.printLine(app.getStoreAddress());
                    }
                    if (app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
                        printer.printLine(app.getStoreCity());
                    }
                    if (app.getStoreState() != null && !"".equals(app.getStoreState())) {
                        printer.printLine(app.getStoreState());
                    }
                    if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
                        printer.printLine(app.getStoreCountry());
                    }
                    if (app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
                        printer.printLine(app.getStorePhone());
                    }
                }

                // Separator rows go through writeBytes with no printLine call, as do the padded
                // amount rows further down.
                printer.writeBytes("================================".getBytes());

                if (app.isPrintStoreTax()) {
                    // The tax ID row puts the text from app.getDescription() after the translated
                    // label.
                    printer.printLine(this.app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
                }

                printer.printLine(this.app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));

                // The number shown is the sale's hold number, under the print-order name label.
                printer.printLine(this.app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());

                // Customer rows need a partner on the sale. The address parts also need
                // isPrintCustomerAddress, and each part is skipped when it is null or empty.
                if (sales.getPartner() != null) {
                    printer.printLine(this.app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());

                    if (app.isPrintCustomerAddress()) {
                        if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
                            printer.printLine(sales.getPartner().getAddress());
                        }
                        if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {
                            printer.printLine(sales.getPartner().getCity());
                        }
                        if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {
                            printer.printLine(sales.getPartner().getState());
                        }
                        if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) {
                            printer.printLine(sales.getPartner().getCountry());
                        }
                        if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {
                            printer.printLine(sales.getPartner().getPostal());
                        }
                    }
                }

                printer.writeBytes("================================".getBytes());
                if (this.copy) {
                    printer.printLine("* * * " + this.app.getResources().getString(R.string.text_receipt_copy) + " * * *");
                    printer.writeBytes("================================".getBytes());
                }


                // Receipt width in characters, used both to cut descriptions and to right-align
                // amounts.
                int maxLength = 32;

                for (Sales.Line sl : sales.getLines()) {

                    if (app.isPrintItemCode()) {
                        printer.printLine(sl.getArticle().getItemCode());
                    }
                    // Wrap
                    String desc = sl.getArticle().getDescription();
                    String first;
                    String rest;
                    // Chunks of exactly maxLength characters go out with writeBytes, and a shorter
                    // final chunk goes out with printLine. For example, a 70-character description
                    // is sent as 32 and 32 characters by writeBytes, then 6 by printLine. A
                    // description of exactly 32 goes out as one writeBytes, and an empty one
                    // prints nothing.
                    while (desc.length() > 0) {
                        if (desc.length() > maxLength) {
                            first = desc.substring(0, maxLength);
                            rest = desc.substring(maxLength);
                            printer.writeBytes(first.getBytes());
                            desc = rest;
                        } else {
                            if (desc.length() == maxLength) {
                                printer.writeBytes(desc.getBytes());
                            } else {
                                printer.printLine(desc);
                            }
                            desc = "";
                        }

                    }

                    // If the formats yield "2", "pcs", "10.00" and "20.00", this prefix is "  2
                    // pcs x 10.00" (15 characters). That gives spaceCount 17 and 12 padding
                    // spaces, so the gross lands at column 32.
                    String firstLine = "  " + app.getQuantityFormat().format(sl.getQuantity()) + " " + sl.getArticle().getUom() + " x " + app.getMoneyFormat().format(sl.getPrice());
                    int spaceCount = maxLength - firstLine.length();
                    String gross = app.getMoneyFormat().format(sl.getGrossAmount());
                    // repeat returns an empty string for a count of zero or less. A row wider than
                    // maxLength is therefore written unpadded rather than cut.
                    String spaces = repeat(" ", spaceCount - gross.length());
                    firstLine = firstLine + spaces + gross;
                    printer.writeBytes(firstLine.getBytes());

                    // Discount and tax rows compare exactly with zero, whereas the totals below
                    // treat anything under 0.0001 as zero.
                    if (sl.getDiscount() != 0) {
                        String discLine = this.app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(sl.getDiscount()) + ")";
                        printer.printLine(discLine);
                    }

                    if (sl.getTax() != 0) {
                        String taxLine = this.app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(sl.getTax());
                        printer.printLine(taxLine);
                    }

                    // A note is printed only when notes are enabled and the line's note is neither
                    // null nor empty.
                    if (app.isPrintNote() && sl.getNote() != null && !sl.getNote().isEmpty()) {
                        String note = "*) " + sl.getNote();
                        printer.printLine(note);
                    }
                }

                printer.writeBytes("================================".getBytes());

                String grossAmountCaption = this.app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                int spaceCount = maxLength - grossAmountCaption.length();
                String grossAmount = app.getMoneyFormat().format(sales.getGrossAmount());
                String spaces = repeat(" ", spaceCount - grossAmount.length());
                String grossLine = grossAmountCaption + spaces + grossAmount;
                // Gross is shown only when it differs from net or when there is tax; with neither,
                // the total row alone carries the amount.
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax()) < 0.0001)) {
                    printer.writeBytes(grossLine.getBytes());
                }

                String discAmountCaption = this.app.getResources().getString(R.string.text_receipt_discount) + ": ";
                spaceCount = maxLength - discAmountCaption.length();
                // This discount is the part of gross minus net that the discount total does not
                // cover. For example, gross 100, net 85 and discount total 10 print "(5)" once
                // formatted.
                String discAmount = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                spaces = repeat(" ", spaceCount - discAmount.length());
                String discLine = discAmountCaption + spaces + discAmount;
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) {
                    printer.writeBytes(discLine.getBytes());
                }

                String discAmountCaption2 = this.app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                spaceCount = maxLength - discAmountCaption2.length();
                String discAmount2 = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                spaces = repeat(" ", spaceCount - discAmount2.length());
                String discLine2 = discAmountCaption2 + spaces + discAmount2;
                // The discount total row appears only when its magnitude is 0.0001 or more.
                if (!(Math.abs(sales.getDiscTotal()) < 0.0001)) {
                    printer.writeBytes(discLine2.getBytes());
                }

                // The service-charge caption comes from the store settings rather than from string
                // resources.
                String scAmountCaption = this.app.getStore().getServiceChargeText() + ": ";
                spaceCount = maxLength - scAmountCaption.length();
                String scAmount = app.getMoneyFormat().format(sales.getServiceCharge());
                spaces = repeat(" ", spaceCount - scAmount.length());
                String scLine = scAmountCaption + spaces + scAmount;
                if (!(Math.abs(sales.getServiceCharge()) < 0.0001)) {
                    printer.writeBytes(scLine.getBytes());
                }

                String taxAmountCaption = this.app.getResources().getString(R.string.text_receipt_tax) + ": ";
                spaceCount = maxLength - taxAmountCaption.length();
                // Service-charge tax is added into the single tax row, e.g. tax 10 plus
                // service-charge tax 0.5 prints 10.5 once formatted.
                String taxAmount = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
                spaces = repeat(" ", spaceCount - taxAmount.length());
                String taxLine = taxAmountCaption + spaces + taxAmount;
                if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)) {
                    printer.writeBytes(taxLine.getBytes());
                }

                // The total row is always printed and puts the app's currency, then a space,
                // before the amount.
                String totAmountCaption = this.app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                spaceCount = maxLength - totAmountCaption.length();
                String totAmount = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                spaces = repeat(" ", spaceCount - totAmount.length());
                String totAmountLine = totAmountCaption + spaces + totAmount;
                printer.writeBytes(totAmountLine.getBytes());

                String totQuantityCaption = this.app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                spaceCount = 48 - totQuantityCaption.length();
                String totQuantity = app.getQuantityFormat().format(sales.getTotalQuantity());
                spaces = repeat(" ", 1);
                // The quantity follows its caption after a single space and is not right-aligned.
                String totQuantityLine = totQuantityCaption + spaces + totQuantity;
                printer.printLine(totQuantityLine);

                // Five rows of 32 spaces are written after the totals.
                printer.writeBytes(repeat(" ", 32).getBytes());
                printer.writeBytes(repeat(" ", 32).getBytes());
                printer.writeBytes(repeat(" ", 32).getBytes());
                printer.writeBytes(repeat(" ", 32).getBytes());
                printer.writeBytes(repeat(" ", 32).getBytes());

                // flush is the last step in the try, so it is skipped when any earlier write
                // throws.
                printer.flush();

            }catch (Exception e){
                Log.e(BluetoothSalesPrinter.class.getName(), String.valueOf(e.getMessage()));
            }

            // The closer runs on a new thread started whether or not the try block failed, so
            // printReceipt returns without waiting for it.
            Runnable closeThread = new DelayedPrinterCloser(BluetoothSalesPrinter.this);
            new Thread(closeThread).start();
        } else {
            Log.e(BluetoothSalesPrinter.class.getName(), "cannot connect to printer");
        }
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
