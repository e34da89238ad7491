/*
 * Formats one Sales record as a 31-column text receipt and sends it to a Bluetooth printer through
 * the BluetoothPrinter object created in the constructor. print() connects to the stored device
 * and writes the header and store block, the document and customer block, an optional copy banner,
 * each sales line, and then the totals. App settings decide which optional rows appear.
 * Label-and-amount rows are right-aligned by padding them with repeat() to 31 characters. After
 * writing, even if writing failed, print() hands itself to a BluetoothPrinterCloseTask thread,
 * which waits five seconds and then closes the printer and clears the printer field, so print()
 * returns before the printer is closed.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;

import printersdk.bluetooth.BluetoothPrinter;

/**
 * Each instance is bound to one device and one Sales. The close task started by print() later sets
 * printer to null, so use a new instance for each receipt rather than calling print() twice.
 */
public class BluetoothReceiptPrinter {
    private iReapAssistant app;
    private Sales sales;
    /**
     * When true, print() adds a "* * * copy * * *" banner and an extra separator between the
     * customer block and the sales lines. Set it with setCopy before print().
     */
    private boolean copy=false;
    /**
     * Package-private so BluetoothPrinterCloseTask can close this printer and set the field to
     * null five seconds after print() has queued its output.
     */
    BluetoothPrinter printer;
    private BluetoothDevice device;
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public BluetoothReceiptPrinter(BluetoothDevice device, Sales sales, iReapAssistant app)
    {
        super();
        this.device = device;
        this.sales = sales;
        this.app = app;
        this.printer = new BluetoothPrinter();
    }

    public void setCopy(boolean copy)  {
        this.copy = copy;
    }

    public void print() {
        // If connect returns false, nothing is written and no close task is started; only an error
        // is logged.
        if (printer.connect(device)) {
            try  {
                printer.initialize();
                printer.printLine("");
                app.isPrintLogo();

                // A non-empty search text becomes the first text row, above the store name.
                if (!"".equals(app.getSearchText()))  {
                    printer.printLine(app.getSearchText());

                }

                printer.printLine(app.getStoreName());
                // Each address part gets its own row only when the store-address setting is on and
                // that part is neither null nor empty, so blank parts leave no empty rows.
                if (app.isPrintStoreAddress())  {
                    if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress()))  {
                        printer.printLine(app.getStoreAddress());
                    }
                    if (app.getStoreCity() != null && !"".equals(app.getStoreCity()))  {
                        printer.printLine(app.getStoreCity());
                    }
                    if (app.getStoreState() != null && !"".equals(app.getStoreState()))  {
                        printer.printLine(app.getStoreState());
                    }
                    if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry()))  {
                        printer.printLine(app.getStoreCountry());
                    }
                    if (app.getStorePhone() != null && !"".equals(app.getStorePhone()))  {
                        printer.printLine(app.getStorePhone());
                    }
                }
                // The separator is 31 characters, the same width that every padded row below is
                // sized to. Like those rows, it is sent with write rather than printLine.
                printer.write("===============================".getBytes());
                if (app.isPrintStoreTax())  {
                    printer.printLine(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
                }
                // Unlike EposReceiptPrinter, which prints the document number, this receipt prints
                // the hold number under the print-order label.
                printer.printLine(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));
                printer.printLine(app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());
                // The customer block appears only when the sale has a partner. Each address part
                // also needs the customer-address setting and a non-empty value.
                if (sales.getPartner() != null) {
                    printer.printLine(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
                    if (app.isPrintCustomerAddress())  {
                        if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
                            printer.printLine(sales.getPartner().getAddress());
                        }
                        if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty())  {
                            printer.printLine(sales.getPartner().getCity());
                        }
                        if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty())  {
                            printer.printLine(sales.getPartner().getState());
                        }
                        if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty())  {
                            printer.printLine(sales.getPartner().getCountry());
                        }
                        if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty())  {
                            printer.printLine(sales.getPartner().getPostal());
                        }
                    }
                }
                printer.write("===============================".getBytes());
                if (copy)  {
                    printer.printLine("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");
                    printer.write("===============================".getBytes());
                }

                // print sales line
                for (Sales.Line line : sales.getLines()) {
                    String description;
                    if (app.isPrintItemCode())  {
                        printer.printLine(line.getArticle().getItemCode());
                    }
                    description=line.getArticle().getDescription();
                    // Consumes the description in 31-character chunks. Full chunks go out with
                    // write, and a shorter tail goes out with printLine. Example: 70 characters
                    // gives write(31), write(31), printLine(8). A 62-character description gives
                    // write(31) and then a tail of exactly 31, which is also sent with write.
                    while (description.length() > 0)  {
                        String desc_block="";
                        if (description.length() > 31)  {
                            desc_block=description.substring(0, 31);
                            description=description.substring(31);
                            printer.write(desc_block.getBytes());
                        }
                        else  {
                            desc_block=description;
                            if (desc_block.length() == 31) {
                                printer.write(description.getBytes());
                            } else
                                printer.printLine(desc_block);
                            description="";
                        }
                    }
                    // Builds a row such as "  2 pcs x 5.00" (14 characters). gross_spaces is then
                    // 31 - 14 = 17, and a gross of "10.00" gets 17 - 5 = 12 spaces, so the row is
                    // exactly 31 characters.
                    String qty_x_price = "  " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom() + " x " + app.getMoneyFormat().format(line.getPrice());
                    int gross_spaces = (31 - qty_x_price.length());
                    String gross_amount = app.getMoneyFormat().format(line.getGrossAmount());
                    // If the text and amount together exceed 31 characters, the count is negative.
                    // repeat then returns "", and the row is simply longer than 31.
                    qty_x_price += repeat(" ", gross_spaces - gross_amount.length()) + gross_amount;
                    printer.write(qty_x_price.getBytes());

                    if (line.getDiscount() != 0.0) {
                        String disc_rate = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(line.getDiscount()) + ")";
                        printer.printLine(disc_rate);
                    }
                    if (line.getTax() != 0.0) {
                        String tax_amount = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(line.getTax());
                        printer.printLine(tax_amount);
                    }
                    if (app.isPrintNote())  {
                        if (line.getNote() != null && !line.getNote().isEmpty()) {
                            String note = "*) " + line.getNote();
                            printer.printLine(note);
                        }
                    }
                }

                String amount_throughput;
                String amount_value;
                int amount_spaces;

                printer.write("===============================".getBytes());

                // gross
                amount_throughput = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                amount_spaces = (31 - amount_throughput.length());
                amount_value = app.getMoneyFormat().format(sales.getGrossAmount());
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                // Gross is shown only when it differs from net by at least 0.0001 or the tax is
                // non-zero. A sale with no discount and no tax therefore skips straight to the
                // total.
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax()) < 0.0001))  {
                    printer.write(amount_throughput.getBytes());
                }

                // discount
                amount_throughput = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                amount_spaces = (31 - amount_throughput.length());
                // This line discount is what remains of gross minus net after the document
                // discount. Example: gross 100, net 85, discTotal 10 gives 5, printed in
                // parentheses. It is skipped when the remainder is under 0.0001.
                amount_value = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001))  {
                    printer.write(amount_throughput.getBytes());
                }

                // discount total
                amount_throughput = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                amount_spaces = (31 - amount_throughput.length());
                amount_value = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                // The document-level discount row appears only when discTotal is non-zero.
                if (!(Math.abs(sales.getDiscTotal()) < 0.0001))  {
                    printer.write(amount_throughput.getBytes());
                }

                // service charge
                amount_throughput = app.getStore().getServiceChargeText() + ": ";
                amount_spaces = (31 - amount_throughput.length());
                amount_value = app.getMoneyFormat().format(sales.getServiceCharge());
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                // Unlike the other amount rows, the service charge row goes out with printLine, so
                // it gets a line ending even though it is padded to 31 characters.
                if (!(Math.abs(sales.getServiceCharge()) < 0.0001))  {
                    printer.printLine(amount_throughput);
                }

                // total tax
                amount_throughput = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                amount_spaces = (31 - amount_throughput.length());
                amount_value = app.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                // The tax row adds the service charge tax to the sales tax, and it is hidden when
                // that sum is effectively zero.
                if (!(Math.abs(sales.getTax()+sales.getServiceChargeTax()) < 0.0001))  {
                    printer.write(amount_throughput.getBytes());
                }

                // total amount
                amount_throughput = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                amount_spaces = (31 - amount_throughput.length());
                amount_value = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                // The total row is always printed, prefixed with the currency and a space, and
                // right-aligned to 31 characters.
                printer.write(amount_throughput.getBytes());

                amount_throughput = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                amount_spaces = amount_throughput.length();
                // Total quantity follows its label after a single space, with no right alignment.
                amount_throughput += repeat(" ", 1) + app.getQuantityFormat().format(sales.getTotalQuantity());
                printer.printLine(amount_throughput);
                printer.write(repeat(" ", 31).getBytes());

                printer.printLine("");
                printer.flush();
            }
            catch (Exception ie)  {
                // String.valueOf keeps a null exception message from failing the log call.
                // Execution then continues to start the close task, so the printer still gets
                // closed.
                Log.e(BluetoothReceiptPrinter.class.getName(),String.valueOf(ie.getMessage()));
            }

            // The close task runs on its own thread and sleeps five seconds before closing, so
            // print() returns immediately while queued output can still drain.
            Thread thread = new Thread(new BluetoothPrinterCloseTask(this));
            thread.start();
        } else {
            Log.e(BluetoothReceiptPrinter.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Appends value count times. A count of zero or less returns an empty string, which the
     * padding code relies on when a row is already too wide.
     */
    public String repeat(String value, int count) {
        StringBuffer returnValue = new StringBuffer();
        for(int i=1;i<=count;i++) {
            returnValue.append(value);
        }
        return returnValue.toString();
    }

}
