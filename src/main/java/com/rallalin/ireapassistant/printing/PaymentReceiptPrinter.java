/*
 * Formats a sales receipt with its payment details as 32-column plain text and sends it to a
 * Bluetooth text printer. The constructor opens the connection at once through connect, which
 * records whether it succeeded. print then writes the store header, document data, customer, item
 * lines, totals, a payment block chosen by the pay method's type code and the footer, and closes
 * the printer at the end. setCopy and setPayMethod must be called before print, because the
 * payment section reads the pay method's type. Right-aligned values are padded with repeat so that
 * label, spaces and value together fill 32 characters.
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

import printersdk.text.TextPrinter;

public class PaymentReceiptPrinter {

    /**
     * Created in connect and set to null at the end of print, so a second print on the same
     * instance needs a fresh connect first.
     */
    public TextPrinter printer;
    private BluetoothDevice device;
    /**
     * Result of the last printer.connect(); print writes nothing and only logs an error when this
     * is false.
     */
    private boolean connected;
    private Sales sales;
    private iReapAssistant app;
    /**
     * When true, print adds a starred copy banner between separators after the customer block.
     */
    private boolean copy = false;
    private PayMethod payMethod;
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");

    /**
     * Opens the Bluetooth link during construction, so creating the object already connects; print
     * can then run without a separate connect call.
     */
    public PaymentReceiptPrinter(BluetoothDevice device, Sales sales, iReapAssistant app) {
        this.device = device;
        this.sales = sales;
        this.app = app;

        connect(device);
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setPayMethod(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * Builds a new TextPrinter for the given device, which may differ from the stored one, and
     * calls initialize whether or not connect succeeded; the stored connected flag is what decides
     * later whether print does anything.
     */
    public void connect(BluetoothDevice device) {
        printer = TextPrinter.create(device, null); //Initialize printer field
        Log.d("STEMLOG", "Mulai Connect" + new Date().toString());
        connected = printer.connect();
        Log.d("STEMLOG", "Sudah Connect" + new Date().toString());
        printer.initialize();
    }

    /**
     * Writes the receipt top to bottom in one pass, with each printed row followed by its own
     * "\n". Any exception inside the body is logged and ends the body early, but the printer is
     * still closed and released afterwards.
     */
    public void print() {
        if (connected) {
            try {
                Log.d("STEMLOG", "Dalam Print" + new Date().toString());

                //Cek apakah print logo
                if (app.isPrintLogo()) {
                }

                //Cek apakah print title
                if (!"".equals(app.getReceiptTitle())) {
                    printer.printText(app.getReceiptTitle());
                    printer.printText("\n");
                }

                // Text from here on uses style (13, 0); the copy banner switches the second
                // argument to 1 for its own row and then restores it.
                printer.setTextStyle(13, 0);

                //Nama toko
                printer.printText(app.getStoreName());
                printer.printText("\n");

                //Check disable store addres
                if (app.isPrintStoreAddress()) {
                    //alamat toko
                    if ((app.getStoreAddress() != null) && !"".equals(app.getStoreAddress())) {
                        printer.printText(app.getStoreAddress());
                        printer.printText("\n");
                    }
                    //kota toko
                    if ((app.getStoreCity() != null) && !"".equals(app.getStoreCity())) {
                        printer.printText(app.getStoreCity());
                        printer.printText("\n");
                    }
                    //provinsi toko
                    if ((app.getStoreState() != null) && !"".equals(app.getStoreState())) {
                        printer.printText(app.getStoreState());
                        printer.printText("\n");
                    }
                    //negara toko
                    if ((app.getStoreCountry() != null) && !"".equals(app.getStoreCountry())) {
                        printer.printText(app.getStoreCountry());
                        printer.printText("\n");
                    }
                    //telepon toko
                    if ((app.getStorePhone() != null) && !"".equals(app.getStorePhone())) {
                        printer.printText(app.getStorePhone());
                        printer.printText("\n");
                    }
                }
                //batas
                printer.printText("================================");
                printer.printText("\n");

                //check disable store tax code (NPWP / TIN)
                if (app.isPrintStoreTax()) {
                    // The value after the tax-ID label comes from app.getDescription(), not from a
                    // dedicated tax field.
                    String npwp = app.getResources().getString(R.string.text_receipt_tax_id)
                            + ": "
                            + app.getDescription();
                    printer.printText(npwp);
                    printer.printText("\n");
                }

                //tanggal struk
                String receiptdate = app.getResources().getString(R.string.text_receipt_date)
                        + ": " + app.getDateFormat().format(sales.getDocDate());
                // The receipt date is the document date of the sale, while the optional
                // printed-date row below uses the current time with the date-time format.
                printer.printText(receiptdate);
                printer.printText("\n");

                //check disable print printed date
                if (app.isPrintedDate()) {
                    //tanggal print
                    String receiptprint = app.getResources().getString(R.string.text_receipt_transaction) +
                            ": " +
                            app.getDateTimeFormat().format(new Date());
                    printer.printText(receiptprint);
                    printer.printText("\n");
                }

                //no. Sales
                String receiptno = app.getResources().getString(R.string.text_receipt_salesno)
                        + ": " + sales.getDocNum();
                printer.printText(receiptno);
                printer.printText("\n");

                //informasi customer
                if (sales.getPartner() != null) {
                    //nama
                    String receiptcustname = app.getResources().getString(R.string.text_receipt_customer)
                            + ": " + sales.getPartner().getName();
                    // The customer name and optional address rows appear only when the sale has a
                    // partner; each address part prints only when it is non-null and non-empty.
                    printer.printText(receiptcustname);
                    printer.printText("\n");

                    //Check disabled customer address
                    if (app.isPrintCustomerAddress()) {
                        //alamat
                        if ((sales.getPartner().getAddress() != null) && (!sales.getPartner().getAddress().isEmpty())) {
                            printer.printText(sales.getPartner().getAddress());
                            printer.printText("\n");
                        }
                        //kota
                        if ((sales.getPartner().getCity() != null) && (!sales.getPartner().getCity().isEmpty())) {
                            printer.printText(sales.getPartner().getCity());
                            printer.printText("\n");
                        }
                        //provinsi
                        if ((sales.getPartner().getState() != null) && (!sales.getPartner().getState().isEmpty())) {
                            printer.printText(sales.getPartner().getState());
                            printer.printText("\n");
                        }
                        //negara
                        if ((sales.getPartner().getCountry() != null) && (!sales.getPartner().getCountry().isEmpty())) {
                            printer.printText(sales.getPartner().getCountry());
                            printer.printText("\n");
                        }
                        //kodepos
                        if ((sales.getPartner().getPostal() != null) && (!sales.getPartner().getPostal().isEmpty())) {
                            printer.printText(sales.getPartner().getPostal());
                            printer.printText("\n");
                        }
                    }
                }

                //batas
                printer.printText("================================");
                printer.printText("\n");

                //check print copy
                if (copy) {
                    // The banner is printed with the second style argument set to 1 and then
                    // switched back to 0, so the rows after it keep the normal style.
                    printer.setTextStyle(13, 1);
                    String copytext = "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *";
                    printer.printText(copytext);
                    printer.printText("\n");
                    printer.setTextStyle(13, 0);

                    //batas
                    printer.printText("================================");
                    printer.printText("\n");
                }

                //detail data penjualan
                for (Sales.Line line : sales.getLines()) {

                    //check printed item code
                    if (app.isPrintItemCode()) {
                        //kode produk
                        printer.printText(line.getArticle().getItemCode());
                        printer.printText("\n");
                    }

                    //nama produk
                    String productname = line.getArticle().getDescription();
                    String cetak1 = "";
                    String cetak2 = "";

                    // Splits the description into 32-character rows: a 70-character name prints as
                    // rows of 32, 32 and 6 characters, and an empty description prints no name row
                    // at all.
                    cetak1 = productname;
                    while (cetak1.length() > 0) {

                        if (cetak1.length() > 32) {
                            cetak2 = cetak1.substring(32);
                            cetak1 = cetak1.substring(0, 32);
                        } else {
                            cetak2 = "";
                        }

                        //jenis produk
                        printer.printText(cetak1);
                        printer.printText("\n");

                        cetak1 = cetak2;
                    }

                    //jumlah harga produk
                    String unitProd = "  " + app.getQuantityFormat().format(line.getQuantity())
                            + " " + line.getArticle().getUom() + " x " + app.getMoneyFormat().format(line.getPrice());
                    // Padding fills the row to 32 characters: "  2 pcs x 5,000" is 15 long,
                    // leaving 17; a gross of "10,000" (6) gets 11 spaces. If the text is already
                    // longer, repeat gets a negative size and adds no spaces.
                    int spaces = 32 - unitProd.length();

                    String gross = app.getMoneyFormat().format(line.getGrossAmount());
                    String gro = repeat(" ", spaces - gross.length());

                    printer.printText(unitProd + gro + gross);
                    printer.printText("\n");

                    //check discount value
                    if (line.getDiscount() != 0) {
                        //diskon
                        String discountProd = app.getResources().getString(R.string.text_receipt_discount)
                                + " (" +
                                app.getMoneyFormat().format(line.getDiscount()) + ")";
                        // The discount row appears only for a non-zero line discount, in
                        // parentheses after the label and not right-aligned.
                        printer.printText(discountProd);
                        printer.printText("\n");
                    }

                    //check tax value
                    if (line.getTax() != 0) {
                        //pajak
                        String taxProd = app.getResources().getString(R.string.text_receipt_tax)
                                + ": " + app.getMoneyFormat().format(line.getTax());
                        // The tax row appears only for a non-zero line tax.
                        printer.printText(taxProd);
                        printer.printText("\n");
                    }

                    //check print team
                    if (app.isPrintSalesTeam()) {
                        //sales team 1
                        if (line.getTeam1() != null) {
                            // A team member whose full name is blank after trimming is shown by
                            // email instead; the same rule is repeated for the second team member
                            // below.
                            if (!line.getTeam1().getFullName().trim().isEmpty()) {
                                String team1 = app.getResources().getString(R.string.text_print_team1, line.getTeam1().getFullName());
                                printer.printText(team1);
                                printer.printText("\n");
                            } else {
                                String team1 = app.getResources().getString(R.string.text_print_team1, line.getTeam1().getEmail());
                                printer.printText(team1);
                                printer.printText("\n");
                            }
                        }

                        //sales team 2
                        if (line.getTeam2() != null) {
                            if (!line.getTeam2().getFullName().trim().isEmpty()) {
                                String team2 = app.getResources().getString(R.string.text_print_team2, line.getTeam2().getFullName());
                                printer.printText(team2);
                                printer.printText("\n");
                            } else {
                                String team2 = app.getResources().getString(R.string.text_print_team2, line.getTeam2().getEmail());
                                printer.printText(team2);
                                printer.printText("\n");
                            }
                        }
                    }

                    //check print note
                    if (app.isPrintNote() && (line.getNote() != null) && !line.getNote().isEmpty()) {
                        //catatan
                        String notetext = "*) " + line.getNote();
                        // The note row is printed with a "*) " prefix, and only when notes are
                        // enabled and the line has a non-empty note.
                        printer.printText(notetext);
                        printer.printText("\n");
                    }
                }

                //batas
                printer.printText("================================");
                printer.printText("\n");

                //total kotor
                String grossAmount =
                        app.getResources().getString(R.string.text_receipt_grossamount)
                                + ": ";
                // Every totals row below uses the same layout: label plus ": ", then 32 minus the
                // label length, minus the value length, in spaces, then the value.
                int strs = 32 - grossAmount.length();
                String gross = app.getMoneyFormat().format(sales.getGrossAmount());
                String gro = repeat(" ", strs - gross.length());
                // Gross is shown only when it differs from net, or tax is non-zero, with 0.0001 as
                // the tolerance for both checks; a sale with no discount and no tax skips straight
                // to the total.
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax()) < 0.0001)) {
                    printer.printText(grossAmount + gro + gross);
                    printer.printText("\n");
                }

                //diskon
                String discountAmount = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                int discounttotal = 32 - discountAmount.length();
                // This discount is what is left of gross minus net once the discount total is
                // taken out. For example, gross 100,000, net 85,000 and discount total 10,000
                // print "(5,000)", while a zero result hides the row.
                String vat = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                String vvat = repeat(" ", discounttotal - vat.length());
                if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)) {
                    printer.printText(discountAmount + vvat + vat);
                    printer.printText("\n");
                }

                //diskon
                String discountTotalAmount = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                int discountAmo = 32 - discountTotalAmount.length();
                // The discount total is printed in parentheses and skipped when its absolute value
                // is below 0.0001.
                String discAmo = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                String disAmo = repeat(" ", discountAmo - discAmo.length());
                if (!(Math.abs(sales.getDiscTotal()) < 0.0001)) {
                    printer.printText(discountTotalAmount + disAmo + discAmo);
                    printer.printText("\n");
                }

                //service charge
                String servicechargeAmount = app.getStore().getServiceChargeText() + ": ";
                int servicechargetotal = 32 - servicechargeAmount.length();
                String servicecharge = app.getMoneyFormat().format(sales.getServiceCharge());
                String servicecharg = repeat(" ", servicechargetotal - servicecharge.length());
                if (!(Math.abs(sales.getServiceCharge()) < 0.0001)) {
                    printer.printText(servicechargeAmount + servicecharg + servicecharge);
                    printer.printText("\n");
                }

                //pajak
                String penjualan = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                int tototal = 32 - penjualan.length();
                // The tax row adds the sales tax and the service-charge tax into one figure, and
                // the row is hidden when that sum is within 0.0001 of zero.
                String tax = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
                String taxs = repeat(" ", tototal - tax.length());
                if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001)) {
                    printer.printText(penjualan + taxs + tax);
                    printer.printText("\n");
                }

                //total akhir
                String totalamount = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                int total = 32 - totalamount.length();
                // The grand total is always printed and carries the currency prefix, so its
                // padding counts the currency and the space as well.
                String tot = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                String to = repeat(" ", total - tot.length());

                printer.printText(totalamount + to + tot);
                printer.printText("\n");

                //total quantity
                String totalquantity = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                int totalquantitys = 32 - totalquantity.length();
                String totalquantitysss = app.getQuantityFormat().format(sales.getTotalQuantity());
                String totalquantityss = repeat(" ", 1);

                // Unlike the other totals, the quantity follows its label after a single space
                // instead of being padded out to column 32.
                printer.printText(totalquantity + totalquantityss + totalquantitysss);
                printer.printText("\n");

                //Kondisi berdasarkan metode pembayaran
                Payment payment = sales.getPayment();

                //Cek kondisi pembayaran metode Tunai
                if ("T".equals(payMethod.getType())) {
                    //Tunai
                    String bayartotal = app.getResources().getString(R.string.text_receipt_cash) + ": ";
                    int bayartotal1 = 32 - bayartotal.length();
                    String bayar = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    String bayartotal2 = repeat(" ", bayartotal1 - bayar.length());
                    // The paid amount is always printed for cash; the change row below depends on
                    // its own check.
                    printer.printText(bayartotal + bayartotal2 + bayar);
                    printer.printText("\n");

                    //kembalian
                    String kembaliantot = app.getResources().getString(R.string.text_receipt_change) + ": ";
                    int kembaliantotal = 32 - kembaliantot.length();
                    String kembalianl = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getChanges());
                    String kembaliantotalnya = repeat(" ", kembaliantotal - kembalianl.length());

                    // The change line is shown only when the change amount is non-zero.
                    if (!(Math.abs(payment.getChanges()) < 0.0001)) {
                        printer.printText(kembaliantot + kembaliantotalnya + kembalianl);
                        printer.printText("\n");
                    }
                }
                //Cek kondisi pembayaran metode Kartu Kredit atau Debit
                else if ("C".equals(payMethod.getType())) {
                    //Kartu Kredit atau Debit
                    String debit = app.getResources().getString(R.string.text_receipt_card) + ": ";
                    int debittotal = 32 - debit.length();
                    String debits = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    String debittotals = repeat(" ", debittotal - debits.length());
                    printer.printText(debit + debittotals + debits);
                    printer.printText("\n");
                    //card holder
                    String cardHolder = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
                    int cardHolderPrint = 32 - cardHolder.length();
                    String cardHolderItem = payment.getCardname();
                    String cardHolderItemPrint = repeat(" ", cardHolderPrint - cardHolderItem.length());
                    // The card holder name is right-aligned like the amounts; this relies on
                    // getCardname returning a non-null value.
                    printer.printText(cardHolder + cardHolderItemPrint + cardHolderItem);
                    printer.printText("\n");
                    //no card
                    String cardNoHeader = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
                    int cardNoPrint = 32 - cardNoHeader.length();
                    int defaultCardNoLen = 4;
                    // Keeps at most the first four characters of the card number and masks the
                    // rest with a fixed pattern. For example, "4111222233334444" becomes
                    // "4111-xxxx-xxxx-xxxx", and "41" becomes "41-xxxx-xxxx-xxxx".
                    if (payment.getCardno().length() < defaultCardNoLen) {
                        defaultCardNoLen = payment.getCardno().length();
                    }
                    String cardNo = payment.getCardno().substring(0, defaultCardNoLen) + "-xxxx-xxxx-xxxx";
                    String cardNoPrintline = repeat(" ", cardNoPrint - cardNo.length());
                    printer.printText(cardNoHeader + cardNoPrintline + cardNo);
                    printer.printText("\n");
                }
                //Cek kondisi pembayaran metode E-Money
                else if ("E".equals(payMethod.getType())) {
                    //Merek E-Money
                    String METHOD_EMONEY = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    // The padding here subtracts the label and the method name lengths at once;
                    // the same approach is used for the credit due-date and method rows below.
                    int METHOD_EMONEY_PRINT = 32 - METHOD_EMONEY.length() - payMethod.getName().length();
                    String METHOD_EMONEY_ITEM = payMethod.getName();
                    String METHOD_EMONEY_ITEM1 = repeat(" ", METHOD_EMONEY_PRINT);
                    printer.printText(METHOD_EMONEY + METHOD_EMONEY_ITEM1 + METHOD_EMONEY_ITEM);
                    printer.printText("\n");

                    //E-Money
                    String emoneyTerima = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
                    int emoneyTerima1 = 32 - emoneyTerima.length();
                    String emoneyTerima2 = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    String emoneyTerimaVal = repeat(" ", emoneyTerima1 - emoneyTerima2.length());
                    printer.printText(emoneyTerima + emoneyTerimaVal + emoneyTerima2);
                    printer.printText("\n");
                }
                //Cek kondisi pembayaran metode Kredit
                else if ("CR".equals(payMethod.getType())) {

                    //Tanggal Jatuh Tempo
                    String due_date = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
                    // The due date is formatted twice, once to measure its length for the padding
                    // and once to print it.
                    int due_date2 = 32 - due_date.length() - app.getDateFormat().format(payment.getDueDate()).length();
                    String due_date1 = due_date + repeat(" ", due_date2) + app.getDateFormat().format(payment.getDueDate());
                    printer.printText(due_date1);
                    printer.printText("\n");

                    //Metode pembayaran
                    String METHOD_CREDIT = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    int METHOD_CREDIT_PRINT = 32 - METHOD_CREDIT.length() - payMethod.getName().length();
                    String METHOD_CREDIT_ITEM = METHOD_CREDIT + repeat(" ", METHOD_CREDIT_PRINT) + payMethod.getName();
                    printer.printText(METHOD_CREDIT_ITEM);
                    printer.printText("\n");

                    //Kredit
                    String emoneyTerima = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
                    int emoneyTerima1 = 32 - emoneyTerima.length();
                    String emoneyTerima2 = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                    String emoneyTerimaVal = emoneyTerima + repeat(" ", emoneyTerima1 - emoneyTerima2.length()) + emoneyTerima2;
                    printer.printText(emoneyTerimaVal);
                    printer.printText("\n");
                }

                // Two blank rows separate the payment block from the optional footer, and four
                // blank rows after it feed the paper past the last text.
                printer.printText("\n");
                printer.printText("\n");

                //Footer
                if ( (app.getReceiptFooter() != null) && !app.getReceiptFooter().isEmpty()) {
                    printer.printText(app.getReceiptFooter());
                }
                printer.printText("\n");
                printer.printText("\n");
                printer.printText("\n");
                printer.printText("\n");

            } catch (Exception ex) {
                // String.valueOf keeps the log call working when the exception message is null.
                Log.e(PaymentReceiptPrinter.class.getName(), String.valueOf(ex.getMessage()));
            }

            // Closing runs after the try block, so it happens whether or not the body finished,
            // and the field is set to null afterwards.
            printer.close();
            printer=null;   //Destroy printer object
        } else {
            Log.e(PaymentReceiptPrinter.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Appends repeatString size times; a size of zero or less returns an empty string, which is
     * what lets overlong rows come out unpadded instead of failing.
     */
    public String repeat(String repeatString, int size) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 1; i <= size; i++) {
            stringBuffer.append(repeatString);
        }
        return stringBuffer.toString();
    }

}
