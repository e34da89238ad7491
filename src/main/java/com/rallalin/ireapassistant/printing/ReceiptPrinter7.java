/*
 * Builds a StarPRNT-emulation byte stream for one sales receipt and sends it to a Star printer
 * session. The caller passes in a sale, the application object and an open session. The
 * application object supplies store settings, formats and localized strings. The caller then sets
 * the payment method, and optionally the copy flag, before calling print. print calls
 * buildReceipt, writes the bytes in one call and then releases the session. buildReceipt lays out
 * the header, customer, item lines, totals and payment details as 32-column ASCII text,
 * right-aligning amounts with padding that repeat produces.
 */
package com.rallalin.ireapassistant.printing;

import android.util.Log;

import com.epson.eposprint.EposException;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * One instance holds the state of a single print job; the session field is cleared once it has
 * been released.
 */
public class ReceiptPrinter7 {

    private iReapAssistant app;
    private Sales sales;
    /**
     * When true the receipt is a reprint: the cash drawer is not opened and a copy banner is
     * printed under the header.
     */
    private boolean copy = false;
    /**
     * Must be set before buildReceipt runs; its type code selects which payment block is printed.
     */
    private PayMethod payMethod;
    /**
     * Taken over by this object once passed in: print releases it and then sets the field to null.
     */
    private printersdk.star.PrinterSession port;
    private DecimalFormat amountFormat = new DecimalFormat("##.##");

    /**
     * Stores the references only; nothing is sent to the printer until print is called.
     */
    public ReceiptPrinter7(Sales sales, iReapAssistant application, printersdk.star.PrinterSession printerPort){
        this.sales = sales;
        app = application;
        port = printerPort;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    /**
     * Builds the complete receipt first, so the printer receives it as one write of the whole
     * buffer. A port exception is only logged. The finally block releases the session whether or
     * not the write succeeded, so every call ends with the session closed.
     */
    public void print() {
        try {
            byte[] temp = buildReceipt();
            port.write(temp, 0, temp.length);
        }  catch (printersdk.star.StarIoPortException e) {
            e.printStackTrace();
        } finally {
            if(port!=null){
                try {
                    // Release happens before the field is cleared; if release itself throws, the
                    // field keeps its value.
                    printersdk.star.PrinterSession.release(port);
                    port = null;
                    Log.d(getClass().getName(), "port released");
                } catch (printersdk.star.StarIoPortException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * Commands are appended to the builder in print order and returned as one byte array. An
     * EposException stops the layout where it was thrown, but the bytes built so far are still
     * returned, so a partial receipt can result.
     */
    public byte[] buildReceipt() {
        printer.command.PrinterCommand builder = printer.command.PrinterCommandFactory.createCommand(printer.command.PrinterCommandFactory.Emulation.StarPRNT);
        // Reset comes first, so the drawer pulse and all text follow a fresh builder state.
        builder.reset();
        /*this code for drawer popup*/
        if (!copy)
            builder.openDrawer(printer.command.PrinterCommand.DrawerPin.No1);

        // All text is encoded as US-ASCII; String.getBytes replaces characters outside ASCII with
        // '?', so accented names print with question marks.
        Charset charset = Charset.forName("US-ASCII");
        try {
            Log.d(getClass().getName(), "building receipt");
            builder.feedLine();

            //print logo if there any
            if(app.isPrintLogo()){
                Log.d(getClass().getName(), "printing logo");
                // With the logo setting on, only the text size is set to normal here.
                builder.setTextSize(printer.command.PrinterCommand.TextSize.Normal,1);
            }

            builder.feedLine();

            // The title line is skipped only when the title equals the empty string.
            if (!"".equals(app.getReceiptTitle()))
                builder.printRaw(app.getReceiptTitle().getBytes(charset));

            builder.printRaw(app.getStoreName().getBytes(charset));
            // Each address part goes on its own line and is skipped when null or empty.
            if(app.isPrintStoreAddress()){
                if(app.getStoreAddress()!=null && !"".equals(app.getStoreAddress()))
                    builder.printRaw(app.getStoreAddress().getBytes(charset));
                if(app.getStoreCity()!=null && !"".equals(app.getStoreCity()))
                    builder.addRaw(app.getStoreCity().getBytes(charset));
                if(app.getStoreState()!=null && !"".equals(app.getStoreState()))
                    builder.printRaw(app.getStoreState().getBytes(charset));
                if(app.getStoreCountry()!=null && !"".equals(app.getStoreCountry()))
                    builder.printRaw(app.getStoreCountry().getBytes(charset));
                if(app.getStorePhone()!=null && !"".equals(app.getStorePhone()))
                    builder.printRaw(app.getStorePhone().getBytes(charset));
            }
            builder.printRaw("================================".getBytes(charset));

            //Store tax info (if there any)
            if (app.isPrintStoreTax())
                builder.printRaw((app.getResources().getString(R.string.text_receipt_tax_id)+": "+ app.getDescription()).getBytes(charset));

            // The document date uses the date-only format, while the optional printed-on line
            // below uses the date-time format and the current clock.
            builder.printRaw((app.getResources().getString(R.string.text_receipt_date)+": "+
                    app.getDateFormat().format(sales.getDocDate())).getBytes(charset));
            //Printed Date
            if(app.isPrintedDate())
                builder.printRaw((app.getResources().getString(R.string.text_receipt_transaction)+
                        ": "+app.getDateTimeFormat().format
                                (new Date())).getBytes(charset));

            builder.printRaw((app.getResources().getString(R.string.text_receipt_salesno)+": "+sales.getDocNum()).getBytes(charset));

            //customer info
            if (sales.getPartner() != null) {
                // The customer name prints whenever a partner is set; the address lines below also
                // need the customer-address setting.
                builder.printRaw((app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName()).getBytes(charset));
                if(app.isPrintCustomerAddress()){
                    if(sales.getPartner().getAddress()!=null && !sales.getPartner().getAddress().isEmpty()){
                        builder.printRaw(sales.getPartner().getAddress().getBytes(charset));
                    }
                    if(sales.getPartner().getCity()!=null && !sales.getPartner().getCity().isEmpty()){
                        builder.printRaw(sales.getPartner().getCity().getBytes(charset));
                    }
                    if(sales.getPartner().getState()!=null && !sales.getPartner().getState().isEmpty()){
                        builder.printRaw(sales.getPartner().getState().getBytes(charset));
                    }
                    if(sales.getPartner().getCountry()!=null && !sales.getPartner().getCountry().isEmpty()){
                        builder.printRaw(sales.getPartner().getCountry().getBytes(charset));
                    }
                    if(sales.getPartner().getPostal()!=null && !sales.getPartner().getPostal().isEmpty()){
                        builder.printRaw(sales.getPartner().getPostal().getBytes(charset));
                    }
                }
            }
            builder.printRaw("===============================".getBytes(charset));
            // The copy banner is framed by the separator above and another one below it, and
            // appears only on reprints.
            if (copy) {
                builder.printRaw(("* * * "+app.getResources().getString(R.string.text_receipt_copy)+" * * *").getBytes(charset));
                builder.printRaw("===============================".getBytes(charset));
            }

            //print sales line(s)
            for (Sales.Line line:sales.getLines()) {
                if(app.isPrintItemCode()){
                    builder.printRaw(line.getArticle().getItemCode().getBytes(charset));
                }

                // Descriptions longer than 32 characters are wrapped by the loop below; an empty
                // description prints no line at all.
                String line1 = line.getArticle().getDescription();
                String line2 = "";
                //split the description into chunks of at most 32 chars
                while(line1.length()>0){
                    String temp = "";
                    if(line1.length()>32) {
                        temp = line1.substring(0,32);
                        line2 = line1.substring(32);
                        line1 = temp;
                    }
                    else
                        line2 = "";

                    builder.printRaw(line1.getBytes(charset));
                    line1 = line2;
                }

                // On the quantity line, the left part is a two-space indent, the quantity, the
                // unit and the unit price; the gross line amount is right-aligned after it.
                String line4 = "  " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom()
                        + " x " + app.getMoneyFormat().format(line.getPrice());

                // Padding is whatever is left of the 32 columns after both parts. Example: "  2
                // pcs x 5.00" is 14 characters and "10.00" is 5, so 13 spaces make exactly 32. If
                // the parts exceed 32 the padding is negative, repeat returns an empty string and
                // the line is simply longer.
                int padSpace = 32 - line4.length();
                String tempstr = app.getMoneyFormat().format(line.getGrossAmount());
                padSpace = padSpace - tempstr.length();
                line4 = line4 + repeat(" ", padSpace);
                line4 = line4+tempstr;
                builder.printRaw(line4.getBytes(charset));

                //discount per line
                if(line.getDiscount()!=0){
                    // Line discount and line tax print only when nonzero, as plain label lines
                    // without right alignment.
                    line4 = app.getResources().getString(R.string.text_receipt_discount)+
                            " ("+ app.getMoneyFormat().format(line.getDiscount())+")";
                    builder.printRaw(line4.getBytes(charset));
                }
                //tax per line
                if(line.getTax()!=0){
                    line4 =  app.getResources().getString(R.string.text_receipt_tax)+": "
                        + app.getMoneyFormat().format(line.getTax());
                    builder.printRaw(line4.getBytes(charset));
                }

                //Sales team info (if any)
                if(app.isPrintSalesTeam()){
                    // For each team member the full name is used unless it is blank after
                    // trimming, in which case the email is shown instead.
                    if(line.getTeam1()!=null) {
                        if(!line.getTeam1().getFullName().trim().isEmpty())
                            builder.printRaw(app.getResources().getString(R.string.text_print_team1,
                                    line.getTeam1().getFullName()).getBytes(charset));
                        else builder.printRaw(app.getResources().getString(R.string.text_print_team1,
                                line.getTeam1().getEmail()).getBytes(charset));
                    }
                    if(line.getTeam2()!=null) {
                        if(!line.getTeam2().getFullName().trim().isEmpty())
                            builder.printRaw(app.getResources().getString(R.string.text_print_team2,
                                    line.getTeam2().getFullName()).getBytes(charset));
                        else builder.printRaw(app.getResources().getString(R.string.text_print_team2,
                                line.getTeam2().getEmail()).getBytes(charset));
                    }
                }

                //remarks per line(if any)
                if(app.isPrintNote()){
                    if(line.getNote()!=null && !line.getNote().isEmpty()) {
                        // The note marker and the note text are sent as two separate raw prints.
                        builder.printRaw("*) ".getBytes(charset));
                        builder.printRaw(line.getNote().getBytes(charset));
                    }
                }
            }
            builder.printRaw("===============================".getBytes(charset));

            //gross amount
            String line = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
            // Totals rows use the same 32-column right alignment as item lines: label on the left,
            // padding, then the amount.
            int padSpace = 32 - line.length();
            String temp = app.getMoneyFormat().format(sales.getGrossAmount());
            padSpace = padSpace - temp.length();
            // Gross prints only when it differs from net by at least 0.0001, or when the tax is at
            // least 0.0001 in absolute value.
            line = line + repeat(" ", padSpace) + temp;
            //print Gross amount if there is Discount/Tax applied
            if(!((Math.abs(sales.getGrossAmount()-sales.getNetAmount())<0.0001)
                    && (Math.abs(sales.getTax())<0.0001)))
                builder.printRaw(line.getBytes(charset));

            //discount total
            line = app.getResources().getString(R.string.text_receipt_discount) + ": ";
            padSpace = 32 - line.length();
            // This row shows the discount not covered by the document discount: gross minus net
            // minus DiscTotal. Example: gross 100, net 85 and DiscTotal 5 give (10) here and (5)
            // on the document-discount row.
            temp = "(" + app.getMoneyFormat().format(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal()) + ")";
            padSpace = padSpace - temp.length();
            line = line + repeat(" ", padSpace) + temp;
            //print discount if any
            if(!(Math.abs(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal())<0.0001))
                builder.printRaw(line.getBytes(charset));

            //discount per doc
            line = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
            padSpace = 32 - line.length();
            temp = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
            padSpace = padSpace - temp.length();
            line = line + repeat(" ", padSpace) + temp;
            //print discount if any
            if(!(Math.abs(sales.getDiscTotal())<0.0001))
                builder.printRaw(line.getBytes(charset));

            //Service charge
            line = app.getStore().getServiceChargeText()+": ";
            // The service charge label comes from the store settings rather than string resources;
            // the row prints only when the charge is nonzero.
            padSpace = 32 - line.length();
            temp = app.getMoneyFormat().format(sales.getServiceCharge());
            padSpace = padSpace-temp.length();
            line = line+repeat(" ",padSpace)+temp;
            //print service charge if any
            if(!(Math.abs(sales.getServiceCharge())<0.0001))
                builder.printRaw(line.getBytes(charset));

            //Tax amount
            line = app.getResources().getString(R.string.text_receipt_tax) + ": ";
            padSpace = 32 - line.length();
            // The tax row adds the service-charge tax to the sales tax and is skipped when that
            // sum is within 0.0001 of zero.
            temp = app.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
            padSpace = padSpace - temp.length();
            line = line + repeat(" ", padSpace) + temp;
            //print tax if any
            if(!(Math.abs(sales.getTax()+sales.getServiceChargeTax())<0.0001))
                builder.printRaw(line.getBytes(charset));

            //Doc total
            line = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
            padSpace = 32 - line.length();
            // The total row always prints and puts the currency before the amount, so the currency
            // counts toward the right-aligned width.
            temp = app.getCurrency()+" "+ app.getMoneyFormat().format(sales.getTotalAmount());
            padSpace = padSpace - temp.length();
            line = line + repeat(" ", padSpace) + temp;
            builder.printRaw(line.getBytes(charset));

            //Quantity total
            line = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
            temp = app.getQuantityFormat().format(sales.getTotalQuantity());
            // The quantity total is not aligned; it follows the label after a single space.
            line = line + repeat(" ", 1) + temp;
            builder.printRaw(line.getBytes(charset));

            Payment payment = sales.getPayment();

            // The payment block is chosen by the pay method type code: T, C, E or CR. Any other
            // code prints no payment lines. The amounts shown come from the sale's payment object.
            if("T".equals(payMethod.getType())) {
                //print cash info
                line = app.getResources().getString(R.string.text_receipt_cash) + ": ";
                padSpace = 32 - line.length();
                temp = app.getCurrency()+" "+app.getMoneyFormat()
                        .format(payment.getPaid());
                padSpace = padSpace - temp.length();
                line = line + repeat(" ", padSpace) + temp;
                builder.printRaw(line.getBytes(charset));
                //print change info (if any)
                line = app.getResources().getString(R.string.text_receipt_change) + ": ";
                padSpace = 32 - line.length();
                temp = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getChanges());
                padSpace = padSpace - temp.length();
                line = line + repeat(" ", padSpace) + temp;
                // The change row is always built but printed only when the change is nonzero.
                if(!(Math.abs(payment.getChanges())<0.0001))
                    builder.printRaw(line.getBytes(charset));

            }
            else if("C".equals(payMethod.getType())) {
                //print credit card info
                line = app.getResources().getString(R.string.text_receipt_card) + ": ";
                padSpace = 32 - line.length();
                temp = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
                padSpace = padSpace - temp.length();
                line = line + repeat(" ", padSpace) + temp;
                builder.printRaw(line.getBytes(charset));

                line = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
                padSpace = 32 - line.length();
                // The cardholder name is padded like an amount, right-aligned to column 32.
                temp = payment.getCardname();
                padSpace = padSpace - temp.length();
                line = line + repeat(" ", padSpace) + temp;
                builder.printRaw(line.getBytes(charset));

                line = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
                padSpace = 32 - line.length();
                // The card number is masked to at most its first four characters plus a fixed
                // suffix. Example: "1234567890" prints "1234-xxxx-xxxx-xxxx", and "12" prints
                // "12-xxxx-xxxx-xxxx". digit is capped at the string length so substring stays in
                // range.
                int digit = 4;
                if(payment.getCardno().length()<digit)
                    digit = payment.getCardno().length();
                temp = payment.getCardno().substring(0,digit)+"-xxxx-xxxx-xxxx";
                padSpace = padSpace - temp.length();
                line = line + repeat(" ", padSpace) + temp;
                builder.printRaw(line.getBytes(charset));
            }
            else if("E".equals(payMethod.getType())) {
                //print info of E-money
                line = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                // Padding subtracts the pay method name length up front, which right-aligns the
                // name within the 32 columns.
                padSpace = 32 - line.length() - payMethod.getName().length();
                line = line + repeat(" ", padSpace)+payMethod.getName();
                builder.printRaw(line.getBytes(charset));

                line = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
                padSpace = 32 - line.length();
                temp = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
                padSpace = padSpace - temp.length();
                line = line + repeat(" ", padSpace) + temp;
                builder.printRaw(line.getBytes(charset));
            } else if("CR".equals(payMethod.getType())) {

                //print due date for credit sales
                line = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
                // The due date is formatted twice, once to measure its width and once to append
                // it.
                padSpace = 32 - line.length() - app.getDateFormat().format(payment.getDueDate()).length();
                line = line + repeat(" ", padSpace)+app.getDateFormat().format(payment.getDueDate());
                builder.printRaw(line.getBytes(charset));

                //print info of credit sales
                line = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                padSpace = 32 - line.length() - payMethod.getName().length();
                line = line + repeat(" ", padSpace)+payMethod.getName();
                builder.printRaw(line.getBytes(charset));

                line = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
                padSpace = 32 - line.length();
                temp = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
                padSpace = padSpace - temp.length();
                line = line + repeat(" ", padSpace) + temp;
                builder.printRaw(line.getBytes(charset));
            }

            builder.feedLine();

            // The footer prints only when it is present and non-empty.
            if (app.getReceiptFooter() != null && !app.getReceiptFooter().isEmpty()){
                builder.printRaw(app.getReceiptFooter().getBytes(charset));
            }

            // The cut is the last command added, after the footer.
            builder.cut(printer.command.PrinterCommand.CutType.PartialCutWithFeed);
        } catch (EposException e) {
            e.printStackTrace();
        }

        return builder.toBytes();
    }

    /**
     * Concatenates s length times. A length of zero or below returns an empty string, which is how
     * over-wide rows end up unpadded.
     */
    public String repeat(String s, int length) {
        StringBuffer b = new StringBuffer();
        //getting the spaces
        for(int i=1;i<=length;i++) {
            b.append(s);
        }
        return b.toString();
    }
}
