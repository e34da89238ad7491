/*
 * Prints a full sales receipt on a Bluetooth printer at 32 characters per line. printReceipt
 * connects and optionally prints a logo image; for an original (not a copy) it also sends the two
 * ESC p commands. It then writes the header (title, store, address, tax id, dates, document
 * number, customer), each sale line and the totals block. Payment rows chosen by the pay method's
 * type and the footer follow. Callers set the copy flag, logo path and pay method before
 * printReceipt, since it reads them directly. Most right-aligned rows are label + spaces + value,
 * with the space count derived from the 32-character width.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Date;

import printersdk.bluetooth.BluetoothPrinter;
import printersdk.bluetooth.PrinterStyle;

public class SalesReceiptPrintJob {
    private iReapAssistant app;
    private BluetoothDevice device;
    /**
     * Package-visible so SalesReceiptPrintCloser can disconnect it and set it to null after
     * printing.
     */
    BluetoothPrinter printer;
    /**
     * Not set by the constructor. When logo printing is on, setLogoPath must run first, because
     * printReceipt calls equals on this field and a null would abort the printout in the outer
     * catch.
     */
    String logoPath;
    private Sales sales;
    /**
     * Read unconditionally in the payment section via getType(), so it has to be set before
     * printReceipt.
     */
    private PayMethod payMethod;
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    /**
     * When true, the receipt gets a centered copy banner and the two ESC p commands are skipped.
     */
    private boolean copy = false;

    public SalesReceiptPrintJob(BluetoothDevice device, Sales sales, iReapAssistant app)
    {
        this.device = device;
        this.sales = sales;
        this.app = app;
        printer = new BluetoothPrinter();
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setLogoPath(String logoPath)
    {
        this.logoPath = logoPath;
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }


    public void printReceipt()
    {
        // On connection failure only an error is logged; no closer thread is started.
        if (printer.connect(device))
        {
            try
            {
                printer.initialize();

                if(app.isPrintLogo()) {
                    // The logo is printed only when logo printing is enabled and the path is
                    // neither empty nor equal to the setting_summary_pathLogo string resource.
                    if (!logoPath.equals("") && !logoPath.equals(app.getResources().getString(R.string.setting_summary_pathLogo))) {
                        printer.sendCommand(PrinterStyle.IMAGE_BEGIN);
                        // ARGB_4444 stores two bytes per pixel instead of the four of ARGB_8888,
                        // and the purgeable options let the system reclaim the decoded pixels,
                        // lowering memory use for the logo.
                        BitmapFactory.Options bo = new BitmapFactory.Options();
                        bo.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        bo.inPurgeable = true;
                        bo.inInputShareable = true;

                        File blogo = new File(logoPath);
                        Bitmap bLogoMap = BitmapFactory.decodeStream(new FileInputStream(blogo), null, bo);

                        printer.sendCommand(PrinterStyle.IMAGE_BEGIN);
                        printer.printImage(bLogoMap);
                        // The bitmap is recycled right after printImage, so its pixel memory is
                        // freed before the text part of the receipt.
                        if (bLogoMap != null) {
                            if (!bLogoMap.isRecycled()) {
                                bLogoMap.recycle();
                                bLogoMap = null;
                            }
                        }
                        // Sent after the image and before any text, completing the image command
                        // sequence opened with IMAGE_BEGIN.
                        printer.sendCommand(PrinterStyle.IMAGE_END);
                        printer.sendCommand(PrinterStyle.POST_IMAGE);
                    }
                }

                // Originals only. Each command has its own try, so if the first fails the second
                // is still sent, and any failure message is printed on the receipt itself.
                if(!this.copy) {
                    // ESC p pulse on pin 0 and pin 1 (cash drawer kick)
                    try {
                        byte[] b1 = new byte[5];
                        b1[0] = 0x1B;
                        b1[1] = 0x70;
                        b1[2] = 0;
                        b1[3] = 0x32;
                        b1[4] = 0x32;
                        printer.sendCommand(b1);
                    } catch (Exception e) {
                        printer.printText(" error : "+e.getMessage());
                    }

                    try {
                        byte[] b2 = new byte[5];
                        b2[0] = 0x1B;
                        b2[1] = 0x70;
                        b2[2] = 1;
                        b2[3] = 0x32;
                        b2[4] = 0x32;
                        printer.sendCommand(b2);
                    } catch (Exception e) {
                        printer.printText(" error : "+e.getMessage());
                    }
                }


                // The title line is skipped only when the receipt title is exactly an empty
                // string.
                if(!"".equals(app.getReceiptTitle()))
                {
                    printer.printText(app.getReceiptTitle());
                }
                printer.printText(app.getStoreName());

                // With store address printing on, each of address, city, state, country and phone
                // gets its own line, and null or empty values are left out.
                if(app.isPrintStoreAddress()) {
                    if ((app.getStoreAddress() != null) && (!"".equals(app.getStoreAddress()))) {
                        printer.printText(app.getStoreAddress());
                    }

                    if ((app.getStoreCity() != null) && (!"".equals(app.getStoreCity()))) {
                        printer.printText(app.getStoreCity());
                    }
                    if ((app.getStoreState() != null) && (!"".equals(app.getStoreState()))) {
                        printer.printText(app.getStoreState());
                    }
                    if ((app.getStoreCountry() != null) && (!"".equals(app.getStoreCountry()))) {
                        printer.printText(app.getStoreCountry());
                    }
                    if ((app.getStorePhone() != null) && (!"".equals(app.getStorePhone()))) {
                        printer.printText(app.getStorePhone());
                    }
                }

                printer.printBytes("================================".getBytes());

                if (app.isPrintStoreTax())
                {
                    printer.printText(app.getResources().getString(R.string.text_receipt_tax_id)
                            + ": " + app.getDescription());
                }

                printer.printText(app.getResources().getString(R.string.text_receipt_date)
                        + ": " + app.getDateFormat().format(sales.getDocDate()));

                // The transaction row shows the time of printing (a new Date) in the date-time
                // format, not the sale's document date printed above.
                if (app.isPrintedDate())
                {
                    printer.printText(app.getResources().getString(R.string.text_receipt_transaction)
                            + ": " + app.getDateTimeFormat().format(new Date()));
                }

                printer.printText(app.getResources().getString(R.string.text_receipt_salesno)
                        + ": " + sales.getDocNum());

                // The customer block appears only when the sale has a partner. Its address parts
                // also need the customer address option, and each is skipped when null or empty.
                if (sales.getPartner() != null)
                {
                    printer.printText(app.getResources().getString(R.string.text_receipt_customer)
                            + ": " + sales.getPartner().getName());

                    if (app.isPrintCustomerAddress())
                    {
                        if ((sales.getPartner().getAddress() != null)
                                && (!sales.getPartner().getAddress().isEmpty()))
                        {
                            printer.printText(sales.getPartner().getAddress());
                        }
                        if ((sales.getPartner().getCity() != null)
                                && (!sales.getPartner().getCity().isEmpty()))
                        {
                            printer.printText(sales.getPartner().getCity());
                        }
                        if ((sales.getPartner().getState() != null)
                                && (!sales.getPartner().getState().isEmpty()))
                        {
                            printer.printText(sales.getPartner().getState());
                        }
                        if ((sales.getPartner().getCountry() != null)
                                && (!sales.getPartner().getCountry().isEmpty()))
                        {
                            printer.printText(sales.getPartner().getCountry());
                        }
                        if ((sales.getPartner().getPostal() != null)
                                && (!sales.getPartner().getPostal().isEmpty()))
                        {
                            printer.printText(sales.getPartner().getPostal());
                        }
                    }
                }


                printer.printBytes("================================".getBytes());

                // Centers the banner in 32 columns by prepending half the leftover width. If the
                // resource text is "COPY", the label "* * * COPY * * *" has 16 characters, so 16 /
                // 2 = 8 spaces go in front; a label over 32 characters gets no padding.
                if(this.copy) {
                    String label = "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *";
                    int label_right_space = 32 - label.length();

                    printer.printText(repeatString(" ", label_right_space/2) + label);

                    printer.printBytes("================================".getBytes());
                }

                for (Sales.Line detail : sales.getLines()) {

                    if(app.isPrintItemCode()) {
                        printer.printText(detail.getArticle().getItemCode());
                    }
                    // Full 32-character chunks are sent with printBytes and the shorter remainder
                    // with printText. A 75-character description prints as 32 + 32 via printBytes
                    // and 11 via printText; an empty description prints no line.
                    String fullText = detail.getArticle().getDescription();
                    // Wrap the description at 32 characters per line
                    while (fullText.length() > 0) {

                        if (fullText.length() > 32) {
                            String line1 = fullText.substring(0, 32);
                            fullText = fullText.substring(32);
                            printer.printBytes(line1.getBytes());
                        } else {
                            if (fullText.length() == 32) {
                                printer.printBytes(fullText.getBytes());
                            } else {
                                printer.printText(fullText);
                            }

                            fullText = "";
                        }
                    }

                    // Second line of the item: a two-space indent, quantity, unit, " x " and unit
                    // price, with the gross amount pushed to the right edge.
                    String linePart2 = "  "
                            + app
                            .getQuantityFormat()
                            .format(
                                    detail.getQuantity()) + " "
                            + detail.getArticle().getUom() + " x "
                            + app.getMoneyFormat().format(detail.getPrice());
                    String totalPart2 = app.getMoneyFormat().format(
                            detail.getGrossAmount());
                    // Padding is 32 minus both parts. "  2 pcs x 5.00" (14 chars) and "10.00" (5
                    // chars) give 13 spaces, for 32 in all. If the parts already exceed 32, the
                    // count is negative, repeatString returns "" and the amount follows the price
                    // directly.
                    int part2size = 32 - linePart2.length();

                    String str = repeatString(" ",
                            part2size - totalPart2.length());
                    String result = linePart2 + str + totalPart2;

                    printer.printBytes(result.getBytes());

                    // Discount and tax rows appear only for nonzero values, and the discount is
                    // shown in parentheses.
                    if (detail.getDiscount() != 0) {
                        String discValue = "";
                        discValue = app.getResources().getString(
                                R.string.text_receipt_discount)
                                + " ("
                                + app.getMoneyFormat().format(detail.getDiscount())
                                + ")";
                        printer.printText(discValue);
                    }

                    if (detail.getTax() != 0) {
                        String taxValue = app.getResources().getString(
                                R.string.text_receipt_tax)
                                + ": "
                                + app.getMoneyFormat().format(detail.getTax());
                        printer.printText(taxValue);
                    }

                    // For each assigned team member the full name is used unless it is blank after
                    // trimming; in that case the email is printed through the same
                    // text_print_team1/2 format.
                    if (app.isPrintSalesTeam()) {

                        if (detail.getTeam1() != null) {
                            if (!detail.getTeam1().getFullName().trim().isEmpty()) {
                                printer.printText(app.getResources().getString(R.string.text_print_team1, detail.getTeam1().getFullName()));
                            } else {
                                printer.printText(app.getResources().getString(R.string.text_print_team1, detail.getTeam1().getEmail()));
                            }
                        }

                        if (detail.getTeam2() != null) {
                            if (!detail.getTeam2().getFullName().trim().isEmpty()) {
                                printer.printText(app.getResources().getString(R.string.text_print_team2, detail.getTeam2().getFullName()));
                            } else {
                                printer.printText(app.getResources().getString(R.string.text_print_team2, detail.getTeam2().getEmail()));
                            }
                        }
                    }

                    if (app.isPrintNote())
                    {
                        // Notes require note printing and a non-empty note; linePart2 is reused to
                        // hold the "*) " line.
                        if (detail.getNote() != null && !detail.getNote().isEmpty()) {
                            linePart2 = "*) " + detail.getNote();
                            printer.printText(linePart2);
                        }
                    }

                }

                int qtyWidth;
                printer.printBytes("================================".getBytes());

                // The totals rows below share one pattern: qtyWidth is 32 minus the label, and the
                // value is padded by qtyWidth minus its own length. A 14-character label and a
                // 9-character value give 18 - 9 = 9 spaces.
                String totalText = app.getResources().getString(
                        R.string.text_receipt_grossamount)
                        + ": ";
                qtyWidth = 32 - totalText.length();
                String value = app.getMoneyFormat().format(sales.getGrossAmount());
                String str = repeatString(" ",
                        qtyWidth - value.length());
                String result = totalText + str + value;
                // Gross amount is printed only when it differs from net by at least 0.0001 or the
                // tax is nonzero; 0.0001 serves as the zero tolerance throughout this block.
                if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax()) < 0.0001)) {
                    printer.printBytes(result.getBytes());
                }

                totalText = app.getResources().getString(
                        R.string.text_receipt_discount)
                        + ": ";
                qtyWidth = 32 - totalText.length();
                // The first discount row shows the gross-net difference minus getDiscTotal().
                // Gross 100, net 85 and disc total 10 give (5) here and (10) on the next row; when
                // the whole difference equals disc total, this row is omitted.
                value = "("+app.getMoneyFormat().format((sales.getGrossAmount() - sales.getNetAmount()) - sales.getDiscTotal())+")";
                str = repeatString(" ",
                        qtyWidth - value.length());
                result = totalText + str + value;
                if(!(Math.abs((sales.getGrossAmount() - sales.getNetAmount()) - sales.getDiscTotal()) < 0.0001)) {
                    printer.printBytes(result.getBytes());
                }

                totalText = app.getResources().getString(
                        R.string.text_receipt_discount_total)
                        + ": ";
                qtyWidth = 32 - totalText.length();
                value = "("+app.getMoneyFormat().format(sales.getDiscTotal())+")";
                str = repeatString(" ",
                        qtyWidth - value.length());
                result = totalText + str + value;
                if(!(Math.abs(sales.getDiscTotal()) < 0.0001)) {
                    printer.printBytes(result.getBytes());
                }

                // The service charge label comes from the store settings rather than a string
                // resource, and the row is skipped when the charge is zero.
                totalText = app.getStore().getServiceChargeText()+": ";
                qtyWidth = 32 - totalText.length();
                value = app.getMoneyFormat().format(sales.getServiceCharge());
                str = repeatString(" ",
                        qtyWidth - value.length());
                result = totalText + str + value;
                if(!(Math.abs(sales.getServiceCharge()) < 0.0001)) {
                    printer.printBytes(result.getBytes());
                }

                totalText = app.getResources().getString(
                        R.string.text_receipt_tax)
                        + ": ";
                qtyWidth = 32 - totalText.length();
                // The tax row adds the service charge tax to the sales tax and is shown only when
                // that sum is nonzero.
                value = app.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
                str = repeatString(" ",
                        qtyWidth - value.length());
                result = totalText + str + value;
                if(!(Math.abs(sales.getTax()+sales.getServiceChargeTax()) < 0.0001)) {
                    printer.printBytes(result.getBytes());
                }

                totalText = app.getResources().getString(
                        R.string.text_receipt_totalamount)
                        + ": ";
                qtyWidth = 32 - totalText.length();
                // The total amount is always printed, prefixed with the currency and a space.
                value = app.getCurrency() + " "
                        + app.getMoneyFormat().format(sales.getTotalAmount());
                str = repeatString(" ",
                        qtyWidth - value.length());
                result = totalText + str + value;

                printer.printBytes(result.getBytes());

                totalText = app.getResources().getString(
                        R.string.text_receipt_totalquantity)
                        + ": ";
                // Total quantity is not right-aligned: the row is label, one space and the value,
                // printed with printText.
                qtyWidth = totalText.length();
                value = app.getQuantityFormat().format(
                        sales.getTotalQuantity());
                str = repeatString(" ", 1);
                result = totalText + str + value;
                printer.printText(result);

                // Payment rows depend on payMethod.getType(). "T", "C", "E" and "CR" each have a
                // block, and any other type adds no payment rows.
                Payment payment = sales.getPayment();

                // The "T" block prints the paid amount under the cash label and, when it is not
                // zero, the change.
                if ("T".equals(payMethod.getType())) {
                    totalText = app.getResources().getString(
                            R.string.text_receipt_cash)
                            + ": ";
                    qtyWidth = 32 - totalText.length();
                    value = app.getCurrency() + " "
                            + app.getMoneyFormat().format(payment.getPaid());
                    str = repeatString(" ",
                            qtyWidth - value.length());
                    result = totalText + str + value;
                    printer.printBytes(result.getBytes());

                    totalText = app.getResources().getString(
                            R.string.text_receipt_change)
                            + ": ";
                    qtyWidth = 32 - totalText.length();
                    value = app.getCurrency()
                            + " "
                            + app.getMoneyFormat().format(
                            payment.getChanges());
                    str = repeatString(" ",
                            qtyWidth - value.length());
                    result = totalText + str + value;
                    if(!(Math.abs(payment.getChanges()) < 0.0001)) {
                        printer.printBytes(result.getBytes());
                    }
                } else if ("C".equals(payMethod.getType())) {
                    totalText = app.getResources().getString(
                            R.string.text_receipt_card)
                            + ": ";
                    qtyWidth = 32 - totalText.length();
                    value = app.getCurrency() + " "
                            + app.getMoneyFormat().format(payment.getPaid());
                    str = repeatString(" ",
                            qtyWidth - value.length());
                    result = totalText + str + value;
                    printer.printBytes(result.getBytes());

                    // A cardholder name longer than the remaining width gets no padding rather
                    // than an error, since repeatString returns "" for negative counts.
                    totalText = app.getResources().getString(
                            R.string.text_receipt_cardholder)
                            + ": ";
                    qtyWidth = 32 - totalText.length();
                    value = payment.getCardname();
                    str = repeatString(" ",
                            qtyWidth - value.length());
                    result = totalText + str + value;
                    printer.printBytes(result.getBytes());

                    totalText = app.getResources().getString(
                            R.string.text_receipt_cardno)
                            + ": ";
                    qtyWidth = 32 - totalText.length();
                    // Only the first four characters of the card number are kept, followed by a
                    // fixed masked suffix. "4111222233334444" becomes "4111-xxxx-xxxx-xxxx", and
                    // "12" becomes "12-xxxx-xxxx-xxxx".
                    int len = 4;
                    if (payment.getCardno().length() < 4)
                    {
                        len = payment.getCardno().length();
                    }
                    value = payment.getCardno().substring(0, len)
                            + "-xxxx-xxxx-xxxx";
                    str = repeatString(" ",
                            qtyWidth - value.length());
                    result = totalText + str + value;
                    printer.printBytes(result.getBytes());

                } else if ("E".equals(payMethod.getType())) {
                    // The "E" block subtracts the method name from the width before padding, so
                    // the name ends at column 32. It then prints the paid amount under the e-money
                    // label.
                    totalText = app.getResources().getString(
                            R.string.payinfo_text_paymethod)
                            + ": ";
                    qtyWidth = 32 - totalText.length()
                            - payMethod.getName().length();
                    value = payMethod.getName();
                    str = repeatString(" ", qtyWidth);
                    result = totalText + str + value;
                    printer.printBytes(result.getBytes());

                    totalText = app.getResources().getString(
                            R.string.text_receipt_emoney)
                            + ": ";
                    qtyWidth = 32 - totalText.length();
                    value = app.getCurrency() + " "
                            + app.getMoneyFormat().format(payment.getPaid());
                    str = repeatString(" ",
                            qtyWidth - value.length());
                    result = totalText + str + value;
                    printer.printBytes(result.getBytes());
                } else if ("CR".equals(payMethod.getType())) {
                    totalText = app.getResources().getString(
                            R.string.form_text_paycr_duedate)
                            + ": ";
                    // The padding width is measured from the formatted due-date string, so the
                    // date ends flush right whatever date format the app uses.
                    qtyWidth = 32 - totalText.length()
                            - app.getDateFormat().format(payment.getDueDate()).length();
                    value = app.getDateFormat().format(payment.getDueDate());
                    str = repeatString(" ", qtyWidth);
                    result = totalText + str + value;
                    printer.printBytes(result.getBytes());

                    totalText = app.getResources().getString(
                            R.string.payinfo_text_paymethod)
                            + ": ";
                    qtyWidth = 32 - totalText.length()
                            - payMethod.getName().length();
                    value = payMethod.getName();
                    str = repeatString(" ", qtyWidth);
                    result = totalText + str + value;
                    printer.printBytes(result.getBytes());

                    totalText = app.getResources().getString(
                            R.string.text_receipt_credit_sales)
                            + ": ";
                    qtyWidth = 32 - totalText.length();
                    value = app.getCurrency() + " "
                            + app.getMoneyFormat().format(payment.getPaid());
                    str = repeatString(" ",
                            qtyWidth - value.length());
                    result = totalText + str + value;
                    printer.printBytes(result.getBytes());
                }

                // A 32-space line separates the payment rows from the footer.
                printer.printBytes(repeatString(" ", 32).getBytes());

                // The footer is printed only when it is non-null and non-empty.
                if ((app.getReceiptFooter() != null) && (!app.getReceiptFooter().isEmpty()))
                {
                    printer.printText(app.getReceiptFooter());
                }

                // Five lines of 32 spaces follow the footer before endPrint.
                printer.printBytes(repeatString(" ", 32).getBytes());
                printer.printBytes(repeatString(" ", 32).getBytes());
                printer.printBytes(repeatString(" ", 32).getBytes());

                printer.printBytes(repeatString(" ", 32).getBytes());
                printer.printBytes(repeatString(" ", 32).getBytes());

                printer.endPrint();


            } catch (Exception e){
                // An exception anywhere above is logged with its stack trace and skips the
                // remaining output, including endPrint.
                Log.e(SalesReceiptPrintJob.class.getName(), String.valueOf(e.getMessage()), e);
            }

            // Started after the try, so the connection is closed five seconds later even when
            // printing failed.
            new Thread(new SalesReceiptPrintCloser(this)).start();
        } else {
            Log.e(SalesReceiptPrintJob.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Builds str repeated n times. For n of zero or below the loop never runs and an empty string
     * is returned, so negative padding counts from the row layouts produce no padding instead of
     * throwing.
     */
    public String repeatString(String str, int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= n; i++) {
            sb.append(str);
        }
        return sb.toString();
    }
}
