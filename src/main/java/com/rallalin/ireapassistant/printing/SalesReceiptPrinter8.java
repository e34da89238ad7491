/*
 * Prints a sales receipt in 48-character rows through printersdk's BluetoothPrinter. The caller
 * builds it with the device, the sale and the app, sets the copy flag, logo path and payment
 * method, then calls print(). print() connects and writes the header, item rows, totals, payment
 * details and footer in that order, then disconnects. Two-column rows are built by padding between
 * a label and a right-hand value so the pair spans 48 characters, and these go out through
 * printBytes, while free text uses printLine. An exception in the printing body is logged and cuts
 * the receipt short, but the disconnect still runs.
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
import com.rallalin.ireapassistant.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Date;

import printersdk.bluetooth.BluetoothPrinter;
import printersdk.bluetooth.PrinterStyle;

public class SalesReceiptPrinter8 {

    /**
     * Set through setCopy; when true, a centered copy banner follows the header.
     */
    private boolean copy = false;
    private Sales sales;
    private String logoPath;
    /**
     * Must be set before print(), which reads its type to choose the payment section.
     */
    private PayMethod payMethod;
    private User user;

    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    private BluetoothPrinter printer;

    private iReapAssistant app;
    private BluetoothDevice device;

    /**
     * This constructor does not connect; print() opens the connection itself, whereas HoldPrinter5
     * connects when it is constructed.
     */
    public SalesReceiptPrinter8(BluetoothDevice device, Sales sales, iReapAssistant app) {
        this.device = device;
        this.sales = sales;
        this.app = app;

        // print() sets this to null at the end, so a second print() call on the same instance has
        // no printer to use.
        this.printer = new BluetoothPrinter();
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }


    /**
     * When logo printing is on, print() calls equals on this path, so it must be non-null. An
     * empty path, or one equal to the setting_summary_pathLogo string, prints no logo.
     */
    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Connects and writes the whole receipt in one pass. After the first exception, every later
     * step inside the try is skipped. Disconnect then runs whenever connect returned true.
     */
    public void print() {
        boolean connected = printer.connect(device);
        if (connected) {
            try {
                printer.initialize();

                if (app.isPrintLogo()) {
                    // The logo is skipped when the path is empty or still equals the
                    // setting_summary_pathLogo resource string; a path that does not exist on disk
                    // is skipped silently below.
                    if (!logoPath.equals("") && !this.logoPath.equals(app.getResources().getString(R.string.setting_summary_pathLogo))) {
                        printer.setStyle(PrinterStyle.LOGO_ALIGN);
                        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                        // ARGB_4444 stores two bytes per pixel instead of the default four, which
                        // halves the memory of the decoded bitmap.
                        bfoOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        bfoOptions.inPurgeable = true;
                        bfoOptions.inInputShareable = true;

                        File file = new File(logoPath);
                        if (file.exists()) {
                            // decodeStream returns null when the file cannot be decoded, which is
                            // why the recycle below checks for null.
                            Bitmap bmpImg = BitmapFactory.decodeStream(new FileInputStream(file), null, bfoOptions);
                            printer.setStyle(PrinterStyle.LOGO_ALIGN);
                            printer.printImage(bmpImg);

                            if(bmpImg != null && !bmpImg.isRecycled()){
                                // Recycling frees the bitmap's pixel memory right after printing
                                // instead of waiting for garbage collection.
                                bmpImg.recycle();
                            }

                            printer.setStyle(PrinterStyle.LOGO_FEED);
                            printer.setStyle(PrinterStyle.TEXT_ALIGN);
                        }
                    }
                }

                // print receipt title
                if (!"".equals(app.getReceiptTitle())) {
                    printer.printLine(app.getReceiptTitle());
                }

                // print store name
                printer.printLine(app.getStoreName());

                // Each store address part prints on its own line and is skipped when null or
                // empty.
                if (app.isPrintStoreAddress()) {
                    if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
                        printer.printLine(app.getStoreAddress());
                    }
                    if (app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
                        printer.printLine(app.getStoreCity());
                    }
                    if (app.getStoreState() != null && !"".equals(app.getStoreState())) {
                        printer.printLine(app.getStoreState());
                    }
                    if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
                        printer.printLine(app.getStoreCountry());
                    }

                    if (app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
                        printer.printLine(app.getStorePhone());
                    }
                }

                // A 48-character '=' rule is sent as raw bytes with no newline added here; its
                // length matches the 48-column width used for all padding below.
                printer.printBytes("================================================".getBytes());

                // print store tax
                if (app.isPrintStoreTax()) {
                    String lineTax = app.getResources().getString(R.string.text_receipt_tax_id) + ": "
                            + app.getDescription();
                    printer.printLine(lineTax);
                }
                // print document date
                String docDate = app.getResources().getString(R.string.text_receipt_date) + ": "
                        + app.getDateFormat().format(sales.getDocDate());
                printer.printLine(docDate);

                // Unlike the document date above, this uses the current time at printing, and it
                // appears only when the setting is on.
                if (app.isPrintedDate()) {
                    String printDate = app.getResources().getString(R.string.text_receipt_transaction) + ": "
                            + app.getDateTimeFormat().format(new Date());
                    printer.printLine(printDate);
                }

                // print document no
                printer.printLine(app.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum());

                // The hold number prints only for sales that carry one, under the same label the
                // hold order slip uses.
                if (sales.getHoldNo() != null && !sales.getHoldNo().isEmpty()) {
                    printer.printLine(app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());
                }

                // print customer name
                if (sales.getPartner() != null) {
                    String customer = app.getResources().getString(R.string.text_receipt_customer) + ": "
                            + sales.getPartner().getName();
                    printer.printLine(customer);

                    // Customer address parts are optional one by one; each prints only when
                    // non-null and non-empty.
                    if (app.isPrintCustomerAddress()) {
                        if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
                            printer.printLine(sales.getPartner().getAddress());
                        }
                        if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {
                            printer.printLine(sales.getPartner().getCity());
                        }
                        if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {
                            printer.printLine(sales.getPartner().getState());
                        }
                        if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) {
                            printer.printLine(sales.getPartner().getCountry());
                        }
                        if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {
                            printer.printLine(sales.getPartner().getPostal());
                        }
                    }
                }

                printer.printBytes("================================================".getBytes());

                // print copy label
                if (copy) {
                    String copyText = "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *";
                    // Centers the banner: if copyText is 20 characters, (48 - 20) / 2 = 14 leading
                    // spaces. An odd remainder is dropped by integer division, which leaves the
                    // extra space on the right.
                    int copyLength = 48 - copyText.length();
                    String spcCopy = repeat(" ", copyLength / 2);
                    printer.printLine((spcCopy + copyText));
                    printer.printBytes("================================================".getBytes());
                }

                // print items
                for(final Sales.Line line : sales.getLines()) {
                    if (app.isPrintItemCode()) {
                        printer.printLine(line.getArticle().getItemCode());
                    }

                    // wrap the description at 48 characters per line
                    String desc = line.getArticle().getDescription();
                    // Chunks of 48 characters or more go out through printBytes with no newline
                    // added, and only a shorter final chunk uses printLine. For example, 100
                    // characters print as 48 and 48 through printBytes, then 4 through printLine.
                    while (desc.length() > 0) {
                        String d = "";
                        if(desc.length() > 48) {
                            d = desc.substring(0, 48);
                            desc = desc.substring(48);

                            printer.printBytes(d.getBytes());
                        } else if(desc.length() == 48){
                            d = desc;
                            desc = "";
                            printer.printBytes(d.getBytes());
                        } else {
                            d = desc;
                            desc = "";
                            printer.printLine(d);
                        }
                    }

                    // In an item row the indented quantity, unit and unit price sit on the left
                    // and the gross amount is right-aligned at column 48. With a 15-character left
                    // part and a 6-character amount, 48 - 15 - 6 = 27 spaces are inserted.
                    String a = "  " + app.getQuantityFormat().format(line.getQuantity()) + " "
                            + line.getArticle().getUom() + " x "
                            + app.getMoneyFormat().format(line.getPrice());
                    int lenPrice = 48 - a.length();
                    String b = app.getMoneyFormat().format(line.getGrossAmount());
                    int lenTot = b.length();
                    // When the left part plus the amount exceed 48, the count is negative, repeat
                    // returns an empty string, and the row just runs longer than 48.
                    String spccol3 = repeat(" ", (lenPrice-lenTot));
                    a = a + spccol3 + b;
                    // Padding counts Java chars, while getBytes encodes in the platform default
                    // charset (UTF-8 on Android), so non-ASCII text can yield more bytes than the
                    // 48 counted.
                    printer.printBytes(a.getBytes());

                    // print if discount
                    if (line.getDiscount() != 0) {
                        // The discount is compared exactly with zero. The tax check below instead
                        // treats any absolute value under 0.0001 as zero, which absorbs
                        // floating-point residue.
                        String d = app.getResources().getString(R.string.text_receipt_discount) + " ("
                                + app.getMoneyFormat().format(line.getDiscount()) + ")";
                        printer.printLine(d);
                    }

                    // print if tax
                    if (Math.abs(line.getTax()) < 0.0001) {
                    } else {
                        String t = app.getResources().getString(R.string.text_receipt_tax) + ": "
                                + app.getMoneyFormat().format(line.getTax());
                        printer.printLine(t);
                    }

                    // print sales team
                    if (app.isPrintSalesTeam()) {
                        if (line.getTeam1() != null) {
                            // If the team member's full name is blank after trimming, the email is
                            // printed instead.
                            if (!line.getTeam1().getFullName().trim().isEmpty()) {
                                printer.printLine(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getFullName()));
                            } else {
                                printer.printLine(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getEmail()));
                            }
                        }
                        if (line.getTeam2() != null) {
                            if (!line.getTeam2().getFullName().trim().isEmpty()) {
                                printer.printLine(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getFullName()));
                            } else {
                                printer.printLine(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getEmail()));
                            }
                        }
                    }

                    // print note
                    if (app.isPrintNote()) {
                        if (line.getNote() != null && !line.getNote().isEmpty()) {
                            String note = "*) " + line.getNote();
                            printer.printLine(note);
                        }
                    }
                }

                printer.printBytes("================================================".getBytes());

                //print totals
                String grassam = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                // Each totals row follows one pattern: the label, then 48 minus the label length
                // minus the value length in spaces, then the value. Most rows are printed only
                // when their value is not near zero.
                int lagrassam = 48 - grassam.length();
                String aa = app.getMoneyFormat().format(sales.getGrossAmount());
                int aagrassam = aa.length();
                String spca = repeat(" ", (lagrassam - aagrassam));
                String a = grassam + spca + aa;
                // The gross amount row is left out only when gross equals net within 0.0001 and
                // the tax is also near zero.
                if(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001 && Math.abs(sales.getTax()) < 0.0001) {
                } else {
                    printer.printBytes(a.getBytes());
                }

                String discount = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                int ladiscount = 48 - discount.length();
                // This is gross minus net minus the document discount total. With gross 100, net
                // 90 and discount total 4, it prints (6).
                String b = "(" + app.getMoneyFormat().format(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal()) + ")";
                int lagrossamt = b.length();
                String spcb = repeat(" ", (ladiscount-lagrossamt));
                String asss = discount + spcb + b;
                // When the whole gap between gross and net is the discount total, this row is
                // skipped and only the discount-total row below appears.
                if(Math.abs(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal()) < 0.0001) {
                } else {
                    printer.printBytes(asss.getBytes());
                }

                String disctot = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                int ladisctot = 48 - disctot.length();
                String d = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                int lDisctot = d.length();
                String spcd = repeat(" ", (ladisctot-lDisctot));

                if(Math.abs(sales.getDiscTotal()) < 0.0001) {

                } else {
                    String dd = disctot + spcd + d;
                    printer.printBytes(dd.getBytes());
                }


                // The service charge label comes from the store's configured text, not from a
                // string resource.
                String scharge = app.getStore().getServiceChargeText() + ": ";
                int laservice = 48 - scharge.length();
                String f = app.getMoneyFormat().format(sales.getServiceCharge());
                int laservicecharged = f.length();
                String service = repeat(" ", (laservice - laservicecharged));

                if(Math.abs(sales.getServiceCharge()) < 0.0001) {

                } else {
                    String scc = scharge + service + f;
                    printer.printBytes(scc.getBytes());
                }

                String tax = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                int latax = 48 - tax.length();
                // The tax row adds the service charge tax to the sales tax and shows their sum.
                String g = app.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
                int ldatatax = g.length();
                String spcg = repeat(" ", (latax - ldatatax));

                String h = tax + spcg + g;

                if(Math.abs(sales.getTax()+sales.getServiceChargeTax()) < 0.0001) {

                } else {
                    printer.printBytes(h.getBytes());
                }

                String test1 = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                int a00 = test1.length();
                int longCol1Amount = 48 - a00;
                // The total amount is always printed and, unlike the rows above, carries the
                // currency prefix.
                String test2 = app.getCurrency() + " " +app.getMoneyFormat().format(sales.getTotalAmount());
                int a11 = test2.length();
                int spcCol1 = longCol1Amount - a11;
                String totalamount = test1 + repeat(" ", spcCol1) + test2;

                printer.printBytes(totalamount.getBytes());

                String qty = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                int laqty = qty.length();
                String qty1 = app.getQuantityFormat().format(sales.getTotalQuantity());
                // One fixed space separates the label from the value, so this row is not
                // right-aligned.
                int spcqty =  1;
                final String q = qty + repeat(" ", spcqty) + qty1;
                printer.printLine(q);

                //print payment
                Payment payment = sales.getPayment();
                // The payment section depends on the method type code. T prints the amount paid
                // and the change. C prints the card amount, the holder and a masked number. E
                // prints the method name and the amount. CR prints the due date, the method name
                // and the amount. Any other code prints no payment rows.
                if ("T".equals(payMethod.getType())) {
                    final String cash = app.getResources().getString(R.string.text_receipt_cash) + ": ";
                    int laCash = 48 - cash.length();
                    final String cCashPaid = app.getCurrency() + " " +app.getMoneyFormat().format(payment.getPaid());
                    int laPaid = cCashPaid.length();
                    int spcCash = laCash - laPaid;
                    final String t = cash + repeat(" ", spcCash) + cCashPaid;

                    printer.printBytes(t.getBytes());

                    String change = app.getResources().getString(R.string.text_receipt_change) + ": ";
                    int laChange = 48 - change.length();
                    String cChange = app.getCurrency() + " " +app.getMoneyFormat().format(payment.getChanges());
                    int laChangeCash =  cChange.length();
                    int spcChange = laChange - laChangeCash;
                    final String c = change + repeat(" ", spcChange) + cChange;

                    // The change row appears only when the change is not near zero.
                    if(Math.abs(payment.getChanges()) < 0.0001) {

                    } else {
                        printer.printBytes(c.getBytes());
                    }
                } else if ("C".equals(payMethod.getType())) {
                    final String card = app.getResources().getString(R.string.text_receipt_card) + ": ";
                    int laCard = 48 - card.length();
                    String c1 = app.getCurrency() + " " +app.getMoneyFormat().format(payment.getPaid());
                    int laPaidCard = c1.length();
                    int spcCardPaid = laCard - laPaidCard;
                    String c = card + repeat(" ", spcCardPaid) + c1;
                    printer.printBytes(c.getBytes());

                    final String cardName = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
                    int laCardHolder = 48 - cardName.length();
                    String b1 = payment.getCardname();
                    int laCardHolders = b1.length();
                    int spcCardHolder = laCardHolder - laCardHolders;
                    String bCardHolder = cardName + repeat(" ", spcCardHolder) + b1;
                    printer.printBytes(bCardHolder.getBytes());

                    // only the first four digits of the card number are printed
                    String cardNo = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
                    int laCardNo = 48 - cardNo.length();
                    // At most four leading characters are kept: 1234567890123456 prints as
                    // 1234-xxxx-xxxx-xxxx, and a two-character value 12 prints as
                    // 12-xxxx-xxxx-xxxx.
                    int maxLengs = 4;
                    if(payment.getCardno().length() < maxLengs) {
                        maxLengs = payment.getCardno().length();
                    }
                    String z1 = payment.getCardno().substring(0, maxLengs) + "-xxxx-xxxx-xxxx";
                    int laCardNos = z1.length();
                    int spcCardNo = laCardNo - laCardNos;
                    String z = cardNo + repeat(" ", spcCardNo) + z1;
                    printer.printBytes(z.getBytes());
                } else if ("E".equals(payMethod.getType())) {
                    final String card = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    // Padding here is computed in one step as 48 minus the label length minus the
                    // method name length.
                    int laCard = 48 - card.length() - payMethod.getName().length();
                    String c = card + repeat(" ", laCard) +payMethod.getName();
                    printer.printBytes(c.getBytes());

                    final String emoney = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
                    int laEmoney1 = 48 - emoney.length();
                    String c23 = app.getCurrency() + " " +app.getMoneyFormat().format(payment.getPaid());
                    int a23 = c23.length();
                    int a44 = laEmoney1 - a23;
                    String b1 = emoney + repeat(" ", a44) + c23;
                    printer.printBytes(b1.getBytes());

                } else if("CR".equals(payMethod.getType())) {
                    final String cardue = app.getResources().getString(R.string.form_text_paycr_duedate) + ": " ;

                    // The due date is formatted twice with the app's date format, once to measure
                    // it and once to print it.
                    int laCredit1 = 48 - cardue.length() - app.getDateFormat().format(payment.getDueDate()).length();
                    String credit1 = cardue + repeat(" ", laCredit1) + app.getDateFormat().format(payment.getDueDate());
                    printer.printBytes((credit1).getBytes());

                    final String card = app.getResources().getString(R.string.payinfo_text_paymethod) + ": " ;
                    int laCardInfo = 48 - card.length() - payMethod.getName().length();
                    String cardinfo = card + repeat(" ", laCardInfo) + payMethod.getName();
                    printer.printBytes((cardinfo).getBytes());

                    final String salescredit = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
                    int laScredit = 48 - salescredit.length();

                    String c21 = app.getCurrency() + " " +app.getMoneyFormat().format(payment.getPaid());
                    int a25 = c21.length();

                    int aScredit = laScredit - a25;
                    String scredit = salescredit + repeat(" ", aScredit) + c21;
                    printer.printBytes(scredit.getBytes());
                }

                // A row of 48 spaces acts as a blank line before the footer. The same row, printed
                // six times after the footer, feeds paper.
                final String bl = repeat(" ", 48);
                printer.printBytes(bl.getBytes());

                //print footer
                if (app.getReceiptFooter() != null && !app.getReceiptFooter().isEmpty()) {
                    final String s1 = app.getReceiptFooter();
                    printer.printLine(s1);
                }

                final String bll = repeat(" ", 48);
                printer.printBytes(bll.getBytes());
                printer.printBytes(bl.getBytes());
                printer.printBytes(bl.getBytes());
                printer.printBytes(bl.getBytes());
                printer.printBytes(bl.getBytes());
                printer.printBytes(bl.getBytes());
                // finish() is reached only when every earlier step succeeded; an exception skips
                // it.
                printer.finish();

            } catch(Exception e) {
                // An exception anywhere above is logged and the rest of the receipt is abandoned;
                // the disconnect below still runs.
                Log.e(SalesReceiptPrinter8.class.getName(), String.valueOf(e.getMessage()));
            }

            //disconnect printer
            printer.disconnect();
            printer = null;
        } else {
            Log.e(SalesReceiptPrinter8.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Concatenates str the given number of times. A zero or negative count gives an empty string,
     * so padding that would be negative simply adds nothing.
     */
    public String repeat(String str, int times) {
        int i;

        StringBuffer buffer = new StringBuffer();
        for (i = 1; i <= times; i++)
            buffer.append(str);
        return (buffer.toString());
    }
}
