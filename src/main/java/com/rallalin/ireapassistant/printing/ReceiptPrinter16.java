/*
 * Builds an Epson ePOS receipt for the app's last sale by queuing header, item, total, payment and
 * footer commands on a Printer object. The constructor takes a snapshot of the sale and the
 * selected pay method from the app, then sets line width, font and cutting from the printer model
 * name. printReceipt appends everything in printed order and right-aligns amounts by padding with
 * spaces to lineWidth. Only the cash drawer pulse is sent at once through sendData; later commands
 * stay queued, since this class never sends them. printReceipt reads logoPath whenever logo
 * printing is enabled, so setLogoPath must be called first.
 */
package com.rallalin.ireapassistant.printing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class ReceiptPrinter16 {

    private Printer printer;
    /**
     * Snapshot of app.getLastSales() taken in the constructor, so a later change to the app's last
     * sale does not reach an existing instance.
     */
    private Sales sales;
    private PayMethod payMethod;
    private iReapAssistant app;
    private String logoPath;
    /**
     * When true, the receipt is a reprint: the drawer pulse is skipped and a copy banner is
     * printed under the header ruler.
     */
    private boolean copy = false;
    /**
     * Characters per printed line, used for the '=' rulers, description wrapping and right
     * alignment: 40 by default, 42 for the P20 Bluetooth model and 46 for TM-T82X.
     */
    private int lineWidth = 40;
    // -1 keeps the printer's current font
    private int textFont = -1;
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    /**
     * When false, printReceipt ends with a longer paper feed instead of a cut command.
     */
    private boolean cutEnabled = true;

    /**
     * Model names are matched exactly, so any model not listed keeps the 40-column width, the
     * printer's current font and cutting.
     */
    public ReceiptPrinter16(Printer printer, iReapAssistant app) {
        this.printer = printer;
        this.sales = app.getLastSales();
        this.payMethod = app.getSelectedPayMethod();
        this.app = app;
        if("EPSON P20 Bluetooth".equals(app.getPrinterModel())) {
            lineWidth = 42;
            textFont = Printer.FONT_B;
            cutEnabled = false;
        }
        if("TM-T82X".equals(app.getPrinterModel())) {
            lineWidth = 46;
        }

        if("TM-U220 Type D".equals(app.getPrinterModel())) {
            cutEnabled = false;
        }
    }

    /**
     * Call before printReceipt; the flag is read while the receipt is being built.
     */
    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    /**
     * Returns true once every command is queued and false when an Epos2Exception escapes. Logo and
     * cut failures are caught inside and do not change the result. Other runtime exceptions, such
     * as a missing payment, propagate to the caller.
     */
    public boolean printReceipt() {
        try {
            if (textFont != -1) {
                printer.addTextFont(textFont);
            }

            // With logo printing on but no usable path (empty, "0" or the settings summary
            // placeholder), the logo stored on the printer under keys 32,32 is printed. With logo
            // printing off, neither logo is printed. Otherwise the logo image is read from the
            // file.
            if(!app.isPrintLogo() || this.logoPath.equals("") || this.logoPath.equals("0") || this.logoPath.equals(app.getResources().getString(R.string.setting_summary_pathLogo))) {
                if(app.isPrintLogo()) {
                    printer.addLogo(32,32);
                }
            }else{
                try {
                    printer.addTextAlign(Printer.ALIGN_CENTER);
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_4444 uses two bytes per pixel instead of four, which keeps a large
                    // logo's decode memory down. The purgeable and shareable hints are ignored by
                    // newer Android versions.
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    File imgFile = new File(this.logoPath);
                    Bitmap imagen = BitmapFactory.decodeStream(new FileInputStream(imgFile), null, options);
                    // decodeStream returns null for a file it cannot decode; the image is then
                    // skipped and only the alignment reset runs.
                    if (imagen != null) {
                        printer.addImage(imagen, 0, 0,
                                imagen.getWidth(),
                                imagen.getHeight(),
                                Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT);
                        // Frees the bitmap's pixel memory once it has been passed to addImage.
                        if (!imagen.isRecycled()) {
                            imagen.recycle();
                        }
                    }
                    // Restores left alignment so the following text lines are not centered.
                    printer.addTextAlign(Printer.ALIGN_LEFT);
                } catch (Exception e) {
                    Log.e("error print image ", String.valueOf(e.getMessage()));
                }
            }

            newLine();
            newLine();

            // The drawer pulse is skipped for copies, so a reprint does not open the cash drawer.
            // sendData transmits everything queued so far, logo included. Its failure is ignored
            // so that drawer problems do not stop the receipt.
            if(!copy) {
                try {
                    printer.addPulse(0, 0);
                    printer.sendData(Printer.PARAM_DEFAULT);
                } catch (Epos2Exception ex) {

                }
            }

            if(!"".equals(app.getReceiptTitle())) {
                printer.addText(app.getReceiptTitle());
                newLine();
            }
            printer.addText(app.getStoreName());
            newLine();

            if(app.isPrintStoreAddress()) {
                if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
                    printer.addText(app.getStoreAddress());
                    newLine();
                }

                if (app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
                    printer.addText(app.getStoreCity());
                    newLine();
                }

                if (app.getStoreState() != null && !"".equals(app.getStoreState())) {
                    printer.addText(app.getStoreState());
                    newLine();
                }

                if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
                    printer.addText(app.getStoreCountry());
                    newLine();
                }

                if (app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
                    printer.addText(app.getStorePhone());
                    newLine();
                }
            }
            // A full-width ruler; with lineWidth 40 it is forty '=' characters.
            printer.addText(repeatString("=", lineWidth));
            newLine();

            if(app.isPrintStoreTax()) {
                printer.addText(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
                newLine();
            }
            // Document date of the sale, as opposed to the optional transaction line below, which
            // uses the current time of printing.
            printer.addText(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));
            newLine();

            if(app.isPrintedDate()) {
                printer.addText(app.getResources().getString(R.string.text_receipt_transaction) + ": " + app.getDateTimeFormat().format(new Date()));
                newLine();
            }

            printer.addText(app.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum());
            newLine();

            // The hold number is printed under the order-name label, and only when present.
            if (sales.getHoldNo()!= null && !sales.getHoldNo().isEmpty()) {
                printer.addText(app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());
                newLine();
            }

            // Customer block, printed only when the sale has a partner. Each address part is
            // printed on its own line only when it is non-empty.
            if (sales.getPartner() != null) {
                printer.addText(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
                newLine();
                if(app.isPrintCustomerAddress()) {
                    if (sales.getPartner().getAddress()!= null && !sales.getPartner().getAddress().isEmpty()) {
                        printer.addText(sales.getPartner().getAddress());
                        newLine();
                    }
                    if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {
                        printer.addText(sales.getPartner().getCity());
                        newLine();
                    }
                    if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {
                        printer.addText(sales.getPartner().getState());
                        newLine();
                    }
                    if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) {
                        printer.addText(sales.getPartner().getCountry());
                        newLine();
                    }
                    if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {
                        printer.addText(sales.getPartner().getPostal());
                        newLine();
                    }
                }
            }

            printer.addText(repeatString("=", lineWidth));
            newLine();
            if (copy) {
                printer.addText("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");
                newLine();
                printer.addText(repeatString("=", lineWidth));
                newLine();
            }
            // Inside this loop the local String named sales shadows the field, so the field is not
            // reachable in the loop body.
            for (Sales.Line line : sales.getLines()) {
                if(app.isPrintItemCode()) {
                    printer.addText(line.getArticle().getItemCode());
                    newLine();
                }

                String description = line.getArticle().getDescription();

                // Hard-wraps the description into chunks of lineWidth characters with no regard
                // for word breaks. For example, 95 characters at width 40 print as lines of 40, 40
                // and 15.
                while (description.length() > 0) {
                    String sub = "";
                    if (description.length() > lineWidth) {
                        sub = description.substring(0, lineWidth);
                        description = description.substring(lineWidth);
                    } else {
                        sub = description;
                        description = "";
                    }
                    printer.addText(sub);
                    newLine();
                }

                // Quantity, unit and price go on the left and the gross line amount on the right.
                // For example, with width 40, a 16-character left part and the 6-character amount
                // "30,000" give xPos 40-16-6 = 18 spaces. If xPos goes negative, makePadding
                // returns "", and the line runs past the width.
                String sales = "  " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom() + " x " + app.getMoneyFormat().format(line.getPrice());
                int xPos = lineWidth - sales.length();
                String amount = app.getMoneyFormat().format(line.getGrossAmount());
                xPos = xPos - amount.length();
                String space = makePadding(" ", xPos);
                printer.addText(sales + space + amount);
                newLine();
                // Exact comparison with zero, so any non-zero discount, even a tiny one, prints.
                if (line.getDiscount() != 0) {
                    String disc = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(line.getDiscount()) + ")";
                    printer.addText(disc);
                    newLine();
                }
                if (line.getTax() != 0) {
                    String tax = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(line.getTax());
                    printer.addText(tax);
                    newLine();
                }

                // Each assigned team member is shown by full name, falling back to email when the
                // trimmed name is blank.
                if(app.isPrintSalesTeam()) {
                    if (line.getTeam1() != null) {
                        if(!line.getTeam1().getFullName().trim().isEmpty()) {
                            printer.addText(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getFullName()));
                            newLine();
                        }else{
                            printer.addText(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getEmail()));
                            newLine();
                        }
                    }
                    if (line.getTeam2() != null) {
                        if(!line.getTeam2().getFullName().trim().isEmpty()) {
                            printer.addText(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getFullName()));
                            newLine();
                        }else{
                            printer.addText(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getEmail()));
                            newLine();
                        }
                    }
                }

                if(app.isPrintNote() && line.getNote()!= null && !line.getNote().isEmpty()) {
                    String note = "*) " + line.getNote();
                    printer.addText(note);
                    newLine();
                }
            }
            printer.addText(repeatString("=", lineWidth));
            newLine();

            // Each totals row computes label, amount and padding the same way, then prints only
            // when its value is not within 0.0001 of zero. The gross row is hidden only when gross
            // equals net and tax is zero.
            String gross = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
            int xPos = lineWidth - gross.length();
            String amount = app.getMoneyFormat().format(sales.getGrossAmount());
            xPos = xPos - amount.length();
            String space = makePadding(" ", xPos);
            if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001 && Math.abs(sales.getTax()) < 0.0001 )) {
                printer.addText(gross + space + amount);
                newLine();
            }

            String disc = app.getResources().getString(R.string.text_receipt_discount) + ": ";
            xPos = lineWidth - disc.length();
            // The discount row shows gross minus net minus discTotal in parentheses. For example,
            // gross 100, net 85 and discTotal 5 print (10) here and (5) on the total-discount row
            // below.
            amount = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
            xPos = xPos - amount.length();
            space = makePadding(" ", xPos);
            if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) {
                printer.addText(disc + space + amount);
                newLine();
            }

            //discount tambahan
            String disctotal = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
            xPos = lineWidth - disctotal.length();
            amount = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
            xPos = xPos - amount.length();
            space = makePadding(" ", xPos);
            if(!(Math.abs(sales.getDiscTotal()) < 0.0001)) {
                printer.addText(disctotal + space + amount);
                newLine();
            }


            // The service charge label comes from the store settings rather than a string
            // resource.
            String service = app.getStore().getServiceChargeText()+ ": ";
            xPos = lineWidth - service.length();
            amount = app.getMoneyFormat().format(sales.getServiceCharge());
            xPos = xPos - amount.length();
            space = makePadding(" ", xPos);
            if(!(Math.abs(sales.getServiceCharge()) < 0.0001 ) ) {
                printer.addText(service + space + amount);
                newLine();
            }
            String tax = app.getResources().getString(R.string.text_receipt_tax) + ": ";
            xPos = lineWidth - tax.length();
            // Line tax and service charge tax are combined into one tax row.
            amount = app.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
            xPos = xPos - amount.length();
            space = makePadding(" ", xPos);
            if(!(Math.abs(sales.getTax()+sales.getServiceChargeTax()) < 0.0001 ) ) {
                printer.addText(tax + space + amount);
                newLine();
            }

            // The grand total is always printed, with the currency prefixed to the amount.
            String youpay = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
            xPos = lineWidth - youpay.length();
            amount = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
            xPos = xPos - amount.length();
            space = makePadding(" ", xPos);
            printer.addText(youpay + space + amount);
            newLine();

            String totalitem = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
            xPos = lineWidth - totalitem.length();
            amount = app.getQuantityFormat().format(sales.getTotalQuantity());
            xPos = xPos - amount.length();
            // The total quantity follows its label after one space instead of being right-aligned.
            space = makePadding(" ", 1);
            printer.addText(totalitem + space + amount);
            newLine();

            // The payment section depends on the pay method type code: "T" prints paid and change,
            // "C" paid, holder and masked card number, "E" method name and paid, "CR" due date,
            // method name and paid. Any other code prints no payment lines.
            Payment payment = sales.getPayment();
            if ("T".equals(payMethod.getType())) {
                String cash = app.getResources().getString(R.string.text_receipt_cash) + ": ";
                xPos = lineWidth - cash.length();
                amount = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                xPos = xPos - amount.length();
                space = makePadding(" ", xPos);
                printer.addText(cash + space + amount);
                newLine();

                String change = app.getResources().getString(R.string.text_receipt_change) + ": ";
                xPos = lineWidth - change.length();
                amount = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getChanges());
                xPos = xPos - amount.length();
                space = makePadding(" ", xPos);
                // The change row is printed only when the change is non-zero.
                if (!(Math.abs(payment.getChanges()) < 0.0001)) {
                    printer.addText(change + space + amount);
                    newLine();
                }
            } else if ("C".equals(payMethod.getType())) {
                String cardpay = app.getResources().getString(R.string.text_receipt_card) + ": ";
                xPos = lineWidth - cardpay.length();
                amount = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                xPos = xPos - amount.length();
                space = makePadding(" ", xPos);
                printer.addText(cardpay + space + amount);
                newLine();

                String cardholder = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
                xPos = lineWidth - cardholder.length();
                // Card holder name is right-aligned. A name longer than the remaining width gets
                // no padding and overflows the line.
                String cardname = payment.getCardname();
                xPos = xPos - cardname.length();
                space = makePadding(" ", xPos);
                printer.addText(cardholder + space + cardname);
                newLine();

                String cardno = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
                xPos = lineWidth - cardno.length();
                // Keeps at most the first four characters of the card number and appends a fixed
                // mask. For example, "4111222233334444" prints as "4111-xxxx-xxxx-xxxx" and "12"
                // prints as "12-xxxx-xxxx-xxxx".
                int subLength = 4;
                if(payment.getCardno().length() < 4){
                    subLength = payment.getCardno().length();
                }
                amount = payment.getCardno().substring(0, subLength) + "-xxxx-xxxx-xxxx";
                xPos = xPos - amount.length();
                space = makePadding(" ", xPos);
                printer.addText(cardno + space + amount);
                newLine();
            } else if ("E".equals(payMethod.getType())) {
                String paym = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                xPos = lineWidth - paym.length() - payMethod.getName().length();
                space = makePadding(" ", xPos);
                printer.addText(paym + space + payMethod.getName());
                newLine();

                String cardpay = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
                xPos = lineWidth - cardpay.length();
                amount = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                xPos = xPos - amount.length();
                space = makePadding(" ", xPos);
                printer.addText(cardpay + space + amount);
                newLine();
            } else if ("CR".equals(payMethod.getType())) {
                String paym = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
                // The formatted due date is measured first so that it ends at the right margin.
                xPos = lineWidth - paym.length() - app.getDateFormat().format(payment.getDueDate()).length() ;
                space = makePadding(" ", xPos);
                printer.addText(paym + space + app.getDateFormat().format(payment.getDueDate()));
                newLine();

                paym = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                xPos = lineWidth - paym.length() - payMethod.getName().length();
                space = makePadding(" ", xPos);
                printer.addText(paym + space + payMethod.getName());
                newLine();

                String creditpay = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
                xPos = lineWidth - creditpay.length();
                amount = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                xPos = xPos - amount.length();
                space = makePadding(" ", xPos);
                printer.addText(creditpay + space + amount);
                newLine();
            }

            // A blank line separates the payment section from the optional footer.
            newLine();
            if (app.getReceiptFooter() != null && !app.getReceiptFooter().isEmpty()) {
                printer.addText(app.getReceiptFooter());
            }
            // Models without cutting get four feed lines so the footer clears the tear bar, then
            // return without adding a cut.
            if(!cutEnabled) {
                printer.addFeedLine(4);
                return true;
            }

            // Feeds two lines before the cut. A cut error is logged and the receipt is still
            // reported as built.
            printer.addFeedLine(2);
            try{
                printer.addCut(1);
                printer.addFeedPosition(3);
            }catch(Exception ex){
                Log.d("error cutting : ", String.valueOf(ex.getMessage()));
            }
            return true;
        } catch (Epos2Exception ex) {
            Log.d(ReceiptPrinter16.class.getName(), "failed preparing receipt", ex);
            return false;
        }
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }



    /**
     * Queues a line break as text. It throws Epos2Exception like the other add calls, so its
     * failures end printReceipt with false.
     */
    public void newLine() throws Epos2Exception {
        printer.addText("\n");
    }

    /**
     * Concatenates c count times; a count of zero or less gives "".
     */
    public String repeatString(String c, int count) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
    /**
     * Same logic as repeatString. A negative count from the alignment arithmetic yields an empty
     * string, so no padding is added.
     */
    public String makePadding(String c, int count) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
