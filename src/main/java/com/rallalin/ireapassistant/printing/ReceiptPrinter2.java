/*
 * Prints a full sales receipt to a Bluetooth device through the printersdk BluetoothPrinter, in a
 * layout 31 columns wide. Set the copy flag, logo path and pay method before calling print. print
 * connects, then writes an optional logo, the store and customer header, an optional copy banner,
 * each sale line, the totals, the payment rows for the pay method's type and an optional footer.
 * Labels come from app resources and numbers from the app's money and quantity formats, and repeat
 * pads right-hand values so each row ends at column 31. An exception inside the print body is
 * logged and ends the receipt early.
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
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;

public class ReceiptPrinter2 {

    private BluetoothDevice device;
    private iReapAssistant app;
    private Sales sales;
    private PayMethod payMethod;

    /**
     * False prints a normal receipt; true adds a centred copy banner above the sale lines.
     */
    private boolean copy = false;
    /**
     * print reads this with equals when the logo setting is on, so in that case it has to be set
     * before print.
     */
    private String logoPath;
    private DecimalFormat amountFormat = new DecimalFormat("##.##");
    /**
     * Created once in the constructor and used for the connection and every write in print.
     */
    BluetoothPrinter printer;

    public ReceiptPrinter2(BluetoothDevice device, Sales sales, iReapAssistant app){
        this.device = device;
        this.sales = sales;
        this.app = app;
        printer = new BluetoothPrinter();
    }

    public void setCopy(boolean copy){
        this.copy = copy;
    }

    public void setLogoPath(String logoPath){
        this.logoPath = logoPath;
    }


    public void setPayMethod(PayMethod payMethod){
        this.payMethod = payMethod;
    }

    public void print(){

        String s = "";

        // If the connection fails, nothing is written and only an error is logged.
        if(printer.connect(device)){

            try{
                printer.initialize();

                printer.printText(s);

                // The logo is printed only when the setting is on and the path is neither empty
                // nor equal to the logo setting's summary string.
                if(app.isPrintLogo() && !logoPath.equals("") && !logoPath.equals(app.getResources().getString(R.string.setting_summary_pathLogo))){

                    printer.setStyle(PrinterStyle.ALIGN_CENTER);
                    BitmapFactory.Options bitoopt = new BitmapFactory.Options();
                    // ARGB_4444 uses two bytes per pixel instead of the four of ARGB_8888, halving
                    // the decoded logo's memory.
                    bitoopt.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    bitoopt.inPurgeable = true;
                    bitoopt.inInputShareable=true;

                    File f = new File(logoPath);

                    Bitmap in = BitmapFactory.decodeStream(new FileInputStream(f), null, bitoopt);

                    printer.setStyle(PrinterStyle.ALIGN_CENTER);
                    printer.printImage(in);

                    // Releases the bitmap's pixel memory once the image has been sent.
                    if (!in.isRecycled()) {
                        in.recycle();
                    }

                    // Alignment and style are reset after the logo so the text that follows starts
                    // from the default style.
                    printer.setStyle(PrinterStyle.ALIGN_LEFT);

                    printer.setStyle(PrinterStyle.DEFAULT);

                }

                // The title line is skipped only when the title is exactly empty.
                if(!"".equals(app.getReceiptTitle())){
                    printer.printText(app.getReceiptTitle());
                }

                printer.printText(app.getStoreName());

                // Each address part goes on its own line and is skipped when null or empty.
                if(app.isPrintStoreAddress()){
                    if(app.getStoreAddress()!=null && !"".equals(app.getStoreAddress())){
                        printer.printText(app.getStoreAddress());
                    }

                    if(app.getStoreCity()!=null && !"".equals(app.getStoreCity())){
                        printer.printText(app.getStoreCity());
                    }

                    if(app.getStoreState()!=null && !"".equals(app.getStoreState())){
                        printer.printText(app.getStoreState());
                    }

                    if(app.getStoreCountry()!=null && !"".equals(app.getStoreCountry())){
                        printer.printText(app.getStoreCountry());
                    }

                    if(app.getStorePhone()!=null && !"".equals(app.getStorePhone())){
                        printer.printText(app.getStorePhone());
                    }

                }


                // The rule is 31 characters, the same width every padded row below is built to.
                printer.printBytes("===============================".getBytes());

                if(app.isPrintStoreTax()){
                    printer.printText(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
                }
                printer.printText(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));

                // Adds the current device time, which is separate from the document date printed
                // above.
                if(app.isPrintedDate()){
                    printer.printText(app.getResources().getString(R.string.text_receipt_transaction) + ": " + app.getDateTimeFormat().format(new Date()));
                }

                printer.printText(app.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum());

                // Customer lines appear only when the sale has a partner, and the address parts
                // also need the customer-address setting.
                if(sales.getPartner()!=null){

                    printer.printText(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());

                    if(app.isPrintCustomerAddress()){
                        if(sales.getPartner().getAddress()!=null && !sales.getPartner().getAddress().isEmpty()){
                            printer.printText(sales.getPartner().getAddress());
                        }

                        if(sales.getPartner().getCity()!=null && !sales.getPartner().getCity().isEmpty()){
                            printer.printText(sales.getPartner().getCity());
                        }

                        if(sales.getPartner().getState()!=null && !sales.getPartner().getState().isEmpty()){
                            printer.printText(sales.getPartner().getState());
                        }

                        if(sales.getPartner().getCountry()!=null && !sales.getPartner().getCountry().isEmpty()){
                            printer.printText(sales.getPartner().getCountry());
                        }

                        if(sales.getPartner().getPostal()!=null && !sales.getPartner().getPostal().isEmpty()){
                            printer.printText(sales.getPartner().getPostal());
                        }

                    }

                }

                printer.printBytes("===============================".getBytes());


                Sales.Line line;

                if(copy){
                    // centre the copy banner on the 31-column line
                    int t = ("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *").length();
                    // For a 16-character banner, (31 - 16) / 2 gives 7 leading spaces; integer
                    // division drops the odd column, and a banner longer than 31 gets no padding.
                    int j = 31 - t;
                    j = j/2;

                    String k = repeat(" ", j);

                    printer.printText(k + "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");
                    printer.printBytes("===============================".getBytes());
                }

                for (Iterator<Sales.Line> iterator = sales.getLines().iterator(); iterator.hasNext();) {
                    line = iterator.next();

                    if(app.isPrintItemCode())
                        printer.printText(line.getArticle().getItemCode());

                    // Full 31-character pieces are sent as raw bytes and only the last shorter
                    // piece goes through printText, so a 70-character description goes out as 31,
                    // 31 and 8.
                    s = line.getArticle().getDescription();
                    while(s.length()>0){
                        if(s.length()>31){
                            String s1 = s.substring(0, 31);
                            s = s.substring(31, s.length());
                            printer.printBytes(s1.getBytes());
                        }else if(s.length()==31){
                            printer.printBytes(s.getBytes());
                            s = "";
                        }else{
                            printer.printText(s);
                            s = "";
                        }
                    }

                    // Quantity, unit and unit price sit on the left and the gross amount is padded
                    // to end at column 31. A 20-character left side with an 8-character amount
                    // gives t = 11 and 3 spaces. If both together exceed 31, repeat gets a
                    // negative count and adds no spaces.
                    s = "  " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom() + " x " + app.getMoneyFormat().format(line.getPrice());
                    int t = 31 - s.length();
                    String s2 = app.getMoneyFormat().format(line.getGrossAmount());
                    String k = repeat(" ", t-s2.length());

                    s = s + k + s2;
                    printer.printBytes(s.getBytes());

                    // Discount and tax rows appear only for non-zero values, compared exactly
                    // rather than with the 0.0001 tolerance used in the totals.
                    if(line.getDiscount() !=0){
                        s = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(line.getDiscount()) + ")";
                        printer.printText(s);
                    }
                    if(line.getTax() != 0){
                        s = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(line.getTax());
                        printer.printText(s);
                    }

                    // Each team member is shown by full name, or by email when the trimmed full
                    // name is empty.
                    if(app.isPrintSalesTeam()){
                        if(line.getTeam1()!=null){
                            if(!line.getTeam1().getFullName().trim().isEmpty()){
                                printer.printText(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getFullName()));
                            }else{
                                printer.printText(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getEmail()));
                            }
                        }
                        if(line.getTeam2()!=null){
                            if(!line.getTeam2().getFullName().trim().isEmpty()){
                                printer.printText(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getFullName()));
                            }else{
                                printer.printText(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getEmail()));
                            }
                        }
                    }

                    if(app.isPrintNote() && line.getNote()!=null && !line.getNote().isEmpty()){
                        s = "*) " + line.getNote();
                        printer.printText(s);
                    }

                }

                printer.printBytes("===============================".getBytes());

                // Every totals row follows the same pattern: the label plus ": ", then the value
                // padded so it ends at column 31.
                s = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                int t = 31 - s.length();
                String s2 = app.getMoneyFormat().format(sales.getGrossAmount());
                String k = repeat(" ", t-s2.length());
                s = s + k + s2;

                // The gross amount is left out only when it equals the net amount and the tax is
                // zero, both within 0.0001.
                if(!(Math.abs(sales.getGrossAmount()-sales.getNetAmount()) < 0.0001 && Math.abs(sales.getTax()) < 0.0001)){
                    printer.printBytes(s.getBytes());
                }


                s = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                t = 31 - s.length();
                // Shows gross minus net in brackets; a gross of 100 and a net of 90 give 10 in the
                // money format inside brackets.
                s2 = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount()) + ")";
                k = repeat(" ", t-s2.length());
                s = s + k + s2;

                // Printed only when gross minus net differs from the discount total by 0.0001 or
                // more; with a gross of 100, a net of 90 and a discount total of 10, this row is
                // skipped and only the discount-total row below appears.
                if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001)){
                    printer.printBytes(s.getBytes());
                }

                s = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                t = 31 - s.length();
                s2 = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                k = repeat(" ", t-s2.length());
                s = s + k + s2;

                // Skipped when the discount total is zero within 0.0001.
                if(!(Math.abs(sales.getDiscTotal()) < 0.0001)){
                    printer.printBytes(s.getBytes());
                }

                // This label comes from the store's service-charge text, not from app resources.
                s = app.getStore().getServiceChargeText() + ": ";
                t = 31 - s.length();
                s2 = app.getMoneyFormat().format(sales.getServiceCharge());
                k = repeat(" ", t-s2.length());
                s = s + k + s2;

                if(!(Math.abs(sales.getServiceCharge()) < 0.0001))
                    printer.printBytes(s.getBytes());


                s = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                t = 31 - s.length();
                // Sale tax and service-charge tax are printed as one combined row, which is left
                // out when their sum is zero within 0.0001.
                s2 = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
                k = repeat(" ", t-s2.length());
                s = s + k + s2;

                if(Math.abs(sales.getTax()+sales.getServiceChargeTax()) < 0.0001){

                }else{
                    printer.printBytes(s.getBytes());
                }


                // The total amount row is always printed, with the currency before the amount.
                s = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                t = 31 - s.length();
                s2 = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                k = repeat(" ", t-s2.length());
                s = s + k + s2;

                printer.printBytes(s.getBytes());


                // Total quantity is not right-aligned: it follows the label after two spaces, one
                // from ": " and one from repeat.
                s = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                s2 = app.getQuantityFormat().format(sales.getTotalQuantity());
                k = repeat(" ", 1);
                s = s + k + s2;

                printer.printText(s);

                Payment pay = sales.getPayment();

                // The payment rows depend on the pay method type. T prints paid amount and change,
                // C prints paid amount, card holder and masked number, E prints method name and
                // amount, and CR prints due date, method name and amount. Any other type prints no
                // payment rows. payMethod has to be set, or this line throws and the rest of the
                // receipt is skipped.
                if("T".equals(payMethod.getType())){
                    s = app.getResources().getString(R.string.text_receipt_cash) + ": ";
                    t = 31 - s.length();
                    s2 = app.getCurrency() + " " + app.getMoneyFormat().format(pay.getPaid());
                    k = repeat(" ", t - s2.length());
                    s = s + k + s2;
                    printer.printBytes(s.getBytes());

                    s = app.getResources().getString(R.string.text_receipt_change) + ": ";
                    t = 31 - s.length();
                    s2 = app.getCurrency() + " " + app.getMoneyFormat().format(pay.getChanges());
                    k = repeat(" ", t - s2.length());
                    s = s + k + s2;

                    // The change row is omitted when the change is zero within 0.0001.
                    if(Math.abs(pay.getChanges()) < 0.0001){

                    }else{
                        printer.printBytes(s.getBytes());
                    }

                }else if("C".equals(payMethod.getType())){
                    s = app.getResources().getString(R.string.text_receipt_card) + ": ";
                    t = 31 - s.length();
                    s2 = app.getCurrency() + " " + app.getMoneyFormat().format(pay.getPaid());
                    k = repeat(" ", t - s2.length());
                    s = s + k + s2;
                    printer.printBytes(s.getBytes());


                    s = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
                    t = 31 - s.length();

                    s2 = pay.getCardname();
                    k = repeat(" ", t - s2.length());
                    s = s + k + s2;
                    printer.printBytes(s.getBytes());


                    s = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
                    t = 31 - s.length();

                    // only the first four digits are printed, the rest is masked
                    int x = 4;
                    // A card number shorter than four characters is kept whole, so "12" becomes
                    // "12-xxxx-xxxx-xxxx".
                    if(pay.getCardno().length()<4){
                        x = pay.getCardno().length();
                    }
                    String nCardno = pay.getCardno().substring(0,x) + "-xxxx-xxxx-xxxx";

                    s2 = nCardno ;
                    k = repeat(" ", t - s2.length());
                    s = s + k + s2;
                    printer.printBytes(s.getBytes());


                }else if("E".equals(payMethod.getType())){

                    s = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    // Here t already subtracts the name's length, so the padding alone pushes the
                    // name to end at column 31.
                    t = 31 - (s.length() + payMethod.getName().length());
                    k = repeat(" ", t);
                    s =s + k + payMethod.getName();
                    printer.printBytes(s.getBytes());


                    s = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
                    t = 31 - s.length();
                    s2 = app.getCurrency() + " " + app.getMoneyFormat().format(pay.getPaid());
                    k = repeat(" ", t - s2.length());
                    s = s + k + s2;
                    printer.printBytes(s.getBytes());

                }else if("CR".equals(payMethod.getType())){

                    s = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
                    // Formats the due date twice, once to measure its length for padding and once
                    // to print it.
                    t = 31 - (s.length() + app.getDateFormat().format(pay.getDueDate()).length());
                    k = repeat(" ", t);
                    s = s + k + app.getDateFormat().format(pay.getDueDate());
                    printer.printBytes(s.getBytes());

                    s = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                    t = 31 - (s.length() + payMethod.getName().length());
                    k = repeat(" ", t);
                    s =s + k + payMethod.getName();
                    printer.printBytes(s.getBytes());


                    s = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
                    t = 31 - s.length();
                    s2 = app.getCurrency() + " " + app.getMoneyFormat().format(pay.getPaid());
                    k = repeat(" ", t - s2.length());
                    s = s + k + s2;
                    printer.printBytes(s.getBytes());



                }

                // A full row of 31 spaces separates the payment rows from the footer.
                s =  repeat(" ", 31);
                printer.printBytes(s.getBytes());

                // The footer is skipped when it is null or empty.
                if(app.getReceiptFooter()!=null && !app.getReceiptFooter().isEmpty()){
                    printer.printText(app.getReceiptFooter());
                }


                // Four empty texts are sent after the footer, before finish ends the job.
                printer.printText("");
                printer.printText("");
                printer.printText("");
                printer.printText("");

                printer.finish();

            } catch (Exception e) {
                // finish is not reached on a failure, but the closer thread below still starts.
                Log.e(ReceiptPrinter2.class.getName(), String.valueOf(e.getMessage()));
            }

            // Runs after both success and a caught failure, handing this instance to
            // PrintJobCloser on its own thread, so print returns without waiting for it.
            new Thread(new PrintJobCloser(this)).start();

        }else{
            Log.e(ReceiptPrinter2.class.getName(), "cannot connect to printer");
        }

    }

    /**
     * Recursive padding helper: a count of zero or less gives an empty string, so rows whose label
     * and value already exceed 31 columns are built without padding instead of failing.
     */
    public String repeat(String s, int times) {
        if (times <= 0) return "";
        else return s + repeat(s, times-1);
    }

}
