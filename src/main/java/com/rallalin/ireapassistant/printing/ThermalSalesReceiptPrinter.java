/*
 * Prints a completed sale as 32-column text through TextPrinter. Unlike the other printers here,
 * the constructor opens and initializes the connection and records the outcome in connected.
 * print() checks that flag and sends each row as one print call followed by a separate "\n". The
 * receipt mirrors the 48-column sales receipt with widths of 32, except that it shows the document
 * number rather than the hold number. sendCommand(13, …) calls come before the store name and
 * around the copy banner. print() disconnects synchronously at its end.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.text.TextPrinter;

import java.text.DecimalFormat;
import java.util.Date;

public class ThermalSalesReceiptPrinter {
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    private Sales sales;
    private iReapAssistant app;
    /**
     * Public and replaced on every connect call. print() sets it to null after disconnecting, so
     * connect must run again before another print.
     */
    public TextPrinter printer;
    /**
     * When true, print() adds the copy banner after the customer block. Defaults to false.
     */
    private boolean copy = false;
    /**
     * Holds the outcome of the last connect call. When it is false, print() only logs an error.
     */
    private boolean connected;
    /**
     * The constructor connects immediately, so connected is already set when print() is first
     * called.
     */
    public ThermalSalesReceiptPrinter(BluetoothDevice device, Sales sales, iReapAssistant app) {
        this.sales = sales;
        this.app = app;
        connect(device);

    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }


    /**
     * Creates a TextPrinter for the device with null as the second argument and connects it. The
     * debug logs timestamp the start and end of the connect call.
     */
    public void connect(BluetoothDevice device){
        printer = TextPrinter.create(device, null);

        Log.d("STEMLOG", "Mulai Connect" + new Date().toString());
        // Stores the connect outcome that print() checks.
        connected = printer.connect();
        Log.d("STEMLOG", "Sudah Connect" + new Date().toString());
        // initialize runs whatever connect returned.
        printer.initialize();



    }
    public void print() {

        // Connection problems from construction or connect surface here, as an error log and no
        // output.
        if (this.connected){

            try {

                Log.d("STEMLOG", "Dalam Print" + new Date().toString());

                app.isPrintLogo();

                // The getKeyMasterIp value gets its own first row only when it is not the empty
                // string.
                if (!("".equals(app.getKeyMasterIp()))) {
                    printer.print(app.getKeyMasterIp());
                    printer.print("\n");
                }

                // Sent before the store name. The copy banner below switches the same command to 1
                // and back to 0.
                printer.sendCommand(13, 0);

                // Each row is printed text followed by a separate newline call.
                printer.print(app.getStoreName());
                printer.print("\n");
                // Each address part prints only when address printing is enabled and that part is
                // non-null and non-empty.
                if (app.isPrintStoreAddress()) {

                    if (app.getStoreAddress() != null && !("".equals(app.getStoreAddress()))) {
                        printer.print(app.getStoreAddress());
                        printer.print("\n");
                    }

                    if (app.getStoreCity() != null && !("".equals(app.getStoreCity()))) {
                        printer.print(app.getStoreCity());
                        printer.print("\n");
                    }

                    if (app.getStoreState() != null && !("".equals(app.getStoreState()))) {
                        printer.print(app.getStoreState());
                        printer.print("\n");
                    }

                    if (app.getStoreCountry() != null  && !("".equals(app.getStoreCountry()))) {
                        printer.print(app.getStoreCountry());
                        printer.print("\n");
                    }

                    if (app.getStorePhone() != null && !("".equals(app.getStorePhone()))) {
                        printer.print(app.getStorePhone());
                        printer.print("\n");
                    }
                }

                // The separator is 32 equals signs, the width all padding in this class uses.
                printer.print("================================");

                printer.print("\n");

                // The tax id row uses the app's description value.
                if (app.isPrintStoreTax()) {
                    printer.print(
                            app.getResources().getString(R.string.text_receipt_tax_id) + ": " +
                                    app.getDescription()
                    );

                    printer.print("\n");
                }

                printer.print(
                        app.getResources().getString(R.string.text_receipt_date) + ": " +
                                app.getDateFormat().format(sales.getDocDate())
                );
                printer.print("\n");

                // This row shows the sale's document number under the sales number label.
                printer.print(
                        app.getResources().getString(R.string.text_receipt_salesno) + ": " +
                                sales.getDocNum()
                );

                printer.print("\n");

                // The customer name prints whenever a partner is set. Address parts need customer
                // address printing enabled and skip null or empty values.
                if (sales.getPartner() != null) {
                    printer.print(
                            app.getResources().getString(R.string.text_receipt_customer) + ": " +
                                    sales.getPartner().getName()
                    );
                    printer.print("\n");
                    if (app.isPrintCustomerAddress()) {
                        if (sales.getPartner().getAddress() != null && !(sales.getPartner().getAddress().isEmpty())) {
                            printer.print(sales.getPartner().getAddress());
                            printer.print("\n");
                        }
                        if (sales.getPartner().getCity() != null && !(sales.getPartner().getCity().isEmpty())) {
                            printer.print(sales.getPartner().getCity());
                            printer.print("\n");
                        }
                        if (sales.getPartner().getState() != null && !(sales.getPartner().getState().isEmpty())) {
                            printer.print(sales.getPartner().getState());
                            printer.print("\n");
                        }
                        if (sales.getPartner().getCountry() != null && !(sales.getPartner().getCountry().isEmpty())) {
                            printer.print(sales.getPartner().getCountry());
                            printer.print("\n");
                        }
                        if (sales.getPartner().getPostal() != null && !(sales.getPartner().getPostal().isEmpty())) {
                            printer.print(sales.getPartner().getPostal());
                            printer.print("\n");
                        }
                    }
                }

                printer.print("================================");
                printer.print("\n");

                // The banner text goes out between sendCommand(13, 1) and sendCommand(13, 0),
                // followed by its own separator.
                if (this.copy) {
                    printer.sendCommand(13, 1);
                    printer.print("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");
                    printer.print("\n");
                    printer.sendCommand(13, 0);
                    printer.print("================================");
                    printer.print("\n");
                }

                for (Sales.Line line : sales.getLines()) {

                    if (app.isPrintItemCode()) {
                        printer.print(line.getArticle().getItemCode());
                        printer.print("\n");
                    }
                    String description = line.getArticle().getDescription();

                    // Wraps every 32 characters, and each chunk ends with a newline: 70 characters
                    // print as 32, 32 and 6. An empty description prints no row.
                    while (description.length() > 0) {
                        if (description.length() > 32) {
                            String split = description.substring(0,32);
                            description = description.substring(32);
                            printer.print(split);
                            printer.print("\n");
                        } else {

                            printer.print(description);
                            printer.print("\n");
                            description = "";
                        }
                    }

                    // The price row is an indent, the quantity, the unit, " x " and the unit
                    // price, with the gross amount right-aligned.
                    String headText = "  " + app.getQuantityFormat().format(line.getQuantity()) + " " +
                            line.getArticle().getUom() + " x " + app.getMoneyFormat().format(line.getPrice());

                    // A 15-character head and a 6-character total get 32−15−6 = 11 spaces,
                    // totalling 32. When they don't fit, no spaces are added.
                    int pad = 32 - headText.length();
                    String total = app.getMoneyFormat().format(line.getGrossAmount());
                    headText = headText + pad(" ",pad-total.length()) + total;

                    printer.print(headText);
                    printer.print("\n");

                    // Any nonzero discount, compared exactly, adds a discount row.
                    if (line.getDiscount() != 0) {
                        String str = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(line.getDiscount()) + ")";
                        printer.print(str);
                        printer.print("\n");
                    }

                    // Line tax is compared with zero exactly here, so any nonzero value adds a tax
                    // row.
                    if (line.getTax() != 0) {

                        String str = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(line.getTax());
                        printer.print(str);
                        printer.print("\n");
                    }

                    if (app.isPrintNote() && line.getNote() != null && !line.getNote().isEmpty()) {
                        String str = "*) " + line.getNote();
                        printer.print(str);
                        printer.print("\n");
                    }
                }
                printer.print("================================");
                printer.print("\n");

                // Totals rows pad label and amount to 32 characters when they fit.
                String text = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                int pad = 32 - text.length();
                String amount = app.getMoneyFormat().format(sales.getGrossAmount());
                String str = text + pad(" ", pad-amount.length()) + amount;

                // Gross is hidden only when gross equals net within 0.0001 and sale tax is within
                // 0.0001 of zero.
                if (!((Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) && (Math.abs(sales.getTax()) < 0.0001))) {
                    printer.print(str);
                    printer.print("\n");
                }

                // Shows gross minus net minus the total discount. Gross 100, net 90 and discount
                // total 4 print (6), and a remainder within 0.0001 of zero is skipped.
                text = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                pad = 32 - text.length();
                amount = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                str = text + pad(" ", pad-amount.length()) + amount;

                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) {
                    printer.print(str);
                    printer.print("\n");
                }

                // The total discount prints in parentheses when it is more than 0.0001 away from
                // zero.
                text = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                pad = 32 - text.length();
                amount = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                str = text + pad(" ", pad-amount.length()) +  amount;

                if (!(Math.abs(sales.getDiscTotal()) < 0.0001)) {
                    printer.print(str);
                    printer.print("\n");
                }

                // The label comes from the store's service charge text, and the row shows only for
                // a nonzero charge.
                text = app.getStore().getServiceChargeText() + ": ";
                pad = 32 - text.length();
                amount = app.getMoneyFormat().format(sales.getServiceCharge());
                str = text + pad(" ", pad-amount.length()) + amount;

                if (!(Math.abs(sales.getServiceCharge()) < 0.0001)) {
                    printer.print(str);
                    printer.print("\n");
                }

                // Combines line tax and service charge tax, and hides the row when their sum is
                // within 0.0001 of zero.
                text = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                pad = 32 - text.length();
                amount = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
                str = text + pad(" ", pad-amount.length()) + amount;

                if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)) {
                    printer.print(str);
                    printer.print("\n");
                }

                // The total always prints, with the currency and a space before the amount. Both
                // count toward the padding.
                text = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                pad = 32 - text.length();
                amount = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                str = text + pad(" ", pad-amount.length()) + amount;

                printer.print(str);
                printer.print("\n");

                // The total quantity always prints, joined by one space rather than right-aligned.
                text = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                pad = 32 - text.length();
                amount = app.getQuantityFormat().format(sales.getTotalQuantity());
                str = text + pad(" ", 1) + amount;

                printer.print(str);
                printer.print("\n");

                // Five extra newlines end the receipt.
                printer.print("\n");
                printer.print("\n");
                printer.print("\n");
                printer.print("\n");
                printer.print("\n");

            } catch (Exception ex) {
                // Exceptions are only logged, with a null message shown as "null". The disconnect
                // below still runs.
                Log.e(ThermalSalesReceiptPrinter.class.getName(), String.valueOf(ex.getMessage()));
            }

            // Disconnects on the calling thread, so print() returns after the connection is
            // released. The null field means connect is needed before printing again.
            printer.disconnect();
            printer = null;

        } else {
            Log.e(ThermalSalesReceiptPrinter.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Repeats head toPad times. A count of zero or less yields an empty string.
     */
    public String pad(String head, int toPad) {
        StringBuffer buf = new StringBuffer();

        for (int i=1; i<=toPad; i++) {
            buf.append(head);
        }

        return buf.toString();
    }
}
