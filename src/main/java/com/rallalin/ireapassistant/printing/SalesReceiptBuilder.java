/*
 * Renders a completed sale as plain text for a 32-column receipt. It reads store settings, labels
 * and formats from the application object, and amounts from the Sales object and its Payment.
 * buildReceipt appends, in order, the header, document info, customer block, item lines, totals, a
 * payment section chosen by the pay method's type code, and the footer. setPayMethod has to be
 * called before buildReceipt, because the payment section dereferences payMethod. Most totals rows
 * join label and value with one space, while the e-money, credit and pay-method rows pad to 32
 * columns.
 */
package com.rallalin.ireapassistant.printing;

import com.epson.eposprint.EposException;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;
import java.util.Date;

public class SalesReceiptBuilder {
    private iReapAssistant app;
    private Sales sales;
    private boolean copy = false;
    private PayMethod payMethod;
    private DecimalFormat decimalFormat = new DecimalFormat("##.#");
    /**
     * Supplies the payment method whose type selects the payment block; there is no default value.
     */
    public void setPayMethod(PayMethod payMethod){
        this.payMethod = payMethod;
    }
    public SalesReceiptBuilder(Sales sales,iReapAssistant app){
        this.sales = sales;
        this.app = app;
    }

    /**
     * Returns string repeated times times; zero or negative times gives the empty string, so
     * padding collapses instead of throwing when text is wider than 32 columns.
     */
    public String repeatString(String string, int times){
        StringBuffer buff = new StringBuffer();
        for(int i=1;i<=times;i++){
            buff.append(string);
        }
        return buff.toString();
    }

    /**
     * Returns the whole receipt as one string. An EposException from any call in the body is
     * caught, its stack trace is printed, and the text built so far is returned.
     */
    public String buildReceipt(){
        StringBuffer buffer = new StringBuffer();
        try {

            buffer.append("\n");
            // The optional title line is skipped only when the configured title equals the empty
            // string.
            if(!"".equals(app.getReceiptTitle())) {
                buffer.append(app.getReceiptTitle());
                buffer.append("\n");
            }
            buffer.append(app.getStoreName());
            buffer.append("\n");

            // Address parts print one per line, each only when the flag is on and that part is
            // non-null and non-empty.
            if(app.isPrintStoreAddress()) {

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

            buffer.append("=============================");
            buffer.append("\n");

            // The tax ID row prints app.getDescription() as its value when the store-tax flag is
            // on.
            if(app.isPrintStoreTax())
            {
                buffer.append(app.getResources().getString(R.string.text_receipt_tax_id)+": "+app.getDescription());
                buffer.append("\n");
            }

            // The document date comes from the sale, while the optional transaction row below
            // formats new Date(). So a reprint shows the time it was built, not the time of the
            // sale.
            buffer.append(app.getResources().getString(R.string.text_receipt_date)+": "+app.getDateFormat().format(sales.getDocDate()));
            buffer.append("\n");
            if(app.isPrintedDate()) {
                buffer.append(app.getResources().getString(R.string.text_receipt_transaction) + ": " + app.getDateTimeFormat().format(new Date()));
                buffer.append("\n");
            }
            // The sale is identified by its document number, where the hold receipt uses the hold
            // number.
            buffer.append(app.getResources().getString(R.string.text_receipt_salesno)+": "+sales.getDocNum());
            buffer.append("\n");
            // The customer name needs only a partner; address parts also need the customer-address
            // flag.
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

            buffer.append("=============================");
            buffer.append("\n");

            if(copy){
                buffer.append("* * * "+app.getResources().getString(R.string.text_receipt_copy)+" * * *");
                buffer.append("\n");
                buffer.append("=============================");
                buffer.append("\n");
            }


            // For each item: optional item code, wrapped description, quantity and price row, then
            // optional discount, tax, sales team and note rows.
            for(Sales.Line line : sales.getLines()){
                if(app.isPrintItemCode()) {
                    buffer.append(line.getArticle().getItemCode());
                    buffer.append("\n");
                }

                String desc = line.getArticle().getDescription();

                // Cuts the description into 32-character pieces; for example, 40 characters give
                // one full line and one line of 8, and an empty description gives no line.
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

                // The left part is quantity, unit and unit price, and the gross amount is padded
                // to end at column 32. Example: left "  1 kg x 12.50" is 14 characters and amount
                // "12.50" is 5, giving 32 - 14 - 5 = 13 spaces.
                String pricestr = "  "+app.getQuantityFormat().format(line.getQuantity()) +" " + line.getArticle().getUom() +" x "+app.getMoneyFormat().format(line.getPrice());
                int filler = 32 - pricestr.length();
                String amountstr = app.getMoneyFormat().format(line.getGrossAmount());
                int filler2 = (filler - amountstr.length());
                pricestr = pricestr + repeatString(" ", filler2)+amountstr;
                buffer.append(pricestr);
                buffer.append("\n");

                // Item discount and tax use exact != 0 checks, unlike the 0.0001 tolerance used
                // for the totals below.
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

                // With the sales-team flag on, each assigned team member gets a row. It shows the
                // full name, or the email when the name is blank after trimming.
                if(app.isPrintSalesTeam()) {

                    if (line.getTeam1() != null) {
                        if (!line.getTeam1().getFullName().trim().isEmpty()) {
                            buffer.append(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getFullName()));
                            buffer.append("\n");
                        }else {
                            buffer.append(app.getResources().getString(R.string.text_print_team1, line.getTeam1().getEmail()));
                            buffer.append("\n");

                        }
                    }

                    if (line.getTeam2() != null) {
                        if (!line.getTeam2().getFullName().trim().isEmpty()) {
                            buffer.append(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getFullName()));
                            buffer.append("\n");
                        } else {
                            buffer.append(app.getResources().getString(R.string.text_print_team2, line.getTeam2().getEmail()));
                            buffer.append("\n");
                        }
                    }

                }

                // A note prints with a "*) " prefix when the note flag is on and the note is
                // non-empty.
                if(app.isPrintNote()) {
                    if (line.getNote() != null && !line.getNote().isEmpty()) {
                        buffer.append("*) ");
                        buffer.append(line.getNote());
                        buffer.append("\n");
                    }
                }
            }


            buffer.append("=============================");
            buffer.append("\n");
            // Totals rows here are built as label, one space, value, so they are not aligned to
            // column 32.
            String grossamountstr = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
            int filler1 = 32 - grossamountstr.length();
            String amountstr2 = app.getMoneyFormat().format(sales.getGrossAmount());
            int filler3 = (filler1 - amountstr2.length());
            String sp1 = repeatString(" ", 1);

            // The gross row is hidden when gross equals net within 0.0001 and tax is within 0.0001
            // of zero.
            if((Math.abs(sales.getGrossAmount() - sales.getNetAmount())<0.0001)
                    && (Math.abs(sales.getTax()) < 0.0001)){
            } else {
                grossamountstr = grossamountstr + sp1 + amountstr2;
                buffer.append(grossamountstr);
                buffer.append("\n");
            }

            String discamountstr = app.getResources().getString(R.string.text_receipt_discount) + ": ";
            int filler4 = 32 - discamountstr.length();
            // The discount value is gross minus net minus the document discount total; for
            // example, gross 200, net 170 and discount total 20 shows "(10)". The row is hidden
            // when that difference is within 0.0001 of zero.
            String amountstr3 = "(" + app.getMoneyFormat().format(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal()) + ")";
            int filler5 = (filler4 - amountstr3.length());
            String sp2 = repeatString(" ", 1);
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
            String sp20 = repeatString(" ", 1);
            // The discount total row appears only when the total discount is not near zero.
            if((Math.abs(sales.getDiscTotal())<0.0001)){
            } else {
                dt = dt + sp20 + amountstr30;
                buffer.append(dt);
                buffer.append("\n");
            }

            // The service charge label comes from the store object; the row is hidden when the
            // charge is within 0.0001 of zero.
            String sc = app.getStore().getServiceChargeText() + ": ";
            int filler400 = 32 - sc.length();
            String amountstr300 = app.getMoneyFormat().format(sales.getServiceCharge());
            int filler401 = (filler400 - amountstr300.length());
            String sp200 = repeatString(" ", 1);
            if((Math.abs(sales.getServiceCharge())<0.0001)){
            } else {
                sc = sc + sp200 + amountstr300;
                buffer.append(sc);
                buffer.append("\n");
            }

            String taxamountstr = app.getResources().getString(R.string.text_receipt_tax) + ": ";
            int filler6 = 32 - taxamountstr.length();
            // The tax row sums item tax and service charge tax and shows when that sum is not near
            // zero.
            String amountstr4 = app.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
            int filler7 = (filler6 - amountstr4.length());
            String sp3 = repeatString(" ", 1);
            if((Math.abs(sales.getTax()+sales.getServiceChargeTax())<0.0001)){
            } else {
                taxamountstr = taxamountstr + sp3 + amountstr4;
                buffer.append(taxamountstr);
                buffer.append("\n");
            }

            String totalamountstr = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
            int filler10 = 32 - totalamountstr.length();
            // The total row is always printed, with the currency before the formatted amount.
            String amountstr7 = app.getCurrency()+" "+app.getMoneyFormat().format(sales.getTotalAmount());
            int filler11 = (filler10 - amountstr7.length());
            String sp5 = repeatString(" ", 1);
            totalamountstr = totalamountstr + sp5 +amountstr7;
            buffer.append(totalamountstr);
            buffer.append("\n");

            String totalqtystr = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
            int filler12 = 32 - totalqtystr.length();
            String qtystr = app.getQuantityFormat().format(sales.getTotalQuantity());
            String sp6 = repeatString(" ", 1);
            totalqtystr = totalqtystr + sp6 + qtystr;
            buffer.append(totalqtystr);
            buffer.append("\n");

            Payment  payment = sales.getPayment();

            // The payment block depends on the pay method type. "T" prints the paid amount under
            // the cash label, plus change. "C" prints the card amount, the holder and a masked
            // number. "E" prints the method name and the e-money amount. "CR" prints the due date,
            // the method name and the credit amount. Any other type prints no payment rows.
            if("T".equals(payMethod.getType())) {

                String paystr = app.getResources().getString(R.string.text_receipt_cash) + ": ";
                int filler14 = 32 - paystr.length();
                String payamount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
                int filler15 = (filler14 - payamount.length());

                String sp7 = repeatString(" ", 1);
                paystr = paystr + sp7 + payamount;
                buffer.append(paystr);
                buffer.append("\n");

                String changesstr = app.getResources().getString(R.string.text_receipt_change) + ": ";
                int filler16 = 32 - changesstr.length();
                String changes = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getChanges());
                int filler17 = (filler16 - changes.length());
                String sp8 = repeatString(" ", 1);

                changesstr = changesstr + sp8  + changes;
                // The change row is dropped when change is within 0.0001 of zero, for example an
                // exact payment.
                if((Math.abs(payment.getChanges())<0.0001)){

                }else {
                    buffer.append(changesstr);
                    buffer.append("\n");
                }
            }

            else if("C".equals(payMethod.getType())) {
                String cardtype = app.getResources().getString(R.string.text_receipt_card) + ": ";
                int filler20 = 32 - cardtype.length();
                String paidamount2 = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
                int filler21 = (filler20 - paidamount2.length());
                String sp12 = repeatString(" ", 1);
                cardtype = cardtype + sp12 + paidamount2;
                buffer.append(cardtype);
                buffer.append("\n");

                String cardholder = app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
                int filler22 = 32 - cardholder.length();
                String name = payment.getCardname();
                int filler23= (filler22 - name.length());
                String sp13 = repeatString(" ", 1);
                cardholder = cardholder + sp13 + name;
                buffer.append(cardholder);
                buffer.append("\n");

                String cardno = app.getResources().getString(R.string.text_receipt_cardno) + ": ";
                int filler24 = 32 - cardno.length();
                // Keeps at most the first four characters of the card number and appends a fixed
                // mask: "1234567812345678" prints as "1234-xxxx-xxxx-xxxx", and "12" as
                // "12-xxxx-xxxx-xxxx".
                int cardnlen = (payment.getCardno().length() >= 4)?4:payment.getCardno().length();
                String cardnamenmbr = payment.getCardno().substring(0, cardnlen) + "-xxxx-xxxx-xxxx";
                int filler25 = (filler24 - cardnamenmbr.length());
                String sp14 = repeatString(" ", 1);
                cardno = cardno + sp14 + cardnamenmbr;
                buffer.append(cardno);
                buffer.append("\n");
            }

            else if("E".equals(payMethod.getType())) {
                String paystr = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                // The method name is right-aligned to column 32. For example, a 17-character label
                // and an 8-character name leave 7 spaces; when the two exceed 32, no padding is
                // added.
                int filler14 = 32 - paystr.length() - payMethod.getName().length();

                paystr = paystr + repeatString(" ", filler14) + payMethod.getName();
                buffer.append(paystr);
                buffer.append("\n");

                String paymethodstr = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
                int filler30 = 32 - paymethodstr.length();
                String emoneyamount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
                int filler31 = (filler30 - emoneyamount.length());
                // The e-money row is padded so that label, spaces and currency-prefixed amount
                // total 32 characters.
                paymethodstr = paymethodstr + repeatString(" ", filler31) + emoneyamount;
                buffer.append(paymethodstr);
                buffer.append("\n");

            }

            else if("CR".equals(payMethod.getType())) {
                String paydatestr = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
                // The due date is formatted twice, once to measure the padding and once to print
                // it, so that it ends at column 32.
                int filler16 = 32 - paydatestr.length() - app.getDateFormat().format(payment.getDueDate()).length();

                paydatestr = paydatestr + repeatString(" ", filler16)  + app.getDateFormat().format(payment.getDueDate());
                buffer.append(paydatestr);
                buffer.append("\n");

                String paystr = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                int filler14 = 32 - paystr.length() - payMethod.getName().length();

                paystr = paystr + repeatString(" ", filler14) + payMethod.getName();
                buffer.append(paystr);
                buffer.append("\n");

                // The credit amount shows payment.getPaid(), like the other branches, padded to 32
                // columns.
                String paymethodstr = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
                int filler30 = 32 - paymethodstr.length();
                String emoneyamount = app.getCurrency()+" "+app.getMoneyFormat().format(payment.getPaid());
                int filler31 = (filler30 - emoneyamount.length());
                paymethodstr = paymethodstr + repeatString(" ", filler31) + emoneyamount;
                buffer.append(paymethodstr);
                buffer.append("\n");

            }


            // A blank line, then the footer only when it is non-null and non-empty, then a final
            // newline.
            buffer.append("\n");
            if(app.getReceiptFooter() != null && !app.getReceiptFooter().isEmpty()) {
                buffer.append(app.getReceiptFooter());
            }

            buffer.append("\n");

        } catch (EposException e) {
            e.printStackTrace();
        }
        return  buffer.toString();
    }
}
