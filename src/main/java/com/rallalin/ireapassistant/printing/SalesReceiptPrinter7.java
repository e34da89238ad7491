/*
 * Prints a completed sale as a 48-column Bluetooth receipt. The receipt has an optional
 * search-text row and the store header with optional address and tax id. Then come the date, hold
 * number, optional customer block and optional copy banner. Each sales line follows with its
 * price, discount, tax and note rows, then a totals block whose rows mostly appear only when their
 * amount is nonzero. setCopy must be called before print() for the banner to appear. Rows that
 * fill 48 characters are sent with write and no line ending; the rest use printLine. After flush,
 * a DelayedPrinterClose built with this instance is started on a new thread.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;

public class SalesReceiptPrinter7 {
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    private Sales sales;
    private BluetoothDevice device;
    private iReapAssistant app;
    /**
     * Package-private, so code in this package can reach the connection, including the
     * DelayedPrinterClose handed this instance.
     */
    BluetoothPrinter printer;
    /**
     * When true, print() adds a copy banner and an extra separator after the customer block.
     * Defaults to false.
     */
    private boolean copy = false;

    public SalesReceiptPrinter7(BluetoothDevice device, Sales sales, iReapAssistant app) {
        this.device = device;
        this.sales = sales;
        this.app = app;
        printer = new BluetoothPrinter();
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void print() {

        if (printer.connect(device)) {
            try {

                printer.initialize();

                // The search text becomes the very first row, and only when it is not the empty
                // string.
                if (!("".equals(app.getSearchText()))) {
                    printer.printLine(app.getSearchText());
                }

                printer.printLine(app.getStoreName());
                // The store name always prints. Each address part prints on its own row only when
                // address printing is enabled and that part is non-null and non-empty.
                if (app.isPrintStoreAddress()) {

                    if (app.getStoreAddress() != null && !("".equals(app.getStoreAddress()))) {
                        printer.printLine(app.getStoreAddress());
                    }

                    if (app.getStoreCity() != null && !("".equals(app.getStoreCity()))) {
                        printer.printLine(app.getStoreCity());
                    }

                    if (app.getStoreState() != null && !("".equals(app.getStoreState()))) {
                        printer.printLine(app.getStoreState());
                    }

                    if (app.getStoreCountry() != null  && !("".equals(app.getStoreCountry()))) {
                        printer.printLine(app.getStoreCountry());
                    }

                    if (app.getStorePhone() != null && !("".equals(app.getStorePhone()))) {
                        printer.printLine(app.getStorePhone());
                    }
                }

                printer.write("================================================".getBytes());

                // The tax id row shows the app's description value after the tax id label.
                if (app.isPrintStoreTax()) {
                    printer.printLine(
                            app.getResources().getString(R.string.text_receipt_tax_id) + ": " +
                                    app.getDescription()
                    );
                }

                printer.printLine(
                        app.getResources().getString(R.string.text_receipt_date) + ": " +
                                app.getDateFormat().format(sales.getDocDate())
                );

                // This row shows the sale's hold number under the text_printorder_name label.
                printer.printLine(
                        app.getResources().getString(R.string.text_printorder_name) + ": " +
                                sales.getHoldNo()
                );

                // The customer name prints whenever a partner is set. Address parts need customer
                // address printing enabled, and null or empty parts are skipped.
                if (sales.getPartner() != null) {
                    printer.printLine(
                            app.getResources().getString(R.string.text_receipt_customer) + ": " +
                                    sales.getPartner().getName()
                    );
                    if (app.isPrintCustomerAddress()) {
                        if (sales.getPartner().getAddress() != null && !(sales.getPartner().getAddress().isEmpty())) {
                            printer.printLine(sales.getPartner().getAddress());
                        }
                        if (sales.getPartner().getCity() != null && !(sales.getPartner().getCity().isEmpty())) {
                            printer.printLine(sales.getPartner().getCity());
                        }
                        if (sales.getPartner().getState() != null && !(sales.getPartner().getState().isEmpty())) {
                            printer.printLine(sales.getPartner().getState());
                        }
                        if (sales.getPartner().getCountry() != null && !(sales.getPartner().getCountry().isEmpty())) {
                            printer.printLine(sales.getPartner().getCountry());
                        }
                        if (sales.getPartner().getPostal() != null && !(sales.getPartner().getPostal().isEmpty())) {
                            printer.printLine(sales.getPartner().getPostal());
                        }
                    }
                }

                printer.write("================================================".getBytes());

                // The banner sits between the header separator and the first item line.
                if (this.copy) {
                    printer.printLine("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");
                    printer.write("================================================".getBytes());
                }

                for (Sales.Line line : sales.getLines()) {
                    if (app.isPrintItemCode()) {
                        printer.printLine(line.getArticle().getItemCode());
                    }
                    String description = line.getArticle().getDescription();

                    // Same 48-column wrapping as the hold receipt. A 60-character description goes
                    // out as 48 raw characters, then 12 through printLine.
                    while (description.length() > 0) {
                        if (description.length() > 48) {
                            String split = description.substring(0,48);
                            description = description.substring(48);
                            printer.write(split.getBytes());
                        } else {
                            // a full-width line is written raw so no extra line break is added
                            if (description.length() == 48) {
                                printer.write(description.getBytes());
                            } else {
                                printer.printLine(description);
                            }
                            description = "";
                        }
                    }

                    // The price row is an indent, the quantity, the unit, " x " and the unit
                    // price, with the line's gross amount right-aligned.
                    String headText = "  " + app.getQuantityFormat().format(line.getQuantity()) + " " +
                            line.getArticle().getUom() + " x " + app.getMoneyFormat().format(line.getPrice());

                    // Padding is 48 minus both lengths. A 15-character head and a 6-character
                    // total get 27 spaces, totalling exactly 48. When they don't fit, pad receives
                    // zero or less and adds nothing.
                    int pad = 48 - headText.length();
                    String total = app.getMoneyFormat().format(line.getGrossAmount());
                    headText = headText + pad(" ",pad-total.length()) + total;

                    // Sent with write because a fitting price row is exactly 48 characters.
                    printer.write(headText.getBytes());

                    // A discount row appears for any nonzero discount, compared exactly.
                    if (line.getDiscount() != 0) {
                        String str = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(line.getDiscount()) + ")";
                        printer.printLine(str);
                    }

                    // Tax within 0.0001 of zero counts as none and prints nothing; any larger
                    // value adds a tax row.
                    if (Math.abs(line.getTax()) < 0.0001) {

                    } else {
                        String str = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(line.getTax());
                        printer.printLine(str);
                    }

                    if (app.isPrintNote() && line.getNote() != null && !line.getNote().isEmpty()) {
                        String str = "*) " + line.getNote();
                        printer.printLine(str);
                    }
                }
                printer.write("================================================".getBytes());

                // Each totals row pads its label and amount to exactly 48 characters when they
                // fit, the same way as the price row, and is sent with write.
                String text = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                int pad = 48 - text.length();
                String amount = app.getMoneyFormat().format(sales.getGrossAmount());
                String str = text + pad(" ", pad-amount.length()) + amount;

                // Gross is skipped only when gross equals net within 0.0001 and sale tax is also
                // within 0.0001 of zero. Either a difference or any tax shows it.
                if (!((Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) && (Math.abs(sales.getTax()) < 0.0001))) {
                    printer.write(str.getBytes());
                }

                // This discount row shows what gross minus net leaves after the total discount.
                // With gross 100, net 90 and discount total 4 it prints (6); a remainder within
                // 0.0001 of zero is skipped.
                text = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                pad = 48 - text.length();
                amount = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                str = text + pad(" ", pad-amount.length()) + amount;

                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) {
                    printer.write(str.getBytes());
                }

                // The total discount prints in parentheses when it is more than 0.0001 away from
                // zero.
                text = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                pad = 48 - text.length();
                amount = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                str = text + pad(" ", pad-amount.length()) +  amount;

                if (!(Math.abs(sales.getDiscTotal()) < 0.0001)) {
                    printer.write(str.getBytes());
                }

                // The label comes from the store's service charge text, and the row shows only for
                // a nonzero charge.
                text = app.getStore().getServiceChargeText() + ": ";
                pad = 48 - text.length();
                amount = app.getMoneyFormat().format(sales.getServiceCharge());
                str = text + pad(" ", pad-amount.length()) + amount;

                if (!(Math.abs(sales.getServiceCharge()) < 0.0001)) {
                    printer.write(str.getBytes());
                }

                // The tax row adds line tax and service charge tax, and is hidden when their sum
                // is within 0.0001 of zero.
                text = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                pad = 48 - text.length();
                amount = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
                str = text + pad(" ", pad-amount.length()) + amount;

                if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001))
                    printer.write(str.getBytes());

                // The total amount always prints, prefixed by the app currency and a space. The
                // prefix counts toward the padding.
                text = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                pad = 48 - text.length();
                amount = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                str = text + pad(" ", pad-amount.length()) + amount;

                printer.write(str.getBytes());

                // The total quantity always prints. It is joined by a single space and sent with
                // printLine, not right-aligned.
                text = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                pad = 48 - text.length();
                amount = app.getQuantityFormat().format(sales.getTotalQuantity());
                str = text + pad(" ", 1) + amount;

                printer.printLine(str);

                // Five full 48-character rows of spaces end the receipt before flush.
                printer.write(pad(" ",48).getBytes());
                printer.write(pad(" ",48).getBytes());
                printer.write(pad(" ",48).getBytes());
                printer.write(pad(" ",48).getBytes());
                printer.write(pad(" ",48).getBytes());
                printer.flush();
            } catch (Exception ex) {
                Log.e(SalesReceiptPrinter7.class.getName(), String.valueOf(ex.getMessage()));
            }
            // print() returns right after starting this thread, without waiting for it.
            new Thread(new DelayedPrinterClose(this)).start();
        } else {
            Log.e(SalesReceiptPrinter7.class.getName(), "cannot connect to printer");
        }
    }

    
    /**
     * Repeats head toPad times. A count of zero or less, as from a row too long to pad, gives an
     * empty string.
     */
    public String pad(String head, int toPad) {
        StringBuffer buf = new StringBuffer();

    	for (int i=1; i<=toPad; i++) {
            buf.append(head);
        }

        return buf.toString();
    }
}
