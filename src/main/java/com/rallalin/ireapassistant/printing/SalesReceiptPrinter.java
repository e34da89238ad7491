/*
 * Turns a Sales document into StarPRNT printer command bytes and writes them to a Star printer
 * session. buildReceipt assembles, in order: reset, a drawer kick unless the receipt is a copy,
 * the store header, the tax id, the date, the hold number, an optional customer block, an optional
 * copy banner, the item lines, a totals block, and a feed with a partial cut. All text is encoded
 * as US-ASCII. printReceipt calls buildReceipt, writes the result to the session given at
 * construction, and then releases that session. The copy flag is read while building, so setCopy
 * must be called before printReceipt or buildReceipt.
 */
package com.rallalin.ireapassistant.printing;

import android.util.Log;

import com.epson.eposprint.EposException;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.star.PrinterSession;
import printersdk.star.StarIoPortException;
import printer.command.PrinterCommand;
import printer.command.PrinterCommandFactory;

import java.nio.charset.Charset;
import java.text.DecimalFormat;

public class SalesReceiptPrinter {

    private DecimalFormat decimalFormat = new DecimalFormat("##.##");

    private Sales sales;
    /**
     * Supplied by the caller and released by printReceipt, which then sets this field to null.
     */
    private PrinterSession port;
    private iReapAssistant app;

    /**
     * is this receipt a copy
     * if YES, then don't open the drawer
     */
    private boolean copy = false;

    /**
     * Only stores references; no printer I/O happens until printReceipt.
     */
    public SalesReceiptPrinter(Sales sales, iReapAssistant app, PrinterSession port){
        this.sales = sales;
        this.app = app;
        this.port = port;
    }

    /**
     * When true, buildReceipt skips openDrawer and adds the copy banner after the customer block.
     */
    public void setCopy(boolean copy){
        this.copy=copy;
    }

    public void printReceipt(){

        try {

            byte[] receiptsSend = buildReceipt();

            // The whole receipt goes out in a single write of the full byte array.
            this.port.write(receiptsSend, 0, receiptsSend.length);

        } catch (StarIoPortException e) {
            e.printStackTrace();
        } finally {
            // The finally block releases the session whether the write succeeds or throws, then
            // clears the field.
            if (port != null) {
                try {
                    PrinterSession.release(port);
                    port = null;
                    Log.d(this.getClass().getName(), "port released");
                } catch (StarIoPortException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public byte[] buildReceipt(){

        //printer command
        PrinterCommand command = PrinterCommandFactory.createCommand(PrinterCommandFactory.Emulation.StarPRNT);

        //reset
        command.reset();

        //open drawer
        if(!this.copy) {
            // The drawer kick is placed right after the reset, before any text.
            command.openDrawer(PrinterCommand.DrawerPin.No1);
        }

        //charset
        Charset charset = Charset.forName("US-ASCII");


        try {

            Log.d(this.getClass().getName(), "building receipt");

            command.feedLine();

            if(this.app.isPrintLogo()) {
                Log.d(this.getClass().getName(), "printing logo");
                command.setTextSize(PrinterCommand.TextSize.Normal, 1);
            }


            command.feedLine();

            // The search text is printed above the store name only when it is not the empty
            // string.
            if(!"".equals(this.app.getSearchText())) {
                command.printRaw(this.app.getSearchText().getBytes(charset));
            }

            command.printRaw(this.app.getStoreName().getBytes(charset));
            // Each store address part is printed only when it is neither null nor empty.
            if(this.app.isPrintStoreAddress()) {
                if (this.app.getStoreAddress() != null && !"".equals(this.app.getStoreAddress())) {
                    command.printRaw(this.app.getStoreAddress().getBytes(charset));
                }
                if (this.app.getStoreCity() != null && !"".equals(this.app.getStoreCity())) {
                    command.addRaw(this.app.getStoreCity().getBytes(charset));
                }
                if (this.app.getStoreState() != null && !"".equals(this.app.getStoreState())) {
                    command.printRaw(this.app.getStoreState().getBytes(charset));
                }
                if (this.app.getStoreCountry() != null && !"".equals(this.app.getStoreCountry())) {
                    command.printRaw(this.app.getStoreCountry().getBytes(charset));
                }
                if (this.app.getStorePhone() != null && !"".equals(this.app.getStorePhone())) {
                    command.printRaw(this.app.getStorePhone().getBytes(charset));
                }
            }
            command.printRaw("================================".getBytes(charset));
            if(this.app.isPrintStoreTax()) {
                command.printRaw((this.app.getResources().getString(R.string.text_receipt_tax_id) + ": " + this.app.getDescription()).getBytes(charset));
            }
            command.printRaw((this.app.getResources().getString(R.string.text_receipt_date) + ": " + this.app.getDateFormat().format(this.sales.getDocDate())).getBytes(charset));
            command.printRaw((this.app.getResources().getString(R.string.text_printorder_name) + ": " + this.sales.getHoldNo()).getBytes(charset));
            // The customer block appears only when a partner is set. Its address fields are
            // further gated by isPrintCustomerAddress, and each is skipped when null or empty.
            if(this.sales.getPartner() != null){
                command.printRaw((this.app.getResources().getString(R.string.text_receipt_customer)+": "+this.sales.getPartner().getName()).getBytes(charset));
                if(this.app.isPrintCustomerAddress()) {
                    if (this.sales.getPartner().getAddress() != null && !"".equals(this.sales.getPartner().getAddress())) {
                        command.printRaw(this.sales.getPartner().getAddress().getBytes(charset));
                    }
                    if (this.sales.getPartner().getCity() != null && !"".equals(this.sales.getPartner().getCity())) {
                        command.printRaw(this.sales.getPartner().getCity().getBytes(charset));
                    }
                    if (this.sales.getPartner().getState() != null && !"".equals(this.sales.getPartner().getState())) {
                        command.printRaw(this.sales.getPartner().getState().getBytes(charset));
                    }
                    if (this.sales.getPartner().getCountry() != null && !"".equals(this.sales.getPartner().getCountry())) {
                        command.printRaw(this.sales.getPartner().getCountry().getBytes(charset));
                    }
                    if (this.sales.getPartner().getPostal() != null && !"".equals(this.sales.getPartner().getPostal())) {
                        command.printRaw(this.sales.getPartner().getPostal().getBytes(charset));
                    }
                }
            }
            command.printRaw("===============================".getBytes(charset));

            if(this.copy){
                // Prints the banner between the header and the items, as "* * * " plus the copy
                // text plus " * * *".
                command.printRaw(("* * * "+this.app.getResources().getString(R.string.text_receipt_copy) + " * * *").getBytes(charset));
                command.printRaw("===============================".getBytes(charset));
            }

            String desc;
            String _desc;

            for (Sales.Line line : this.sales.getLines()) {

                if(this.app.isPrintItemCode()){
                    command.printRaw(line.getArticle().getItemCode().getBytes(charset));
                }

                desc = line.getArticle().getDescription();

                // wrap the description into 32-character lines
                while(desc.length()>0) {
                    // Each piece is a separate printRaw call. For example, a 70-character
                    // description gives pieces of 32, 32 and 6 characters.
                    if (desc.length()>32){
                        _desc = desc.substring(0, 32);
                        desc = desc.substring(32);

                        command.printRaw(_desc.getBytes(charset));
                    }
                    else {
                        _desc = desc;
                        desc = "";
                        command.printRaw(_desc.getBytes(charset));
                    }
                }

                // The left part is two spaces, the quantity, the unit, " x " and the unit price;
                // the line's gross amount is right-aligned after it.
                String label =  "  " + this.app.getQuantityFormat().format(line.getQuantity())+" "+line.getArticle().getUom()+" x "+this.app.getMoneyFormat().format(line.getPrice());

                String result = this.app.getMoneyFormat().format(line.getGrossAmount());

                // Pads the line to 32 columns. For example, label "  2 pcs x 5.00" (14 characters)
                // and result "10.00" (5) give 13 spaces. If label and result together exceed 32
                // characters, the count is negative, repeat returns an empty string, and the line
                // runs past 32.
                String spaces = repeat(" ", 32 - label.length() - result.length());

                command.printRaw((label+spaces+result).getBytes(charset));

                // The discount and tax lines appear only when their values differ from zero,
                // compared exactly.
                if(line.getDiscount() != 0){
                    command.printRaw((this.app.getResources().getString(R.string.text_receipt_discount)+" ("+this.app.getMoneyFormat().format(line.getDiscount())+")").getBytes(charset));
                }
                if(line.getTax() != 0){
                    command.printRaw((this.app.getResources().getString(R.string.text_receipt_tax)+": "+this.app.getMoneyFormat().format(line.getTax())).getBytes(charset));
                }

                if (this.app.isPrintNote() && line.getNote() != null && !line.getNote().isEmpty()) {
                    command.printRaw("*) ".getBytes(charset));
                    command.printRaw((line.getNote()).getBytes(charset));
                }

            }

            command.printRaw("===============================".getBytes(charset));
            String label = this.app.getResources().getString(R.string.text_receipt_grossamount) + ": ";

            String result = this.app.getMoneyFormat().format(this.sales.getGrossAmount());

            String spaces = repeat(" ", 32 - label.length() - result.length());

            // The gross line is skipped only when gross and net differ by less than 0.0001 and the
            // tax is also under 0.0001 in absolute value. The tolerance absorbs floating-point
            // rounding.
            if( !(  (Math.abs(this.sales.getGrossAmount()-this.sales.getNetAmount()) < 0.0001) &&
                    (Math.abs(this.sales.getTax()) < 0.0001)
                  )
              ) {
                command.printRaw((label + spaces + result).getBytes(charset));
            }

            label = this.app.getResources().getString(R.string.text_receipt_discount) + ": ";

            // The shown discount is gross minus net minus discTotal. For example, gross 100, net
            // 85 and discTotal 10 print the formatted 5 in parentheses.
            result = "("+this.app.getMoneyFormat().format(this.sales.getGrossAmount()-this.sales.getNetAmount()-this.sales.getDiscTotal())+")";

            spaces = repeat(" ", 32 - label.length() - result.length());

            if( !(Math.abs(this.sales.getGrossAmount()-this.sales.getNetAmount()-this.sales.getDiscTotal()) < 0.0001) ) {
                command.printRaw((label + spaces + result).getBytes(charset));
            }

            label = this.app.getResources().getString(R.string.text_receipt_discount_total) + ": ";

            result = "("+this.app.getMoneyFormat().format(this.sales.getDiscTotal())+")";

            spaces = repeat(" ", 32 - label.length() - result.length());

            // The discount-total line appears only when discTotal is at least 0.0001 away from
            // zero.
            if( !(Math.abs(this.sales.getDiscTotal()) < 0.0001) ) {
                command.printRaw((label + spaces + result).getBytes(charset));
            }


            // The service-charge label text comes from the store setting rather than a string
            // resource.
            label = this.app.getStore().getServiceChargeText() + ": ";

            result = this.app.getMoneyFormat().format(this.sales.getServiceCharge());

            spaces = repeat(" ", 32 - label.length() - result.length());

            if( !(Math.abs(this.sales.getServiceCharge()) < 0.0001) ) {
                command.printRaw((label + spaces + result).getBytes(charset));
            }

            label = this.app.getResources().getString(R.string.text_receipt_tax) + ": ";

            // The tax line combines the sale tax and the service-charge tax. For example, 10 and 1
            // print as the formatted 11.
            result = this.app.getMoneyFormat().format(this.sales.getTax()+this.sales.getServiceChargeTax());

            spaces = repeat(" ", 32 - label.length() - result.length());

            if( !(Math.abs(this.sales.getTax()+this.sales.getServiceChargeTax()) < 0.0001) ) {
                command.printRaw((label + spaces + result).getBytes(charset));
            }

            label = this.app.getResources().getString(R.string.text_receipt_totalamount) + ": ";

            // The total amount is always printed, prefixed by the currency and a space. That
            // prefix counts toward the 32-column padding.
            result = this.app.getCurrency() + " " + this.app.getMoneyFormat().format(this.sales.getTotalAmount());

            spaces = repeat(" ", 32 - label.length() - result.length());

            command.printRaw((label + spaces + result).getBytes(charset));

            label = this.app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";

            // The quantity line uses one fixed space and is not right-aligned.
            spaces = repeat(" ", 1);

            result = this.app.getQuantityFormat().format(this.sales.getTotalQuantity());

            command.printRaw((label+spaces+result).getBytes(charset));

            command.feedLine();
            // Feeds one line, then issues a partial cut with feed as the last command.
            command.cut(PrinterCommand.CutType.PartialCutWithFeed);

        } catch (EposException e) {
            e.printStackTrace();
        }

        return command.toBytes();

    }

    /**
     * Appends word the given number of times. For zero or a negative count the result is an empty
     * string.
     */
    public String repeat(String word, int times) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i <= times; i++) {
            buffer.append(word);
        }
        return buffer.toString();
    }

}
