/*
 * Formats one sale as a receipt and sends it to a Bluetooth printer whose lines are 32 characters
 * wide. The constructor stores the device, the sale and the settings object, and creates a
 * BluetoothPrinter. setCopy and setPayMethod fill fields that print reads later, so both must be
 * called before print. print connects, then writes in order: the header (logo, title, store,
 * dates, customer), each sale line, the totals, a block chosen by payment type, and the footer.
 * Right-aligned rows get their left padding from repeat.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;
import java.util.Date;

import printersdk.bluetooth.BluetoothPrinter;

public class ReceiptPrinter14 {

    /**
     * Each instance creates its own BluetoothPrinter, and print connects it to the stored device.
     */
    BluetoothPrinter printer;
    private BluetoothDevice device;
    private Sales sales;
    private iReapAssistant assistant;
    /**
     * When true, print adds a banner marking the receipt as a copy, right after the header
     * divider.
     */
    private boolean copy = false;
    /**
     * print calls getType on this without a null check, so it must be set before print. If it is
     * null, the exception is caught and only logged, and the rest of the receipt is not printed.
     */
    private PayMethod payMethod;
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public ReceiptPrinter14(BluetoothDevice device, Sales sale, iReapAssistant assistant) {
        this.device = device;
        sales = sale;
        this.assistant = assistant;
        printer = new BluetoothPrinter();
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * Returns nothing and reports failures only through Log.e. If connect fails, nothing is
     * written. Once connected, any exception stops the receipt partway and skips printer.close.
     * The DelayedPrinterClose2 thread is still started in both cases.
     */
    public void print() {
        if (printer.connect(device)) {
            try {
                printer.initialize();
                // initialize runs first, so each command after it starts from the printer's reset
                // state.
                printer.printLine("");

                if (assistant.isPrintLogo()) {
                    // center, print the stored logo image, then back to left alignment
                    byte[] command = new byte[]{0x1B, 0x61, 0x01};
                    printer.write(command);
                    command = new byte[]{0x1C, 0x70, 0x00, 0x30};
                    printer.write(command);
                    command = new byte[]{0x1B, 0x61, 0x00};
                    printer.write(command);
                }
                // The title line is printed unless it equals the empty string.
                if (!"".equals(assistant.getReceiptTitle())) {
                    printer.printLine(assistant.getReceiptTitle());
                }
                printer.printLine(assistant.getStoreName());

                // Each address part is printed on its own line, and only when it is non-null and
                // non-empty, so missing parts leave no blank lines.
                if (assistant.isPrintStoreAddress()) {
                    if (assistant.getStoreAddress() != null && !"".equals(assistant.getStoreAddress())) {
                        printer.printLine(assistant.getStoreAddress());
                    }
                    if (assistant.getStoreCity() != null && !"".equals(assistant.getStoreCity())) {
                        printer.printLine(assistant.getStoreCity());
                    }
                    if (assistant.getStoreState() != null && !"".equals(assistant.getStoreState())) {
                        printer.printLine(assistant.getStoreState());
                    }
                    if (assistant.getStoreCountry() != null && !"".equals(assistant.getStoreCountry())) {
                        printer.printLine(assistant.getStoreCountry());
                    }
                    if (assistant.getStore().getPostal() != null && !"".equals(assistant.getStore().getPostal())) {
                        printer.printLine(assistant.getStore().getPostal());
                    }
                }

                printer.printLine("================================");
                if (assistant.isPrintStoreTax()) {
                    printer.printLine(assistant.getResources().getString(R.string.text_receipt_tax_id) + ": " + assistant.getDescription());
                }
                // The date line shows the sale's document date. The optional transaction line
                // below shows the time the receipt is printed, using new Date().
                printer.printLine(assistant.getResources().getString(R.string.text_receipt_date) + ": " + assistant.getDateFormat().format(sales.getDocDate()));
                if (assistant.isPrintedDate()) {
                    printer.printLine(assistant.getResources().getString(R.string.text_receipt_transaction) + ": " + assistant.getDateTimeFormat().format(new Date()));
                }
                printer.printLine(assistant.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum());
                // A sale without a partner prints no customer line and no customer address.
                if (sales.getPartner() != null) {
                    printer.printLine(assistant.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
                    if (assistant.isPrintCustomerAddress()) {
                        if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) { printer.printLine(sales.getPartner().getAddress()); }
                        if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) { printer.printLine(sales.getPartner().getCity()); }
                        if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) { printer.printLine(sales.getPartner().getState()); }
                        if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) { printer.printLine(sales.getPartner().getCountry()); }
                        if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) { printer.printLine(sales.getPartner().getPostal());  }
                    }
                }
                printer.printLine("================================");
                // The copy banner sits between two divider lines. It appears only when
                // setCopy(true) was called.
                if (copy) {
                    printer.printLine("* * * " + assistant.getResources().getString(R.string.text_receipt_copy) + " * * *");
                    printer.printLine("================================");
                }

                String content = "";
                for (Sales.Line line : sales.getLines()) {
                    // The item code, when enabled, gets its own line above the description.
                    if (assistant.isPrintItemCode()) {
                        printer.printLine(line.getArticle().getItemCode());
                    }
                    // The description is cut into chunks of at most 32 characters, one per printed
                    // line. For example, 70 characters print as 32, 32 and 6. An empty description
                    // prints no line.
                    content = line.getArticle().getDescription();
                    while (content.length() > 0) {
                        String desc;
                        if (content.length() > 32) {
                            desc = content.substring(0, 32);
                            content = content.substring(32);
                        } else {
                            desc = content;
                            content = "";
                        }
                        printer.printLine(desc);
                    }
                    // The item row is "  qty uom x price", padded so the gross amount ends at
                    // column 32. For example, "  2 pcs x 5.000" is 15 characters, which leaves 17.
                    // Amount "10.000" takes 6 of those, so 11 spaces are added and the row is
                    // exactly 32 characters.
                    content = "  " + assistant.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom() + " x " + assistant.getMoneyFormat().format(line.getPrice());
                    int spacex = 32 - content.length();
                    String amount = assistant.getMoneyFormat().format(line.getGrossAmount());
                    // repeat returns an empty string when the count is zero or negative. A row
                    // longer than 32 characters therefore gets no padding and runs past the line
                    // width.
                    String spaces = repeat(" ", spacex - amount.length());
                    content += spaces + amount;
                    printer.printLine(content);
                    // Discount and tax lines for the item are printed only when nonzero. The
                    // discount is shown in parentheses.
                    if (line.getDiscount() != 0) {
                        content = assistant.getResources().getString(R.string.text_receipt_discount) + " (" + assistant.getMoneyFormat().format(line.getDiscount()) + ")";
                        printer.printLine(content);
                    }
                    if (line.getTax() != 0) {
                        content = assistant.getResources().getString(R.string.text_receipt_tax) + ": " + assistant.getMoneyFormat().format(line.getTax());
                        printer.printLine(content);
                    }
                    // Each team member prints the full name, or the email when the full name is
                    // blank after trimming. A null member is skipped.
                    if (assistant.isPrintSalesTeam()) {
                        if (line.getTeam1() != null) {
                            if (!line.getTeam1().getFullName().trim().isEmpty()) {
                                printer.printLine(assistant.getResources().getString(R.string.text_print_team1, line.getTeam1().getFullName()));
                            } else {
                                printer.printLine(assistant.getResources().getString(R.string.text_print_team1, line.getTeam1().getEmail()));
                            }
                        }
                        if (line.getTeam2() != null) {
                            if (!line.getTeam2().getFullName().trim().isEmpty()) {
                                printer.printLine(assistant.getResources().getString(R.string.text_print_team2, line.getTeam2().getFullName()));
                            } else {
                                printer.printLine(assistant.getResources().getString(R.string.text_print_team2, line.getTeam2().getEmail()));
                            }
                        }
                    }
                    if (assistant.isPrintNote()) {
                        if (line.getNote() != null && !line.getNote().isEmpty()) {
                            content = "*) " + line.getNote();
                            printer.printLine(content);
                        }
                    }
                }

                printer.printLine("================================");

                // Every totals row follows the same pattern: label plus ": " on the left, and the
                // value padded to end at column 32.
                content = assistant.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                int spacex = 32 - content.length();
                String amount = assistant.getMoneyFormat().format(sales.getGrossAmount());
                String spaces = repeat(" ", spacex - amount.length());
                // The gross line is left out only when gross equals net within 0.0001 and tax is
                // also zero. In that case it would just repeat the total.
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001 && Math.abs(sales.getTax()) < 0.0001)) printer.printLine(content + spaces + amount);

                content = assistant.getResources().getString(R.string.text_receipt_discount) + ": ";
                spacex = 32 - content.length();
                // The discount shown here is what remains of gross minus net after the total
                // discount is taken out. For example, gross 100, net 90 and discTotal 4 print (6).
                // A remainder of zero within 0.0001 hides the line.
                amount = "(" + assistant.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                spaces = repeat(" ", spacex - amount.length());
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) printer.printLine(content + spaces + amount);

                content = assistant.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                spacex = 32 - content.length();
                amount = "(" + assistant.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                spaces = repeat(" ", spacex - amount.length());
                content += spaces + amount;
                // The total-discount row is printed only when discTotal is nonzero within 0.0001.
                if (!(Math.abs(sales.getDiscTotal()) < 0.0001)) printer.printLine(content);

                // The service-charge label comes from the store settings rather than a string
                // resource. The row is hidden when the charge is zero.
                content = assistant.getStore().getServiceChargeText() + ": ";
                spacex = 32 - content.length();
                amount = assistant.getMoneyFormat().format(sales.getServiceCharge());
                spaces = repeat(" ", spacex - amount.length());
                if (!(Math.abs(sales.getServiceCharge()) < 0.0001)) printer.printLine(content + spaces + amount);

                content = assistant.getResources().getString(R.string.text_receipt_tax) + ": ";
                spacex = 32 - content.length();
                // The tax row shows the sale tax plus the service-charge tax, and is hidden when
                // that sum is zero.
                amount = assistant.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
                spaces = repeat(" ", spacex - amount.length());
                if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)) printer.printLine(content + spaces + amount);

                content = assistant.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                spacex = 32 - content.length();
                // The grand total is always printed, prefixed by the currency and a space.
                amount = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(sales.getTotalAmount());
                spaces = repeat(" ", spacex - amount.length());
                printer.printLine(content + spaces + amount);

                content = assistant.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                spacex = 32 - content.length();
                String qty = assistant.getQuantityFormat().format(sales.getTotalQuantity());
                // The total quantity is not right-aligned. It follows the label after a single
                // space.
                spaces = repeat(" ", 1);
                printer.printLine(content + spaces + qty);

                Payment payment = sales.getPayment();
                // The payment block depends on the method type: "T" prints cash and change, "C"
                // prints card details, "E" prints e-money, and "CR" prints credit. Any other type
                // prints no payment block.
                if ("T".equals(payMethod.getType())) {
                    content = assistant.getResources().getString(R.string.text_receipt_cash) + ": ";
                    spacex = 32 - content.length();
                    amount = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", spacex - amount.length());
                    printer.printLine(content + spaces + amount);

                    content = assistant.getResources().getString(R.string.text_receipt_change) + ": ";
                    spacex = 32 - content.length();
                    amount = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(payment.getChanges());
                    spaces = repeat(" ", spacex - amount.length());
                    // The change row is hidden when the change is zero within 0.0001. For example,
                    // paying the exact total prints only the cash row.
                    if (!(Math.abs(payment.getChanges()) < 0.0001)) printer.printLine(content + spaces + amount);
                } else if ("C".equals(payMethod.getType())) {
                    content = assistant.getResources().getString(R.string.text_receipt_card) + ": ";
                    spacex = 32 - content.length();
                    amount = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", spacex - amount.length());
                    printer.printLine(content + spaces + amount);

                    content = assistant.getResources().getString(R.string.text_receipt_cardholder) + ": ";
                    spacex = 32 - content.length();
                    amount = payment.getCardname();
                    spaces = repeat(" ", spacex - amount.length());
                    printer.printLine(content + spaces + amount);

                    content = assistant.getResources().getString(R.string.text_receipt_cardno) + ": ";
                    spacex = 32 - content.length();
                    // Only the first four card digits are shown, or fewer if the number is
                    // shorter, followed by a fixed mask. For example, "4111222233334444" becomes
                    // "4111-xxxx-xxxx-xxxx" and "12" becomes "12-xxxx-xxxx-xxxx".
                    int len = (payment.getCardno().length() < 4 ? payment.getCardno().length() : 4);
                    amount = payment.getCardno().substring(0, len) + "-xxxx-xxxx-xxxx";
                    spaces = repeat(" ", spacex - amount.length());
                    printer.printLine(content + spaces + amount);
                } else if ("E".equals(payMethod.getType())) {
                    content = assistant.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    // Here the name length is subtracted directly, so the spaces right-align the
                    // method name at column 32.
                    spacex = 32 - content.length() - payMethod.getName().length();
                    spaces = repeat(" ", spacex);
                    content = content + spaces + payMethod.getName();
                    // The e-money and credit rows are sent with write, as the string's bytes in
                    // the platform default charset, instead of through printLine like the other
                    // rows.
                    printer.write(content.getBytes());

                    content = assistant.getResources().getString(R.string.text_receipt_emoney) + ": ";
                    spacex = 32 - content.length();
                    amount = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", spacex - amount.length());
                    content = content + spaces + amount;
                    printer.write(content.getBytes());
                } else if ("CR".equals(payMethod.getType())) {
                    content = assistant.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
                    // The due date is formatted twice, once to measure its width and once to print
                    // it. The format must give the same text both times for the alignment to hold.
                    spacex = 32 - content.length() - (assistant.getDateFormat().format(payment.getDueDate())).length();
                    spaces = repeat(" ", spacex);
                    content = content + spaces + assistant.getDateFormat().format(payment.getDueDate());
                    printer.write(content.getBytes());

                    content = assistant.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    spacex = 32 - content.length() - payMethod.getName().length();
                    spaces = repeat(" ", spacex);
                    content = content + spaces + payMethod.getName();
                    printer.write(content.getBytes());

                    content = assistant.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
                    spacex = 32 - content.length();
                    amount = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", spacex - amount.length());
                    content = content + spaces + amount;
                    printer.write(content.getBytes());
                }

                printer.printLine("");

                // The footer is printed only when it is non-null and non-empty. It sits between
                // two blank lines.
                if (assistant.getReceiptFooter() != null && !assistant.getReceiptFooter().isEmpty()) {
                    printer.printLine(assistant.getReceiptFooter());
                }

                printer.printLine("");

                // close is reached only when every step above succeeded.
                printer.close();
            } catch (Exception ex) {
                // String.valueOf turns a null exception message into the text "null", so the log
                // call itself never fails.
                Log.e(ReceiptPrinter14.class.getName(), String.valueOf(ex.getMessage()));
            }

            // The background thread gets this instance and is started after every connected
            // attempt, including one that ended in an exception.
            Thread thread = new Thread(new DelayedPrinterClose2(this));
            thread.start();
        } else {
            Log.e(ReceiptPrinter14.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Builds str repeated len times. A len of zero or less skips the loop and returns an empty
     * string, which the alignment code relies on when content already fills the line.
     */
    public String repeat(String str, int len) {
        StringBuffer buff = new StringBuffer();
        for (int i = 1; i <= len; i++) {
            buff.append(str);
        }
        return buff.toString();
    }
}
