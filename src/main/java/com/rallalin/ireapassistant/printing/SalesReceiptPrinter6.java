/*
 * Formats a sales receipt as 32-column text and sends it to a Bluetooth text printer. The
 * constructor connects right away. print writes the store header, the document and customer
 * details, an optional copy banner, one block per sales line and a totals section, leaving out
 * rows whose amount is zero, then closes the printer and clears the field. Values are
 * right-aligned by repeat, which fills the gap between a label and its value so the row reaches 32
 * characters. An instance prints once, since print releases the printer.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;
import java.util.Date;

import printersdk.text.TextPrinter;

public class SalesReceiptPrinter6 {
    
    /**
     * Set by connect; when it is false, print only logs an error.
     */
    private boolean connected;
    private Sales sales;
    public TextPrinter printer;
    private BluetoothDevice device;
    private iReapAssistant app;
    /**
     * When true, a copy banner follows the header. It must be set before print is called.
     */
    private boolean copy = false;

    public SalesReceiptPrinter6(BluetoothDevice device, Sales sales, iReapAssistant app) {
        this.device = device;
        this.sales = sales;
        this.app = app;
        
        // The connection is made during construction, so the link exists before setCopy or print
        // is called.
        this.connect(device);
    }
    
    public void setCopy(boolean copy){
        this.copy = copy;
    }
    
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
        
    /**
     * Creates a fresh TextPrinter, logs timestamps around connect and initializes it, whatever
     * connect returned.
     */
    public void connect(BluetoothDevice device) {
        this.printer = TextPrinter.create(device, null);
        Log.d("STEMLOG","Mulai Connect" + new Date().toString());
        this.connected = this.printer.connect();
        Log.d("STEMLOG","Sudah Connect" + new Date().toString());
        this.printer.initialize();
    }

    public void print() {
        if (connected) {
            // All output sits in this try, so a failure partway through is logged and the close
            // after it still executes.
            try {      
                Log.d("STEMLOG","Dalam Print" + new Date().toString());
                app.isPrintLogo();
                
                // The title is skipped only when it equals the empty string, and it goes out
                // before setFormat is applied.
                if(!"".equals(app.getReceiptTitle())){
                    printer.printText(app.getReceiptTitle());
                    printer.printText("\n");
                }
                printer.setFormat(13, 0);
                printer.printText(app.getStoreName());
                printer.printText("\n");
                // Each store address part gets its own row, but only when address printing is on
                // and that part is non-null and non-empty.
                if(app.isPrintStoreAddress()){
                    if(app.getStoreAddress()!=null && !"".equals(app.getStoreAddress())){
                        printer.printText(app.getStoreAddress());
                        printer.printText("\n");
                    }
                    if(app.getStoreCity()!=null && !"".equals(app.getStoreCity())){
                        printer.printText(app.getStoreCity());
                        printer.printText("\n");
                    }
                    if(app.getStoreState()!=null && !"".equals(app.getStoreState())){
                        printer.printText(app.getStoreState());
                        printer.printText("\n");
                    }
                    if(app.getStoreCountry()!=null && !"".equals(app.getStoreCountry())){
                        printer.printText(app.getStoreCountry());
                        printer.printText("\n");
                    }
                    if(app.getStorePhone()!=null && !"".equals(app.getStorePhone())){
                        printer.printText(app.getStorePhone());
                        printer.printText("\n");
                    }
                }
                printer.printText("================================");
                printer.printText("\n");
                
                // The tax ID row takes its value from app.getDescription().
                if(app.isPrintStoreTax()){
                    printer.printText(app.getResources().getString(R.string.text_receipt_tax_id)+": "+app.getDescription());
                    printer.printText("\n");
                }
                printer.printText(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));
                printer.printText("\n");
                printer.printText(app.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum());
                printer.printText("\n");
                // The customer block appears only when the sale has a partner. Its address rows
                // also depend on the customer-address setting and skip null or empty parts.
                if (sales.getPartner() != null) {
                    printer.printText(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
                    printer.printText("\n");
                    if(app.isPrintCustomerAddress()){
                        if(sales.getPartner().getAddress()!=null && !sales.getPartner().getAddress().isEmpty()){
                            printer.printText(sales.getPartner().getAddress());
                            printer.printText("\n");
                        }
                        if(sales.getPartner().getCity()!=null && !sales.getPartner().getCity().isEmpty()){
                            printer.printText(sales.getPartner().getCity());
                            printer.printText("\n");
                        }
                        if(sales.getPartner().getState()!=null && !sales.getPartner().getState().isEmpty()){
                            printer.printText(sales.getPartner().getState());
                            printer.printText("\n");
                        }
                        if(sales.getPartner().getCountry()!=null && !sales.getPartner().getCountry().isEmpty()){
                            printer.printText(sales.getPartner().getCountry());
                            printer.printText("\n");
                        }
                        if(sales.getPartner().getPostal()!=null && !sales.getPartner().getPostal().isEmpty()){
                            printer.printText(sales.getPartner().getPostal());
                            printer.printText("\n");
                        }
                    }
                }
                
                printer.printText("================================");
                printer.printText("\n");
                
                // The banner switches to setFormat(13, 1) and then back to (13, 0), so the rows
                // after it use the body format again.
                if(copy){
                    printer.setFormat(13, 1);
                    printer.printText("* * * "+app.getResources().getString(R.string.text_receipt_copy)+" * * *");
                    printer.printText( "\n");
                    printer.setFormat(13, 0);
                    printer.printText("================================");
                    printer.printText("\n");
                }
                
                // Each line prints an optional item code, the description wrapped at 32
                // characters, and a quantity-times-price row with the gross amount flush right.
                // Discount, tax and note rows follow when they apply.
                for (Sales.Line line : sales.getLines()){
                    
                    if(app.isPrintItemCode()){
                        printer.printText(line.getArticle().getItemCode());
                        printer.printText( "\n");
                    }
                    // wrap the description at 32 characters per line
                    String firstPart;
                    String description = line.getArticle().getDescription();
                    // Cuts off 32-character chunks until nothing is left; a 70-character
                    // description prints as 32, 32 and 6 characters.
                    while(description.length()>0){
                        if(description.length()>32){
                            firstPart = description.substring(0, 32);
                            description = description.substring(32);
                        }else{
                            firstPart = description;
                            description = "";
                        }
                        
                        printer.printText(firstPart);                       
                        printer.printText( "\n");
                    }
                    
                    // For example, "  2 pcs x 5.000" is 15 characters and leaves 17. A value of
                    // "10.000" (6 characters) then gets 11 spaces, so the row is exactly 32. If
                    // the text already fills the width, repeat gets zero or less and the value
                    // follows with no gap.
                    String lineText = "  "+app.getQuantityFormat().format(line.getQuantity())+" "+line.getArticle().getUom()+" x "+app.getMoneyFormat().format(line.getPrice());
                    int remainingSpace = 32 - lineText.length();
                    String value = app.getMoneyFormat().format(line.getGrossAmount());
                    String space = repeat(" ", remainingSpace - value.length());
                    lineText+= space + value;

                    printer.printText(lineText);
                    printer.printText( "\n");
                    // The line discount is shown in parentheses and only when it is nonzero; the
                    // tax row below likewise appears only when nonzero.
                    if(line.getDiscount()!=0){
                    lineText = app.getResources().getString(R.string.text_receipt_discount)+" ("+app.getMoneyFormat().format(line.getDiscount())+")";
                        printer.printText(lineText);
                        printer.printText( "\n");

                    }
                    if(line.getTax()!=0){
                        lineText = app.getResources().getString(R.string.text_receipt_tax)+": "+app.getMoneyFormat().format(line.getTax());
                        printer.printText(lineText);
                        printer.printText("\n");

                    
                }
                    // A note row appears only when note printing is on and the note is non-null
                    // and non-empty.
                    if (app.isPrintNote() && line.getNote()!=null && !line.getNote().isEmpty()) {
                        lineText = "*) "+line.getNote();
                        printer.printText(lineText);
                        printer.printText("\n");
                    }
                }
                printer.printText("================================");
                printer.printText( "\n");

                // Each totals row is the label, spaces up to 32 columns, then the value. Every row
                // except total amount and total quantity is skipped when its amount is within
                // 0.0001 of zero.
                String lineText = app.getResources().getString(R.string.text_receipt_grossamount)+": ";
                int remainingSpace = 32 - lineText.length();
                String value = app.getMoneyFormat().format(sales.getGrossAmount());
                String space = repeat(" ", remainingSpace - value.length());

                // The empty branch prints nothing: gross is left out when it matches net within
                // 0.0001 and tax is near zero.
                if(Math.abs(sales.getGrossAmount()-sales.getNetAmount())<0.0001 && Math.abs(sales.getTax())<0.0001){
                }else{
                    printer.printText(lineText+space+value);
                    printer.printText( "\n");
                }
                lineText = app.getResources().getString(R.string.text_receipt_discount)+": ";
                remainingSpace = 32 - lineText.length();
                // This row shows the part of gross minus net that the discount total does not
                // cover. For example, gross 100, net 85 and discount total 10 print as (5).
                value = "("+app.getMoneyFormat().format(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal())+")";
                space = repeat(" ", remainingSpace - value.length());

                if(Math.abs(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal())<0.0001){
                
                }else{
                    printer.printText(lineText+space+value);
                
                    printer.printText( "\n");
                }
                lineText = app.getResources().getString(R.string.text_receipt_discount_total)+": ";
                remainingSpace = 32 - lineText.length();
                // The discount total also prints in parentheses and is hidden when it is near
                // zero.
                value = "("+app.getMoneyFormat().format(sales.getDiscTotal())+")";
                space = repeat(" ", remainingSpace - value.length());

                if(Math.abs(sales.getDiscTotal())<0.0001){
                }else{
                    printer.printText(lineText+space+value);
                    printer.printText( "\n");
                }
                // The service charge label comes from the store settings rather than from string
                // resources.
                lineText = app.getStore().getServiceChargeText()+": ";
                remainingSpace = 32 - lineText.length();
                value = app.getMoneyFormat().format(sales.getServiceCharge());
                space = repeat(" ", remainingSpace - value.length());

                if(Math.abs(sales.getServiceCharge())<0.0001){
                }else{
                    printer.printText(lineText+space+value);
                    printer.printText( "\n");
                }
                lineText = app.getResources().getString(R.string.text_receipt_tax)+": ";
                remainingSpace = 32 - lineText.length();
                // The tax row adds the sales tax and the tax on the service charge, and is hidden
                // when their sum is near zero.
                value = app.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
                space = repeat(" ", remainingSpace - value.length());

                if(Math.abs(sales.getTax()+sales.getServiceChargeTax())<0.0001){
                
                }else{
                    printer.printText(lineText+space+value);
                printer.printText( "\n");
                }
                lineText = app.getResources().getString(R.string.text_receipt_totalamount)+": ";
                remainingSpace = 32 - lineText.length();
                // The total amount always prints, with the currency placed before the formatted
                // value.
                value = app.getCurrency()+" "+app.getMoneyFormat().format(sales.getTotalAmount());
                space = repeat(" ", remainingSpace - value.length());
                lineText+= space+value;
                printer.printText(lineText);
                printer.printText("\n");
                // The total quantity follows its label after one space and is not right-aligned.
                lineText = app.getResources().getString(R.string.text_receipt_totalquantity)+": ";
                remainingSpace = 32 - lineText.length();
                value = app.getQuantityFormat().format(sales.getTotalQuantity());
                space = repeat(" ", 1);
                lineText+= space+value;
                printer.printText(lineText);
                printer.printText( "\n");

                // Four trailing newlines advance the paper past the totals.
                printer.printText("\n");
                printer.printText("\n");
                printer.printText("\n");
                printer.printText("\n");
            
            } catch (Exception ex) {
                // The exception is logged by its message only; the close after the try still runs.
                Log.e(SalesReceiptPrinter6.class.getName(), String.valueOf(ex.getMessage()));
            }
            // This releases the connection for this instance after success or a caught failure.
            this.printer.close();
            this.printer = null;
            
        }else{
            Log.e(SalesReceiptPrinter6.class.getName(), "cannot connect to printer");
        }      
        
    }
    
    /**
     * Appends str the given number of times. A count of zero or less returns an empty string,
     * which is how rows that are already full get no padding.
     */
    public String repeat(String str, int times) {  
   
        StringBuffer repeat = new StringBuffer();  
        for(int i = 1; i <= times; ++i) 
            repeat.append(str);
        return repeat.toString();
    
    }
}
