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

/**
 * Builds a 32-column text receipt for one sale and sends it to a Bluetooth printer; the connection
 * is opened in the constructor and closed at the end of print().
 */
public class SalesReceiptPrinter9 {

    private boolean copy = false;
    private boolean connected;
    public b.g.a.b_2 printer;
    private iReapAssistant app;
    private Sales sales;
    private PayMethod payMethod;
    /**
     * Not read anywhere in this class; amounts are formatted with app.getMoneyFormat() instead.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");

    /**
     * Connects during construction, so building this object blocks until the connect attempt
     * finishes and it should not run on the UI thread.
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

    /**
     * Replaces any existing printer handle; connected records whether c() succeeded, and print()
     * does nothing but log when it is false.
     */
    public void connect(BluetoothDevice device){

        printer = b.g.a.b_2.a(device, null);
        Log.d("STEMLOG", "Mulai Connect" + new Date().toString());
        connected = printer.c();
        Log.d("STEMLOG", "Sudah Connect" + new Date().toString());
        printer.b();

    }

    /**
     * Every padded line assumes a 32-character paper width, so "label: " + padding + value lands
     * the value flush right; a label and value together longer than 32 give negative padding,
     * repeat() returns "", and the line overflows instead of throwing.
     */
    public void print(){


        // Reused as a scratch buffer for each printed line.
        String line = "";


        if (connected){

            try {

                // Despite its name, this holds the left-hand text of a padded line (a label, or
                // the item amount) and not the customer.
                String partner;

                printer.a(true, true);

                if (app.isPrintLogo()){

                }

                // print receipt title
                if (!"".equals(app.getReceiptTitle())){

                    printer.a(app.getReceiptTitle());
                    printer.a("\n");

                }

                // print store name
                printer.a(13, 0);
                printer.a(app.getStoreName());
                printer.a("\n");

                // print store address
                if (app.isPrintStoreAddress()) {

                    if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())){

                        printer.a(app.getStoreAddress());
                        printer.a("\n");

                    }

                    if (app.getStoreCity() != null && !"".equals(app.getStoreCity())){

                        printer.a(app.getStoreCity());
                        printer.a("\n");

                    }

                    if (app.getStoreState() != null && !"".equals(app.getStoreState())){

                        printer.a((app.getStoreState()));
                        printer.a("\n");

                    }

                    // print country
                    if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())){

                        printer.a(app.getStoreCountry());
                        printer.a("\n");

                    }

                    // print phone
                    if (app.getStorePhone() != null && !"".equals(app.getStorePhone())){

                        printer.a(app.getStorePhone());
                        printer.a("\n");

                    }

                }

                // 32 '=' characters, one full row at the assumed paper width.
                printer.a("================================");
                printer.a("\n");

                // print store tax id
                if (app.isPrintStoreTax()) {

                    line = app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription();
                    printer.a(line);
                    printer.a("\n");

                }

                // print date
                line = app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate());
                printer.a(line);
                printer.a("\n");

                // print printed date
                if (app.isPrintedDate()){

                    line = app.getResources().getString(R.string.text_receipt_transaction) + ": " + app.getDateTimeFormat().format(new Date());
                    printer.a(line);
                    printer.a("\n");

                }

                line = app.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum();
                printer.a(line);
                printer.a("\n");

                if (sales.getPartner() != null) {

                    line = app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName();
                    printer.a(line);
                    printer.a("\n");

                    if (app.isPrintCustomerAddress()) {

                        // print all customer address

                        if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
                            printer.a(sales.getPartner().getAddress());
                            printer.a("\n");
                        }

                        if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {

                            printer.a(sales.getPartner().getCity());
                            printer.a("\n");
                        }

                        if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {

                            printer.a(sales.getPartner().getState());
                            printer.a("\n");
                        }

                        if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) {

                            printer.a(sales.getPartner().getCountry());
                            printer.a("\n");
                        }

                        if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {

                            printer.a(sales.getPartner().getPostal());
                            printer.a("\n");
                        }

                    }
                }

                printer.a("================================");
                printer.a("\n");

                // The copy banner is switched to a different mode with a(13, 1) and back with
                // a(13, 0), so the following lines print as they did before the banner.
                if (copy){

                    printer.a(13, 1);
                    line = "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *";
                    printer.a(line);
                    printer.a("\n");
                    printer.a(13, 0);

                    printer.a("================================");
                    printer.a("\n");

                }

                String rest = "";

                // print items
                for (Sales.Line detail: sales.getLines()){

                    // print item code on one line
                    if (app.isPrintItemCode()){

                        printer.a(detail.getArticle().getItemCode());
                        printer.a("\n");

                    }

                    // print description in chunks of 32 characters

                    line = detail.getArticle().getDescription();
                    while (line.length() > 0) {

                        if (line.length() > 32) {
                            rest = line.substring(32);
                            line = line.substring(0, 32);
                        } else {
                            rest = "";
                        }

                        printer.a(line);
                        printer.a("\n");

                        line = rest;

                    }

                    // print quantity, uom, price and amount

                    int paddingSize;
                    String spaces;

                    // Amount padding counts from the end of the quantity text; for example, a
                    // 20-character prefix and an 8-character amount give 32 - 20 - 8 = 4 spaces.
                    line = "  " + app.getQuantityFormat().format(detail.getQuantity()) + " " + detail.getArticle().getUom() + " x " + app.getMoneyFormat().format(detail.getPrice());
                    paddingSize = 32 - line.length();
                    partner = app.getMoneyFormat().format(detail.getGrossAmount());
                    spaces = repeat(" ", paddingSize - partner.length());
                    line += spaces + partner;

                    printer.a(line);
                    printer.a("\n");



                    // print discount
                    if (detail.getDiscount() != 0){

                        line = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(detail.getDiscount()) + ")";
                        printer.a(line);
                        printer.a("\n");

                    }

                    // print tax
                    if (detail.getTax() != 0){

                        line = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(detail.getTax());
                        printer.a(line);
                        printer.a("\n");

                    }

                    // print sales team
                    if (app.isPrintSalesTeam()){

                        // An empty or blank full name falls back to the e-mail; getFullName() must
                        // not be null or trim() throws.
                        if (detail.getTeam1() != null){

                            if (!detail.getTeam1().getFullName().trim().isEmpty()){

                                line = app.getResources().getString(R.string.text_print_team1, detail.getTeam1().getFullName());
                                printer.a(line);
                                printer.a("\n");

                            }
                            else {

                                line = app.getResources().getString(R.string.text_print_team1, detail.getTeam1().getEmail());
                                printer.a(line);
                                printer.a("\n");

                            }
                        }

                        if (detail.getTeam2() != null){

                            if (!detail.getTeam2().getFullName().trim().isEmpty()){

                                line = app.getResources().getString(R.string.text_print_team2, detail.getTeam2().getFullName());
                                printer.a(line);
                                printer.a("\n");

                            }
                            else {

                                line = app.getResources().getString(R.string.text_print_team2, detail.getTeam2().getEmail());
                                printer.a(line);
                                printer.a("\n");

                            }
                        }

                    }

                    // print lines note
                    if (app.isPrintNote()) {

                        if (detail.getNote() != null && !detail.getNote().isEmpty()) {
                            line = "*) " + detail.getNote();
                            printer.a(line);
                            printer.a("\n");
                        }

                    }


                }

                printer.a("================================");
                printer.a("\n");

                int paddingSize;
                String spaces;

                // print gross amount
                partner = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                paddingSize = 32 - partner.length();
                line = app.getMoneyFormat().format(sales.getGrossAmount());
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                // Amounts are doubles, so 0.0001 is used as the tolerance for "equal" and for
                // "zero" in place of exact comparison.
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax()) < 0.0001)) {

                    printer.a(line);
                    printer.a("\n");

                }

                partner = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                paddingSize = 32 - partner.length();
                // Line-level discount is derived as gross - net - total discount; for example, 100
                // - 85 - 5 gives (10).
                line = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)){

                    printer.a(line);
                    printer.a("\n");

                }

                partner = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                paddingSize = 32 - partner.length();
                line = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                if (!(Math.abs(sales.getDiscTotal()) < 0.0001)){

                    printer.a(line);
                    printer.a("\n");

                }

                partner = app.getStore().getServiceChargeText() + ": ";
                paddingSize = 32 - partner.length();
                line = app.getMoneyFormat().format(sales.getServiceCharge());
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                if (!(Math.abs(sales.getServiceCharge()) < 0.0001)){

                    printer.a(line);
                    printer.a("\n");

                }

                // print all tax
                partner = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                paddingSize = 32 - partner.length();
                // Service charge tax is folded into the single tax line.
                line = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)){

                    printer.a(line);
                    printer.a("\n");

                }

                // print total amount
                partner = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                paddingSize = 32 - partner.length();
                line = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                spaces = repeat(" ", paddingSize - line.length());
                line = partner + spaces + line;

                printer.a(line);
                printer.a("\n");

                // print quantity
                partner = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                paddingSize = 32 - partner.length();
                line = app.getQuantityFormat().format(sales.getTotalQuantity());
                // Quantity is separated from its label by one fixed space, not right-aligned, so
                // paddingSize is not used here.
                spaces = repeat(" ", 1);
                line = partner + spaces + line;

                printer.a(line);
                printer.a("\n");

                // print payment
                Payment payment = sales.getPayment();

                // Only types "T", "C", "E" and "CR" add payment lines; any other type prints none.
                if ("T".equals(payMethod.getType())){

                    partner = app.getResources().getString(R.string.text_receipt_cash) + ": ";
                    paddingSize = 32 - partner.length();
                    line = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.a(line);
                    printer.a("\n");

                    partner = app.getResources().getString(R.string.text_receipt_change) + ": ";
                    paddingSize = 32 - partner.length();
                    line = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getChanges());
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    // Change is printed only when it is non-zero.
                    if (!(Math.abs(payment.getChanges()) < 0.0001)) {
                        printer.a(line);
                        printer.a("\n");
                    }

                }

                else if ("C".equals(payMethod.getType())) {

                    partner = app.getResources().getString(R.string.text_receipt_card) + ": ";
                    paddingSize = 32 - partner.length();
                    line = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.a(line);
                    printer.a("\n");

                    partner = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
                    paddingSize = 32 - partner.length();
                    line = payment.getCardname();
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.a(line);
                    printer.a("\n");

                    partner = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
                    paddingSize = 32 - partner.length();
                    // Shows at most the first 4 characters; a shorter number is shown whole, and
                    // substring never goes out of range.
                    int no = payment.getCardno().length() < 4 ? payment.getCardno().length() : 4;
                    line = payment.getCardno().substring(0, no) + "-xxxx-xxxx-xxxx";
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.a(line);
                    printer.a("\n");

                }

                else if ("E".equals(payMethod.getType())) {

                    partner = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    paddingSize = 32 - partner.length() - payMethod.getName().length();
                    spaces = repeat(" ", paddingSize);
                    line = partner + spaces + payMethod.getName();

                    printer.a(line);
                    printer.a("\n");

                    partner = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
                    paddingSize = 32 - partner.length();
                    line = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.a(line);
                    printer.a("\n");

                }

                else if ("CR".equals(payMethod.getType())) {

                    partner = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
                    paddingSize = 32 - partner.length() - app.getDateFormat().format(payment.getDueDate()).length();
                    spaces = repeat(" ", paddingSize);
                    line = partner + spaces + app.getDateFormat().format(payment.getDueDate());

                    printer.a(line);
                    printer.a("\n");

                    partner = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    paddingSize = 32 - partner.length() - payMethod.getName().length();
                    spaces = repeat(" ", paddingSize);
                    line = partner + spaces + payMethod.getName();

                    printer.a(line);
                    printer.a("\n");

                    partner = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
                    paddingSize = 32 - partner.length();
                    line = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    spaces = repeat(" ", paddingSize - line.length());
                    line = partner + spaces + line;

                    printer.a(line);
                    printer.a("\n");

                }

                // print line feed
                printer.a("\n");
                printer.a("\n");

                // print footer
                if (app.getReceiptFooter() != null && !app.getReceiptFooter().isEmpty()) {
                    printer.a(app.getReceiptFooter());
                }

                // print line feed
                printer.a("\n");
                printer.a("\n");
                printer.a("\n");
                printer.a("\n");
                printer.a("\n");
                printer.a("\n");



            } catch (Exception e){

                // Errors while printing are only logged, so callers never see them; the printer is
                // still closed below.
                Log.e(SalesReceiptPrinter9.class.getName(), e.getMessage());

            }




            // Runs after both success and a caught error, releasing the connection; printer is
            // null afterwards, so calling print() a second time on the same object throws.
            printer.a();
            printer = null;

        }
        else {

            Log.e(SalesReceiptPrinter9.class.getName(), "cannot connect to printer");

        }

    }


    // generating padding
    public String repeat(String string, int times) {

        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i <= times; i++) {

            buffer.append(string);

        }

        return buffer.toString();

    }
}
