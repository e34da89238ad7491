/*
 * Builds a sales receipt and sends it to a Bluetooth printer, laid out for rows of 32 characters.
 * The constructor only stores the device, the sale and the app settings. setCopy, setLogoPath and
 * setPayMethod must be called before print. print connects and writes the receipt in a fixed
 * order: logo, store header, document details, item lines, totals, payment block and footer.
 * Right-aligned rows are padded with repeat so that label, spaces and value fill 32 columns. Any
 * exception is logged and ends the rest of the receipt; the instance is then handed to a closer on
 * a new thread.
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

import printersdk.bluetooth.BluetoothPrinter;
import printersdk.bluetooth.PrinterStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class BluetoothReceiptPrinter4 {

    /**
     * When true, print adds a banner built from the text_receipt_copy string, centered as far as
     * its length allows, under the header separator and above the items.
     */
    private boolean copy = false;
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    private BluetoothDevice bluetoothDevice;
    private Sales sales;
    /**
     * Selects which payment block print writes. print reads its type without a null check, so it
     * must be set through setPayMethod first. If it is null, the exception is logged, and the
     * payment block and footer are not printed.
     */
    private PayMethod payMethod;
    private iReapAssistant app;
    /**
     * Created in the constructor and used for every write in print; the same instance is passed to
     * the closer thread.
     */
    BluetoothPrinter printer;
    /**
     * Must not be null while logo printing is enabled, because print calls equals on it before it
     * opens the file.
     */
    private String logoPath;

    /**
     * Only stores its arguments and creates the printer object; no connection is made until print.
     */
    public BluetoothReceiptPrinter4(BluetoothDevice btDevice, Sales sale, iReapAssistant app) {
        this.bluetoothDevice = btDevice;
        this.sales = sale;
        this.app = app;
        printer = new BluetoothPrinter();
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }
    public void setLogoPath(String logoPath) {this.logoPath=logoPath;}
    public void setPayMethod(PayMethod payMethod) {this.payMethod=payMethod;}

    /**
     * Either connect fails and only an error is logged, or the whole receipt is written and
     * flushed inside one try block. The closer thread runs after that block, so it starts whether
     * or not printing threw.
     */
    public void print() {
        // If connect returns false, nothing is printed and no closer thread is started.
        if (printer.connect(bluetoothDevice)) {
            try {
                printer.initialize();
                printer.printText("");

                // The logo is printed only when the setting is on and the path is neither empty
                // nor equal to the setting_summary_pathLogo string.
                if(app.isPrintLogo()&&!logoPath.equals("")&&!logoPath.equals(app.getResources().getString(R.string.setting_summary_pathLogo))) {
                    printer.sendCommand(PrinterStyle.ALIGN_CENTER);
                    BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                    // ARGB_4444 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which
                    // halves the bitmap's memory.
                    bfoOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    bfoOptions.inPurgeable = true;
                    bfoOptions.inInputShareable = true;

                    File pathFile = new File(logoPath);
                    // A missing file throws FileNotFoundException here. The catch block logs it,
                    // so nothing after the logo is printed for this receipt.
                    InputStream streamLogo = new FileInputStream(pathFile);
                    Bitmap bm = BitmapFactory.decodeStream(streamLogo, null, bfoOptions);

                    printer.sendCommand(PrinterStyle.ALIGN_CENTER);
                    printer.printImage(bm);
                    // Frees the bitmap's pixel memory once the image has been sent, since it is
                    // not used again.
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }
                    // Returns to left alignment so the header and every later row are not centered
                    // like the logo.
                    printer.sendCommand(PrinterStyle.ALIGN_LEFT);
                    printer.sendCommand(PrinterStyle.LINE_FEED);
                }

                if (!"".equals(app.getReceiptTitle())) {
                    printer.printText(app.getReceiptTitle());
                }

                printer.printText(app.getStoreName());

                // Each address part goes on its own line and is skipped when null or empty, so
                // missing fields leave no blank rows.
                if (app.isPrintStoreAddress()) {
                    if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
                        printer.printText(app.getStoreAddress());
                    }
                    if (app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
                        printer.printText(app.getStoreCity());
                    }
                    if (app.getStoreState() != null && !"".equals(app.getStoreState())) {
                        printer.printText(app.getStoreState());
                    }
                    if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
                        printer.printText(app.getStoreCountry());
                    }
                    if (app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
                        printer.printText(app.getStorePhone());
                    }
                }
                // Exactly 32 '=' characters, one full printer row, sent as raw bytes like the
                // other full-width rows.
                printer.printBytes("================================"
                        .getBytes());

                if (app.isPrintStoreTax()) {
                    printer.printText(app.getResources().getString(
                            R.string.text_receipt_tax_id)
                            + ": " + app.getDescription());
                }

                // This is the sale's document date. The optional transaction line below stamps the
                // moment of printing instead.
                printer.printText(app.getResources().getString(R.string.text_receipt_date)
                        + ": " + app.getDateFormat().format(sales.getDocDate()));

                if(app.isPrintedDate()) {
                    printer.printText(app.getResources().getString(R.string.text_receipt_transaction)
                            + ": " + app.getDateTimeFormat().format(new Date()));
                }

                printer.printText(app.getResources().getString(R.string.text_receipt_salesno)
                        + ": " + sales.getDocNum());

                // The customer block appears only when the sale has a partner; address parts
                // follow the same null-or-empty skipping as the store address.
                if (sales.getPartner() != null) {
                    printer.printText(app.getResources().getString(R.string.text_receipt_customer)
                            + ": " + sales.getPartner().getName());
                    if (app.isPrintCustomerAddress()) {
                        if (sales.getPartner().getAddress() != null &&
                                !sales.getPartner().getAddress().isEmpty()) {
                            printer.printText(sales.getPartner().getAddress());
                        }
                        if (sales.getPartner().getCity() != null &&
                                !sales.getPartner().getCity().isEmpty()) {
                            printer.printText(sales.getPartner().getCity());
                        }
                        if (sales.getPartner().getState() != null &&
                                !sales.getPartner().getState().isEmpty()) {
                            printer.printText(sales.getPartner().getState());
                        }
                        if (sales.getPartner().getCountry() != null &&
                                !sales.getPartner().getCountry().isEmpty()) {
                            printer.printText(sales.getPartner().getCountry());
                        }
                        if (sales.getPartner().getPostal() != null &&
                                !sales.getPartner().getPostal().isEmpty()) {
                            printer.printText(sales.getPartner().getPostal());
                        }
                    }
                }

                printer.printBytes("================================"
                        .getBytes());

                if (copy) {
                    String copyText = "* * * "
                            + app.getResources().getString(
                            R.string.text_receipt_copy) + " * * *";
                    // Half of the leftover width becomes the left padding. For example, a
                    // 16-character banner leaves 16 columns, so 8 spaces come first. A banner
                    // longer than 32 gives a negative count, and repeat then adds no spaces.
                    int spc = 32 - copyText.length();
                    String space = repeat(" ", spc / 2);
                    printer.printText(space
                            + "* * * "
                            + app.getResources().getString(
                            R.string.text_receipt_copy) + " * * *");
                    printer.printBytes("================================"
                            .getBytes());
                }

                // Each line prints an optional item code, the wrapped description, the
                // quantity-times-price row, then optional discount, tax, team and note rows.
                for (Sales.Line ln : sales.getLines()) {
                    if(app.isPrintItemCode()) {
                        printer.printText(ln.getArticle().getItemCode());
                    }
                    String wSB = ln.getArticle().getDescription();
                    // Cuts the description into 32-character chunks. Chunks of exactly 32
                    // characters go out through printBytes and a shorter last chunk through
                    // printText. For example, 70 characters give 32 and 32 via printBytes, then 6
                    // via printText. 64 characters give two printBytes chunks.
                    while (wSB.length() > 0) {
                        if (wSB.length() > 32) {
                            String printSB = wSB.substring(0, 32);
                            wSB = wSB.substring(32);
                            printer.printBytes(printSB.getBytes());
                        } else {
                            if(wSB.length()==32) {
                                printer.printBytes(wSB.getBytes());
                            } else {
                                printer.printText(wSB);
                            }
                            wSB = "";
                        }
                    }
                    String grossAmount = "  " + app.getQuantityFormat().format(ln.getQuantity())
                            + " " + ln.getArticle().getUom() + " x "
                            + app.getMoneyFormat().format(ln.getPrice());
                    // Aligns the line total to column 32. For example, "  2 pcs x 5.00" is 14
                    // characters, leaving 18 columns. A value of "10.00" takes 5 of them, so 13
                    // spaces are inserted.
                    int rightlen = 32 - grossAmount.length();
                    String rightChar = app.getMoneyFormat().format(ln.getGrossAmount());
                    String sSpace = repeat(" ", rightlen - rightChar.length());

                    printer.printBytes((grossAmount + sSpace + rightChar)
                            .getBytes());
                    // Line discount and tax are compared with exact zero, unlike the summary rows
                    // below, which use a 0.0001 tolerance.
                    if (ln.getDiscount() != 0) {
                        String discAmount = app.getResources().getString(
                                R.string.text_receipt_discount)
                                + " ("
                                + app.getMoneyFormat().format(ln.getDiscount()) + ")";
                        printer.printText(discAmount);
                    }
                    if (ln.getTax() != 0) {
                        String taxAmount = app.getResources().getString(
                                R.string.text_receipt_tax)
                                + ": " + app.getMoneyFormat().format(ln.getTax());
                        printer.printText(taxAmount);
                    }
                    if (app.isPrintSalesTeam()) {
                        if (ln.getTeam1()!=null) {
                            // Uses the member's full name when it is not blank after trimming;
                            // otherwise the email fills the same text_print_team1 template.
                            if (!ln.getTeam1().getFullName().trim().isEmpty()) {
                                printer.printText(app.getResources()
                                        .getString(R.string.text_print_team1, ln.getTeam1().getFullName()));
                            } else {
                                printer.printText(app.getResources()
                                        .getString(R.string.text_print_team1, ln.getTeam1().getEmail()));
                            }
                        }

                        if (ln.getTeam2()!=null) {
                            if (!ln.getTeam2().getFullName().trim().isEmpty()) {
                                    printer.printText(app.getResources()
                                            .getString(R.string.text_print_team2, ln.getTeam2().getFullName()));
                            } else {
                                printer.printText(app.getResources()
                                        .getString(R.string.text_print_team2, ln.getTeam2().getEmail()));
                            }
                        }
                    }
                    // The note is printed with a "*) " prefix, only when notes are enabled and the
                    // text is non-empty.
                    if (app.isPrintNote() && ln.getNote()!=null && !ln.getNote().isEmpty()) {
                        String noteNo = "*) " + ln.getNote();
                        printer.printText(noteNo);
                    }
                }

                printer.printBytes("================================"
                        .getBytes());

                String grossReceipt = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                int leftrlen = 32 - grossReceipt.length();
                String rightsChar = app.getMoneyFormat().format(sales.getGrossAmount());
                String leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                // The gross row is hidden only when gross equals net and tax is zero, both within
                // 0.0001. In that case the total row alone carries the amount.
                if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount())<0.0001 && Math.abs(sales.getTax())<0.0001)) {
                    printer.printBytes((grossReceipt + leftsSpace + rightsChar)
                            .getBytes());
                }

                String discReceipt = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                leftrlen = 32 - discReceipt.length();
                // The remaining discount is gross minus net minus the discount total. For example,
                // gross 100, net 90 and a discount total of 4 print the formatted 6 in
                // parentheses.
                rightsChar = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal())<0.0001)) {
                    printer.printBytes((discReceipt + leftsSpace + rightsChar)
                            .getBytes());
                }

                discReceipt = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                leftrlen = 32 - discReceipt.length();
                rightsChar = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                if(!(Math.abs(sales.getDiscTotal())<0.0001)) {
                    printer.printBytes((discReceipt + leftsSpace + rightsChar)
                            .getBytes());
                }

                // The caption comes from the store's service charge text rather than a string
                // resource, so its length, and therefore the padding, varies by store.
                String serviceChargeCaption = app.getStore().getServiceChargeText() + ": ";
                leftrlen = 32 - serviceChargeCaption.length();
                rightsChar = app.getMoneyFormat().format(sales.getServiceCharge());
                leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                if(!(Math.abs(sales.getServiceCharge())<0.0001)) {
                    printer.printBytes((serviceChargeCaption + leftsSpace + rightsChar)
                            .getBytes());
                }

                String taxReceipt = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                leftrlen = 32 - taxReceipt.length();
                // The tax row sums item tax and service charge tax, and is hidden when that sum is
                // within 0.0001 of zero.
                rightsChar = app.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
                leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                if(!(Math.abs(sales.getTax()+sales.getServiceChargeTax())<0.0001)) {
                    printer.printBytes((taxReceipt + leftsSpace + rightsChar)
                            .getBytes());
                }

                // The total row is always printed. The value carries the currency prefix. For
                // example, a 7-character label and the value "$ 12.50" leave 18 spaces between
                // them.
                String totalReceipt = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                leftrlen = 32 - totalReceipt.length();
                rightsChar = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                printer.printBytes(
                        (totalReceipt + leftsSpace + rightsChar).getBytes());

                String qtyReceipt = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                leftrlen = 32 - qtyReceipt.length();
                rightsChar = app.getQuantityFormat().format(sales.getTotalQuantity());
                // The quantity row is not right-aligned: label and value are always separated by a
                // single space.
                leftsSpace = repeat(" ", 1);
                printer.printText(qtyReceipt + leftsSpace + rightsChar);

                Payment payment = sales.getPayment();
                // Type "T" prints the paid amount and, when it is non-zero, the change. "C", "E"
                // and "CR" have their own blocks, and any other type prints no payment rows.
                if ("T".equals(payMethod.getType())) {
                    String cashReceipt = app.getResources()
                            .getString(R.string.text_receipt_cash) + ": ";
                    leftrlen = 32 - cashReceipt.length();
                    rightsChar = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                    printer.printBytes((cashReceipt + leftsSpace + rightsChar).getBytes());

                    String changeReceipt = app.getResources()
                            .getString(R.string.text_receipt_change) + ": ";
                    leftrlen = 32 - changeReceipt.length();
                    rightsChar = app.getCurrency() + " " +
                            app.getMoneyFormat().format(payment.getChanges());
                    leftsSpace = repeat(" ", leftrlen - rightsChar.length());

                    if(!(Math.abs(payment.getChanges())<0.0001)) {
                        printer.printBytes((changeReceipt + leftsSpace + rightsChar).getBytes());
                    }
                } else if ("C".equals(payMethod.getType())) {
                    String cardReceipt = app.getResources()
                            .getString(R.string.text_receipt_card) + ": ";
                    leftrlen = 32 - cardReceipt.length();
                    rightsChar = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                    printer.printBytes((cardReceipt + leftsSpace + rightsChar).getBytes());

                    String holderReceipt = app.getResources()
                            .getString(R.string.text_receipt_cardholder) + ": ";
                    leftrlen = 32 - holderReceipt.length();
                    // The cardholder name is padded like a value. If it is null, the exception
                    // ends the receipt here.
                    rightsChar = payment.getCardname();
                    leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                    printer.printBytes((holderReceipt + leftsSpace + rightsChar).getBytes());

                    String cnoReceipt = app.getResources()
                            .getString(R.string.text_receipt_cardno) + ": ";
                    leftrlen = 32 - cnoReceipt.length();
                    int len = 4;
                    // Keeps at most the first four characters of the card number and masks the
                    // rest. For example, "1234567890123456" prints as "1234-xxxx-xxxx-xxxx", and
                    // "12" prints as "12-xxxx-xxxx-xxxx".
                    if(payment.getCardno().length()<len) len = payment.getCardno().length();
                    rightsChar = payment.getCardno().substring(0, len) + "-xxxx-xxxx-xxxx";
                    leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                    printer.printBytes((cnoReceipt + leftsSpace + rightsChar).getBytes());
                } else if ("E".equals(payMethod.getType())) {
                    String payReceipt = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    // Here the padding subtracts the method name length directly, so the name ends
                    // at column 32.
                    leftrlen = 32 - payReceipt.length() - payMethod.getName().length();
                    leftsSpace = repeat(" ", leftrlen);
                    printer.printBytes((payReceipt + leftsSpace + payMethod.getName()).getBytes());

                    String amtReceipt = app.getResources()
                            .getString(R.string.text_receipt_emoney) + ": ";
                    leftrlen = 32 - amtReceipt.length();
                    rightsChar = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                    printer.printBytes((amtReceipt + leftsSpace + rightsChar).getBytes());

                } else if ("CR".equals(payMethod.getType())) {
                    // The credit block prints the due date, the payment method name and the
                    // credited amount, each right-aligned to column 32.
                    String dueReceipt = app.getResources()
                            .getString(R.string.form_text_paycr_duedate) + ": ";
                    leftrlen = 32 - dueReceipt.length()
                            - app.getDateFormat().format(payment.getDueDate()).length();
                    leftsSpace = repeat(" ", leftrlen);
                    printer.printBytes((dueReceipt + leftsSpace
                            + app.getDateFormat().format(payment.getDueDate())).getBytes());

                    String payReceipt = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    leftrlen = 32 - payReceipt.length() - payMethod.getName().length();
                    leftsSpace = repeat(" ", leftrlen);
                    printer.printBytes((payReceipt + leftsSpace + payMethod.getName()).getBytes());

                    String creditReceipt = app.getResources()
                            .getString(R.string.text_receipt_credit_sales) + ": ";
                    leftrlen = 32 - creditReceipt.length();
                    rightsChar = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    leftsSpace = repeat(" ", leftrlen - rightsChar.length());
                    printer.printBytes((creditReceipt + leftsSpace + rightsChar).getBytes());
                }

                // A full row of 32 spaces separates the payment block from the footer.
                printer.printBytes(repeat(" ", 32).getBytes());

                // print Footer
                if (app.getReceiptFooter()!=null && !app.getReceiptFooter().isEmpty()) {
                    printer.printText(app.getReceiptFooter());
                }

                // double space printing
                printer.printText("");
                printer.printText("");
                // Pushes any buffered output to the printer before the closer thread is started.
                printer.flush();
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null", so a log
                // line is still written.
                Log.e(BluetoothReceiptPrinter4.class.getName(), String.valueOf(e.getMessage()));
            }
            // close BT channel
            new Thread(new SalesSlipPrinterCloser(this)).start();

        } else {
            Log.e(BluetoothReceiptPrinter4.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Returns str joined times times. Zero or a negative count yields an empty string, so a row
     * whose label and value exceed the width is printed unpadded and longer than the width.
     */
    public String repeat(String str, int times) {
        StringBuffer ret = new StringBuffer();
        for (int i = 1; i <= times; i++) {
            ret.append(str);
        }
        return ret.toString();
    }
}
