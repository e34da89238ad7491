/*
 * Formats one sales transaction as a 32-column text receipt and sends it to a Bluetooth printer
 * through printersdk.text.TextPrinter. The constructor connects at once, and setCopy and
 * setPayMethod must then be called before print, which reads both. print writes, in order, the
 * store header, document and customer details, each item, the totals, a payment block chosen by
 * the pay method's type code, and the footer, right-aligning values with repeat. Settings, formats
 * and store data come from the iReapAssistant instance, and amounts come from the Sales object and
 * its Payment. Because print closes and clears the printer when it ends, each instance prints at
 * most once.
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

public class SalesReceiptPrinter9 {

    /**
     * Set through setCopy before print; true adds a banner block after the customer section.
     */
    private boolean copy = false;
    /**
     * Holds what printer.connect() returned in connect. When it is false, print only logs an
     * error.
     */
    private boolean connected;
    /**
     * Created in connect, then closed and set to null at the end of print, which is why an
     * instance can print only once.
     */
    public printersdk.text.TextPrinter printer;
    private iReapAssistant app;
    private Sales sales;
    private PayMethod payMethod;
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");

    /**
     * Connecting happens here, so constructing the object already runs the printer connection even
     * if print is never called.
     */
    public SalesReceiptPrinter9(BluetoothDevice device, Sales sales, iReapAssistant app){

        this.sales = sales;
        this.app = app;
        connect(device);

    }

    public void setCopy(boolean copy){
        this.copy = copy;
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    public void connect(BluetoothDevice device){

        printer = printersdk.text.TextPrinter.create(device, null);
        // The two debug logs stamp the time before and after connect, which shows how long the
        // connection took.
        Log.d("STEMLOG", "Mulai Connect" + new Date().toString());
        connected = printer.connect();
        Log.d("STEMLOG", "Sudah Connect" + new Date().toString());
        // initialize is called whether or not connect succeeded; only print checks connected.
        printer.initialize();

    }

    public void print(){


        String line = "";


        // Any exception inside the try stops the rest of the receipt and is logged with its stack
        // trace, and the printer is still closed below.
        if (connected){

            try {

                // partner is reused as scratch text: it holds the right-hand amount on item lines
                // and the left-hand label on total and payment lines.
                String partner;

                printer.setOptions(true, true);

                if (app.isPrintLogo()){

                }

                // print receipt title
                if (!"".equals(app.getReceiptTitle())){

                    printer.printText(app.getReceiptTitle());
                    printer.printText("\n");

                }

                // print store name
                printer.setFormat(13, 0);
                // The store name always prints after format (13, 0) is set. No later call changes
                // that format except around the copy banner.
                printer.printText(app.getStoreName());
                printer.printText("\n");

                // print store address
                if (app.isPrintStoreAddress()) {

                    // Each address part gets its own line only when it is neither null nor empty,
                    // so missing parts leave no blank lines.
                    if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())){

                        printer.printText(app.getStoreAddress());
                        printer.printText("\n");

                    }

                    if (app.getStoreCity() != null && !"".equals(app.getStoreCity())){

                        printer.printText(app.getStoreCity());
                        printer.printText("\n");

                    }

                    if (app.getStoreState() != null && !"".equals(app.getStoreState())){

                        printer.printText((app.getStoreState()));
                        printer.printText("\n");

                    }

                    // print country
                    if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())){

                        printer.printText(app.getStoreCountry());
                        printer.printText("\n");

                    }

                    // print phone
                    if (app.getStorePhone() != null && !"".equals(app.getStorePhone())){

                        printer.printText(app.getStorePhone());
                        printer.printText("\n");

                    }

                }

                // Separator rows are 32 characters, the same width every padded line below
                // targets.
                printer.printText("================================");
                printer.printText("\n");

                // print store tax id
                if (app.isPrintStoreTax()) {

                    line = app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription();
                    printer.printText(line);
                    printer.printText("\n");

                }

                // print date
                line = app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate());
                // The document date always prints, using the date-only format from app.
                printer.printText(line);
                printer.printText("\n");

                // print printed date
                if (app.isPrintedDate()){

                    // Stamps the moment of printing rather than the sales date, using the
                    // date-time format.
                    line = app.getResources().getString(R.string.text_receipt_transaction) + ": " + app.getDateTimeFormat().format(new Date());
                    printer.printText(line);
                    printer.printText("\n");

                }

                line = app.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum();
                printer.printText(line);
                printer.printText("\n");

                // The customer block prints only for sales with a partner. The address lines also
                // need the customer-address setting and, like the store address, skip null or
                // empty parts.
                if (sales.getPartner() != null) {

                    line = app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName();
                    printer.printText(line);
                    printer.printText("\n");

                    if (app.isPrintCustomerAddress()) {

                        // print all customer address

                        if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
                            printer.printText(sales.getPartner().getAddress());
                            printer.printText("\n");
                        }

                        if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {

                            printer.printText(sales.getPartner().getCity());
                            printer.printText("\n");
                        }

                        if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {

                            printer.printText(sales.getPartner().getState());
                            printer.printText("\n");
                        }

                        if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) {

                            printer.printText(sales.getPartner().getCountry());
                            printer.printText("\n");
                        }

                        if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {

                            printer.printText(sales.getPartner().getPostal());
                            printer.printText("\n");
                        }

                    }
                }

                printer.printText("================================");
                printer.printText("\n");

                // The copy banner is printed with format (13, 1), and the format is reset to (13,
                // 0) right after, so only the banner line differs.
                if (copy){

                    printer.setFormat(13, 1);
                    line = "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *";
                    printer.printText(line);
                    printer.printText("\n");
                    printer.setFormat(13, 0);

                    printer.printText("================================");
                    printer.printText("\n");

                }

                // rest holds what remains of a description after each 32-character chunk is cut
                // off.
                String rest = "";

                // print items
                for (Sales.Line detail: sales.getLines()){

                    // print item code on one line
                    if (app.isPrintItemCode()){

                        printer.printText(detail.getArticle().getItemCode());
                        printer.printText("\n");

                    }

                    // print description in chunks of 32 characters

                    line = detail.getArticle().getDescription();
                    // Splits the description into rows of 32 characters: a 70-character
                    // description prints as 32, 32 and 6 characters, and an empty one prints
                    // nothing.
                    while (line.length() > 0) {

                        if (line.length() > 32) {
                            rest = line.substring(32);
                            line = line.substring(0, 32);
                        } else {
                            rest = "";
                        }

                        printer.printText(line);
                        printer.printText("\n");

                        line = rest;

                    }

                    // print quantity, uom, price and amount

                    int paddingSize;
                    String spaces;

                    line = "  " + app.getQuantityFormat().format(detail.getQuantity()) + " " + detail.getArticle().getUom() + " x " + app.getMoneyFormat().format(detail.getPrice());
                    // The amount is right-aligned to column 32 by filling the gap with spaces. For
                    // example, "  2 pcs x 5,000" is 15 characters, leaving 17, so an amount
                    // "10,000" of 6 characters gets 11 spaces and the line is exactly 32. When the
                    // left part is too long, the count drops to zero or below, repeat adds
                    // nothing, and the line runs past 32.
                    paddingSize = 32 - line.length();
                    partner = app.getMoneyFormat().format(detail.getGrossAmount());
                    spaces = repeat(" ", paddingSize - partner.length());
                    line += spaces + partner;

                    printer.printText(line);
                    printer.printText("\n");



                    // print discount
                    if (detail.getDiscount() != 0){

                        // The per-item discount and tax lines appear only when the value is
                        // nonzero, and the discount is shown in parentheses.
                        line = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(detail.getDiscount()) + ")";
                        printer.printText(line);
                        printer.printText("\n");

                    }

                    // print tax
                    if (detail.getTax() != 0){

                        line = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(detail.getTax());
                        printer.printText(line);
                        printer.printText("\n");

                    }

                    // print sales team
                    if (app.isPrintSalesTeam()){

                        // Each team member is named by full name, or by email when the trimmed
                        // full name is empty. A null member is skipped.
                        if (detail.getTeam1() != null){

                            if (!detail.getTeam1().getFullName().trim().isEmpty()){

                                line = app.getResources().getString(R.string.text_print_team1, detail.getTeam1().getFullName());
                                printer.printText(line);
                                printer.printText("\n");

                            }
                            else {

                                line = app.getResources().getString(R.string.text_print_team1, detail.getTeam1().getEmail());
                                printer.printText(line);
                                printer.printText("\n");

                            }
                        }

                        if (detail.getTeam2() != null){

                            if (!detail.getTeam2().getFullName().trim().isEmpty()){

                                line = app.getResources().getString(R.string.text_print_team2, detail.getTeam2().getFullName());
                                printer.printText(line);
                                printer.printText("\n");

                            }
                            else {

                                line = app.getResources().getString(R.string.text_print_team2, detail.getTeam2().getEmail());
                                printer.printText(line);
                                printer.printText("\n");

                            }
                        }

                    }

                    // print lines note
                    if (app.isPrintNote()) {

                        if (detail.getNote() != null && !detail.getNote().isEmpty()) {
                            line = "*) " + detail.getNote();
                            printer.printText(line);
                            printer.printText("\n");
                        }

                    }


                }

                printer.printText("================================");
                printer.printText("\n");

                // Each total line from here on is built as label, then spaces, then value, so the
                // value ends at column 32, using the same padding arithmetic as the item lines.
                int paddingSize;
                String spaces;

                // print gross amount
                partner = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                paddingSize = 32 - partner.length();
                line = app.getMoneyFormat().format(sales.getGrossAmount());
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                // Amounts are compared with a 0.0001 tolerance instead of ==, so tiny
                // floating-point remainders count as zero. The gross line prints only when gross
                // differs from net or tax is nonzero.
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax()) < 0.0001)) {

                    printer.printText(line);
                    printer.printText("\n");

                }

                partner = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                paddingSize = 32 - partner.length();
                // This discount is the part of gross minus net not covered by discTotal, which
                // gets its own line next. For example, gross 100, net 90 and discTotal 4 print (6)
                // here and (4) below.
                line = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)){

                    printer.printText(line);
                    printer.printText("\n");

                }

                partner = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                paddingSize = 32 - partner.length();
                line = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                // The total discount line appears only when discTotal is nonzero, and it is shown
                // in parentheses like the per-item discount.
                if (!(Math.abs(sales.getDiscTotal()) < 0.0001)){

                    printer.printText(line);
                    printer.printText("\n");

                }

                // The service charge label comes from the store settings rather than from a string
                // resource.
                partner = app.getStore().getServiceChargeText() + ": ";
                paddingSize = 32 - partner.length();
                line = app.getMoneyFormat().format(sales.getServiceCharge());
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                if (!(Math.abs(sales.getServiceCharge()) < 0.0001)){

                    printer.printText(line);
                    printer.printText("\n");

                }

                // print all tax
                partner = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                paddingSize = 32 - partner.length();
                // The tax line sums the sales tax and the service-charge tax into one amount.
                line = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)){

                    printer.printText(line);
                    printer.printText("\n");

                }

                // print total amount
                partner = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                paddingSize = 32 - partner.length();
                // The total always prints, even when zero, and it is the only summary amount
                // prefixed with the currency.
                line = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                printer.printText(line);
                printer.printText("\n");

                // print quantity
                partner = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                paddingSize = 32 - partner.length();
                line = app.getQuantityFormat().format(sales.getTotalQuantity());
                // Total quantity is placed one space after its label instead of being
                // right-aligned.
                spaces = repeat(" ", 1);
                line = partner + spaces + line;

                printer.printText(line);
                printer.printText("\n");

                // print payment
                Payment payment = sales.getPayment();

                // payMethod must be set before print. If it is null, this call throws, the
                // exception is caught above, and the payment block and footer are skipped. A type
                // matching none of "T", "C", "E" or "CR" prints no payment lines.
                if ("T".equals(payMethod.getType())){

                    partner = app.getResources().getString(R.string.text_receipt_cash) + ": ";
                    paddingSize = 32 - partner.length();
                    // Under type "T", the amount paid prints with the cash label, and change
                    // follows only when it is nonzero.
                    line = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.printText(line);
                    printer.printText("\n");

                    partner = app.getResources().getString(R.string.text_receipt_change) + ": ";
                    paddingSize = 32 - partner.length();
                    line = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getChanges());
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    if (!(Math.abs(payment.getChanges()) < 0.0001)) {
                        printer.printText(line);
                        printer.printText("\n");
                    }

                }

                else if ("C".equals(payMethod.getType())) {

                    partner = app.getResources().getString(R.string.text_receipt_card) + ": ";
                    paddingSize = 32 - partner.length();
                    line = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.printText(line);
                    printer.printText("\n");

                    partner = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
                    paddingSize = 32 - partner.length();
                    // The card holder name is padded like an amount, so getCardname must not
                    // return null or length() throws.
                    line = payment.getCardname();
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.printText(line);
                    printer.printText("\n");

                    partner = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
                    paddingSize = 32 - partner.length();
                    // Keeps at most the first four characters of the card number and masks the
                    // rest. "1234567890123456" prints as "1234-xxxx-xxxx-xxxx", and "12" prints as
                    // "12-xxxx-xxxx-xxxx".
                    int no = payment.getCardno().length() < 4 ? payment.getCardno().length() : 4;
                    line = payment.getCardno().substring(0, no) + "-xxxx-xxxx-xxxx";
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.printText(line);
                    printer.printText("\n");

                }

                else if ("E".equals(payMethod.getType())) {

                    partner = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    // The name's length is subtracted before the spaces are built, which aligns
                    // the method name to column 32 the same way as the amounts.
                    paddingSize = 32 - partner.length() - payMethod.getName().length();
                    spaces = repeat(" ", paddingSize);
                    line = partner + spaces + payMethod.getName();

                    printer.printText(line);
                    printer.printText("\n");

                    partner = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
                    paddingSize = 32 - partner.length();
                    line = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.printText(line);
                    printer.printText("\n");

                }

                else if ("CR".equals(payMethod.getType())) {

                    partner = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
                    // Under type "CR", the due date is formatted twice: once to measure its length
                    // and once to print it.
                    paddingSize = 32 - partner.length() - app.getDateFormat().format(payment.getDueDate()).length();
                    spaces = repeat(" ", paddingSize);
                    line = partner + spaces + app.getDateFormat().format(payment.getDueDate());

                    printer.printText(line);
                    printer.printText("\n");

                    partner = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    paddingSize = 32 - partner.length() - payMethod.getName().length();
                    spaces = repeat(" ", paddingSize);
                    line = partner + spaces + payMethod.getName();

                    printer.printText(line);
                    printer.printText("\n");

                    partner = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
                    paddingSize = 32 - partner.length();
                    line = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.printText(line);
                    printer.printText("\n");

                }

                // print line feed
                printer.printText("\n");
                printer.printText("\n");

                // print footer
                if (app.getReceiptFooter() != null && !app.getReceiptFooter().isEmpty()) {
                    // The footer is printed as one string with no added newline. The blank lines
                    // that follow end its last line and advance the paper.
                    printer.printText(app.getReceiptFooter());
                }

                // print line feed
                printer.printText("\n");
                printer.printText("\n");
                printer.printText("\n");
                printer.printText("\n");
                printer.printText("\n");
                printer.printText("\n");



            } catch (Exception e){

                Log.e(SalesReceiptPrinter9.class.getName(), String.valueOf(e.getMessage()), e);

            }




            // Closing and clearing run after the try, whether printing finished or threw, so the
            // connection is released in both cases. A second print call then fails because printer
            // is null.
            printer.close();
            printer = null;

        }
        else {

            // A failed connect only logs here, and the caller gets no return value or exception to
            // detect it.
            Log.e(SalesReceiptPrinter9.class.getName(), "cannot connect to printer");

        }

    }


    // generating padding
    public String repeat(String string, int times) {

        // Returns string repeated times times. For zero or a negative count the loop never runs
        // and the result is empty: repeat(" ", 3) is three spaces, and repeat(" ", -2) is "". The
        // padding code relies on this, so overlong lines print without a gap instead of failing.
        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i <= times; i++) {

            buffer.append(string);

        }

        return buffer.toString();

    }
}
