/*
 * Renders a held order as plain text for a 32-column Bluetooth receipt printer and sends it
 * through the shared BluetoothPrinterManager. buildReceipt takes store settings, labels and number
 * formats from the application object and amounts from the Sales object. It appends the header,
 * document info, customer block, item lines and totals to one buffer. Totals rows are
 * right-aligned by padding between label and value so each line comes to 32 characters. Zero
 * totals are left out, using a 0.0001 tolerance. printReceipt builds and sends the text only when
 * the manager reports a connection.
 */
package com.rallalin.ireapassistant.printing;

import com.epson.eposprint.EposException;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;

import printersdk.bluebamboo.BluetoothPrinterManager;

public class HoldReceiptBuilder {
    private iReapAssistant app;
    private Sales sales;
    private boolean copy = false;
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");


    public HoldReceiptBuilder(Sales sales,iReapAssistant app){
        this.sales = sales;
        this.app = app;
    }

    /**
     * Concatenates string times times; a zero or negative count returns the empty string, so
     * padding collapses instead of failing when label and value together exceed 32 columns.
     */
    public String repeatString(String string, int times){
        StringBuffer buff = new StringBuffer();
        for(int i=1;i<=times;i++){
            buff.append(string);
        }
        return buff.toString();
    }

    /**
     * Appends sections in a fixed order: title, store header, tax ID, date, hold number, customer,
     * item lines, totals. If any call in the body throws EposException, the stack trace is printed
     * and the text built up to that point is returned.
     */
    public String buildReceipt(){
        StringBuffer buffer = new StringBuffer();
        try {

            buffer.append("\n");
            // The title line comes from getSearchText and is skipped only when it equals the empty
            // string.
            if(!"".equals(app.getSearchText())) {
                buffer.append(app.getSearchText());
                buffer.append("\n");
            }
            buffer.append(app.getStoreName());
            buffer.append("\n");

            // Each store address part gets its own line only when the address flag is on and that
            // part is non-null and non-empty.
            if(app.isPrintStoreAddress()){

                if(app.getStoreAddress() != null && !"".equals(app.getStoreAddress()))
                {
                    buffer.append(app.getStoreAddress());
                    buffer.append("\n");
                }

                if(app.getStoreCity() != null && !"".equals(app.getStoreCity()))
                {
                    buffer.append(app.getStoreCity());
                    buffer.append("\n");
                }

                if(app.getStoreState() != null && !"".equals(app.getStoreState()))
                {
                    buffer.append(app.getStoreState());
                    buffer.append("\n");
                }

                if(app.getStoreCountry() != null && !"".equals(app.getStoreCountry()))
                {
                    buffer.append(app.getStoreCountry());
                    buffer.append("\n");
                }

                if(app.getStorePhone() != null && !"".equals(app.getStorePhone()))
                {
                    buffer.append(app.getStorePhone());
                    buffer.append("\n");
                }
            }

            buffer.append("===============================");
            buffer.append("\n");

            if(app.isPrintStoreTax())
            {
                buffer.append(app.getResources().getString(R.string.text_receipt_tax_id)+": "+app.getDescription());
                buffer.append("\n");
            }

            buffer.append(app.getResources().getString(R.string.text_receipt_date)+": "+app.getDateFormat().format(sales.getDocDate()));
            buffer.append("\n");

            // The hold is identified by its hold number under the print-order label, not by a
            // document number.
            buffer.append(app.getResources().getString(R.string.text_printorder_name)+": "+sales.getHoldNo());
            buffer.append("\n");

            // Customer lines need a partner on the sale; the address parts also need the
            // customer-address flag, and each is skipped when null or empty.
            if(sales.getPartner() != null) {
                buffer.append(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
                buffer.append("\n");

                if(app.isPrintCustomerAddress()) {

                    if(sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty())
                    {
                        buffer.append(sales.getPartner().getAddress());
                        buffer.append("\n");
                    }
                    if(sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty())
                    {
                        buffer.append(sales.getPartner().getCity());
                        buffer.append("\n");
                    }
                    if(sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty())
                    {
                        buffer.append(sales.getPartner().getState());
                        buffer.append("\n");
                    }
                    if(sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty())
                    {
                        buffer.append(sales.getPartner().getCountry());
                        buffer.append("\n");
                    }
                    if(sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty())
                    {
                        buffer.append(sales.getPartner().getPostal());
                        buffer.append("\n");
                    }
                }
            }

            buffer.append("===============================");
            buffer.append("\n");

            if(copy){
                buffer.append("* * * "+app.getResources().getString(R.string.text_receipt_copy)+" * * *");
                buffer.append("\n");
                buffer.append("===============================");
                buffer.append("\n");
            }


            for(Sales.Line line : sales.getLines()){
                // When enabled, the item code takes its own line above the description.
                if(app.isPrintItemCode()) {
                    buffer.append(line.getArticle().getItemCode());
                    buffer.append("\n");
                }

                String desc = line.getArticle().getDescription();

                // Cuts the description into 32-character lines; for example, a 70-character
                // description prints as 32, 32 and 6 characters, and an empty one prints no line.
                while(desc.length() > 0){
                    String next = "";
                    String temp = desc;
                    if(desc.length() > 32) {
                        temp = desc.substring(0, 32);
                        next = desc.substring(32);
                    }
                    desc = next;
                    buffer.append(temp);
                    buffer.append("\n");
                }

                // The left part is quantity, unit and unit price, and the gross line amount is
                // padded to end at column 32. Example: left "  2 pcs x 5.00" is 14 characters, so
                // filler is 18; amount "10.00" is 5, so filler2 is 13, and the line is exactly 32
                // characters.
                String pricestr = "  "+app.getQuantityFormat().format(line.getQuantity()) +" " + line.getArticle().getUom() +" x "+app.getMoneyFormat().format(line.getPrice());
                int filler = 32 - pricestr.length();
                String amountstr = app.getMoneyFormat().format(line.getGrossAmount());
                int filler2 = (filler - amountstr.length());
                pricestr = pricestr + repeatString(" ", filler2)+amountstr;
                buffer.append(pricestr);
                buffer.append("\n");

                // Per-item discount and tax rows appear only for values other than exactly zero;
                // the discount is shown in parentheses.
                if(line.getDiscount() != 0) {
                    String discstr = app.getResources().getString(R.string.text_receipt_discount)+" (" + app.getMoneyFormat().format(line.getDiscount())+ ")";
                    buffer.append(discstr);
                    buffer.append("\n");
                }

                if(line.getTax() != 0)
                {
                    String discstr = app.getResources().getString(R.string.text_receipt_tax)+": " + app.getMoneyFormat().format(line.getTax());
                    buffer.append(discstr);
                    buffer.append("\n");
                }

                // A note prints with a "*) " prefix and needs both the note flag and a non-empty
                // note.
                if(app.isPrintNote()) {
                    if (line.getNote() != null && !line.getNote().isEmpty()) {
                        buffer.append("*) ");
                        buffer.append(line.getNote());
                        buffer.append("\n");
                    }
                }
            }


            buffer.append("===============================");
            buffer.append("\n");
            String grossamountstr = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
            // Every totals row follows the same arithmetic: 32 minus the label length, minus the
            // formatted value length, gives the number of padding spaces.
            int filler1 = 32 - grossamountstr.length();
            String amountstr2 = app.getMoneyFormat().format(sales.getGrossAmount());
            int filler3 = (filler1 - amountstr2.length());
            String sp1 = repeatString(" ", filler3);

            // The gross row is skipped, through the empty branch, when gross and net agree within
            // 0.0001 and tax is within 0.0001 of zero.
            if((Math.abs(sales.getGrossAmount() - sales.getNetAmount())<0.0001)
                    && (Math.abs(sales.getTax()) < 0.0001)){
            } else {
                grossamountstr = grossamountstr + sp1 + amountstr2;
                buffer.append(grossamountstr);
                buffer.append("\n");
            }

            String discamountstr = app.getResources().getString(R.string.text_receipt_discount) + ": ";
            int filler4 = 32 - discamountstr.length();
            // The discount value is gross minus net minus the document discount total. For
            // example, gross 100, net 85 and discount total 10 prints "(5)". The row is hidden
            // when that difference is within 0.0001 of zero.
            String amountstr3 = "(" + app.getMoneyFormat().format(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal()) + ")";
            int filler5 = (filler4 - amountstr3.length());
            String sp2 = repeatString(" ", filler5);
            if((Math.abs(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal())<0.0001)){
            } else {
                discamountstr = discamountstr + sp2 + amountstr3;
                buffer.append(discamountstr);
                buffer.append("\n");
            }

            String dt = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
            int filler40 = 32 - dt.length();
            String amountstr30 = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
            int filler41 = (filler40 - amountstr30.length());
            String sp20 = repeatString(" ", filler41);
            // The discount total row appears only when the sale's discount total is not near zero.
            if((Math.abs(sales.getDiscTotal())<0.0001)){
            } else {
                dt = dt + sp20 + amountstr30;
                buffer.append(dt);
                buffer.append("\n");
            }

            // The service charge label comes from the store object rather than string resources;
            // the row is hidden when the charge is within 0.0001 of zero.
            String sc = app.getStore().getServiceChargeText() + ": ";
            int filler400 = 32 - sc.length();
            String amountstr300 = app.getMoneyFormat().format(sales.getServiceCharge());
            int filler401 = (filler400 - amountstr300.length());
            String sp200 = repeatString(" ", filler401);
            if((Math.abs(sales.getServiceCharge())<0.0001)){
            } else {
                sc = sc + sp200 + amountstr300;
                buffer.append(sc);
                buffer.append("\n");
            }

            String taxamountstr = app.getResources().getString(R.string.text_receipt_tax) + ": ";
            int filler6 = 32 - taxamountstr.length();
            // The tax row adds the service charge tax to the item tax, so it can appear even when
            // item tax alone is zero.
            String amountstr4 = app.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
            int filler7 = (filler6 - amountstr4.length());
            String sp3 = repeatString(" ", filler7);
            if((Math.abs(sales.getTax()+sales.getServiceChargeTax())<0.0001)){
            } else {
                taxamountstr = taxamountstr + sp3 + amountstr4;
                buffer.append(taxamountstr);
                buffer.append("\n");
            }

            // The total row is always printed, with the currency placed before the formatted total
            // inside the padded value.
            String totalamountstr = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
            int filler10 = 32 - totalamountstr.length();
            String amountstr7 = app.getCurrency()+" "+app.getMoneyFormat().format(sales.getTotalAmount());
            int filler11 = (filler10 - amountstr7.length());
            String sp5 = repeatString(" ", filler11);
            totalamountstr = totalamountstr + sp5 + amountstr7;
            buffer.append(totalamountstr);
            buffer.append("\n");

            // Total quantity is joined to its label by one space, not right-aligned.
            String totalqtystr = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
            int filler12 = 32 - totalqtystr.length();
            String qtystr = app.getQuantityFormat().format(sales.getTotalQuantity());
            String sp6 = repeatString(" ", 1);
            totalqtystr = totalqtystr + sp6 + qtystr;
            buffer.append(totalqtystr);
            buffer.append("\n");

            buffer.append("\n");

        } catch (EposException e) {
            e.printStackTrace();
        }
        return  buffer.toString();
    }

    /**
     * Sends the built text only when the shared manager reports a connection; otherwise nothing is
     * built or printed and no error is raised.
     */
    public void printReceipt(){
        if(BluetoothPrinterManager.getInstance().isConnected()) {

            BluetoothPrinterManager printer = BluetoothPrinterManager.getInstance();
            printer.print(buildReceipt());
        }
    }

}
