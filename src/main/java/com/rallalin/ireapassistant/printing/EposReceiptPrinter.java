/*
 * Lays out one Sales record as a 48-column receipt by appending text and feed-line commands to a
 * PrinterDriver. printWhenReady() opens the driver, runs printReceipt() and closes the driver,
 * returning 0, or returns 1 without printing when open() does not return 0. printReceipt() emits
 * the title and store block, document and optional customer data, an optional copy banner, and
 * each sales line with its discount, tax, team and note rows. It then adds the totals, a payment
 * block chosen by the pay method type, and the footer. The copy flag and the pay method must be
 * set beforehand through setCopy and setPayMethod.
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

import printersdk.sprt.PrinterDriver;

/**
 * printReceipt reads payMethod.getType() with no null check, so setPayMethod must be called before
 * printWhenReady.
 */
public class EposReceiptPrinter {
    private iReapAssistant app;
    private PrinterDriver printer;
    private Sales sales;
    private PayMethod payMethod;
    private boolean copy=false;

    /**
     * These are ESC a n sequences from the ESC/POS command set, selecting left, centre and right
     * justification. printReceipt sends alignLeft once, before any text.
     */
    byte[] alignLeft = { 0x1b, 'a', 0 };
    byte[] alignCenter = { 0x1b, 'a', 1 };
    byte[] alignRight = { 0x1b, 'a', 2 };

    private DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public EposReceiptPrinter(PrinterDriver printer, Sales sales, iReapAssistant app) {
        this.printer = printer;
        this.sales = sales;
        this.app = app;
    }

    public void setCopy(boolean copy)  {
        this.copy = copy;
    }

    /**
     * Every addText is followed by its own addFeedLine, so each piece of text occupies its own
     * row. Only EposException is caught here; any other exception leaves the method.
     */
    public void printReceipt() {
        try  {
            printer.addFeedLine(4);
            printer.addTextSize(10, 1);
            printer.addCommand(alignLeft);

            // A non-empty receipt title is printed above the store name.
            if (!"".equals(app.getReceiptTitle()))  {
                printer.addText(app.getReceiptTitle());
                printer.addFeedLine(4);
            }

            printer.addText(app.getStoreName());
            printer.addFeedLine(4);
            // Store address parts print only when the store-address setting is on, and then only
            // the parts that are neither null nor empty.
            if (app.isPrintStoreAddress())  {
                if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress()))  {
                    printer.addText(app.getStoreAddress());
                    printer.addFeedLine(4);
                }
                if (app.getStoreCity() != null && !"".equals(app.getStoreCity()))  {
                    printer.addText(app.getStoreCity());
                    printer.addFeedLine(4);
                }
                if (app.getStoreState() != null && !"".equals(app.getStoreState()))  {
                    printer.addText(app.getStoreState());
                    printer.addFeedLine(4);
                }
                if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry()))  {
                    printer.addText(app.getStoreCountry());
                    printer.addFeedLine(4);
                }
                if (app.getStorePhone() != null && !"".equals(app.getStorePhone()))  {
                    printer.addText(app.getStorePhone());
                    printer.addFeedLine(4);
                }
            }

            // The separator is 48 characters, the width that every padded row below targets.
            printer.addText("================================================");
            printer.addFeedLine(4);
            if (app.isPrintStoreTax())  {
                printer.addText(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
                printer.addFeedLine(4);
            }

            printer.addText(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));
            printer.addFeedLine(4);
            // When enabled, the current time is printed under the transaction label, separately
            // from the document date above it.
            if (app.isPrintedDate())  {
                printer.addText(app.getResources().getString(R.string.text_receipt_transaction) + ": " + app.getDateTimeFormat().format(new Date()));
                printer.addFeedLine(4);
            }
            printer.addText(app.getResources().getString(R.string.text_receipt_salesno) + ": " + sales.getDocNum());
            printer.addFeedLine(4);

            // The customer block needs a partner on the sale. Each address part also needs the
            // customer-address setting and a non-empty value.
            if (sales.getPartner() != null) {
                printer.addText(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
                printer.addFeedLine(4);
                if (app.isPrintCustomerAddress())  {
                    if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
                        printer.addText(sales.getPartner().getAddress());
                        printer.addFeedLine(4);
                    }
                    if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty())  {
                        printer.addText(sales.getPartner().getCity());
                        printer.addFeedLine(4);
                    }
                    if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty())  {
                        printer.addText(sales.getPartner().getState());
                        printer.addFeedLine(4);
                    }
                    if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty())  {
                        printer.addText(sales.getPartner().getCountry());
                        printer.addFeedLine(4);
                    }
                    if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty())  {
                        printer.addText(sales.getPartner().getPostal());
                        printer.addFeedLine(4);
                    }
                }
            }
            printer.addText("================================================");
            printer.addFeedLine(4);
            // A copy adds a marked banner and an extra separator before the sales lines.
            if (copy)  {
                printer.addText("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");
                printer.addFeedLine(4);
                printer.addText("================================================");
                printer.addFeedLine(4);
            }

            // print sales line
            for (Sales.Line line : sales.getLines()) {
                String description;
                if (app.isPrintItemCode())  {
                    printer.addText(line.getArticle().getItemCode());
                    printer.addFeedLine(4);
                }
                description=line.getArticle().getDescription();
                // Splits the description into 48-character rows, each ending with a feed line.
                // Example: 100 characters gives rows of 48, 48 and 4.
                while (description.length() > 0)  {
                    String desc_block="";
                    if (description.length() > 48)  {
                        desc_block=description.substring(0, 48);
                        description=description.substring(48);
                    }
                    else  {
                        desc_block=description;
                        description="";
                    }
                    printer.addText(desc_block);
                    printer.addFeedLine(4);
                }
                // Builds a row such as "  2 pcs x 5.00" (14 characters), leaving 34 columns. A
                // gross of "10.00" gets 29 spaces, so the row ends exactly at column 48.
                String qty_x_price = "  " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom() + " x " + app.getMoneyFormat().format(line.getPrice());
                int gross_spaces = (48 - qty_x_price.length());
                String gross_amount = app.getMoneyFormat().format(line.getGrossAmount());
                // When the text is wider than 48 minus the amount length, repeat receives a
                // negative count and adds no spaces.
                qty_x_price += repeat(" ", gross_spaces - gross_amount.length()) + gross_amount;

                printer.addText(qty_x_price);
                printer.addFeedLine(4);
                if (line.getDiscount() != 0.0) {
                    String disc_rate = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(line.getDiscount()) + ")";
                    printer.addText(disc_rate);
                    printer.addFeedLine(4);
                }
                if (line.getTax() != 0.0) {
                    String tax_amount = app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(line.getTax());
                    printer.addText(tax_amount);
                    printer.addFeedLine(4);
                }
                // For each assigned team member, the full name is printed when it is not blank
                // after trimming, and the email otherwise. getFullName must not return null,
                // because trim is called on it.
                if (app.isPrintSalesTeam())  {
                    if (line.getTeam1() != null) {
                        if (!line.getTeam1().getFullName().trim().isEmpty()) {
                            printer.addText(app.getResources().getString(R.string.text_print_team1,line.getTeam1().getFullName()));
                            printer.addFeedLine(4);
                        } else {
                            printer.addText(app.getResources().getString(R.string.text_print_team1,line.getTeam1().getEmail()));
                            printer.addFeedLine(4);
                        }
                    }
                    if (line.getTeam2() != null) {
                        if (!line.getTeam2().getFullName().trim().isEmpty()) {
                            printer.addText(app.getResources().getString(R.string.text_print_team2,line.getTeam2().getFullName()));
                            printer.addFeedLine(4);
                        } else {
                            printer.addText(app.getResources().getString(R.string.text_print_team2,line.getTeam2().getEmail()));
                            printer.addFeedLine(4);
                        }
                    }
                }
                // A note prints with a "*) " prefix only when the note setting is on and the line
                // has a non-empty note.
                if (app.isPrintNote())  {
                    if (line.getNote() != null && !line.getNote().isEmpty()) {
                        String note = "*) " + line.getNote();
                        printer.addText(note);
                        printer.addFeedLine(4);
                    }
                }
            }

            String amount_throughput;
            String amount_value;
            int amount_spaces;

            printer.addText("================================================");
            printer.addFeedLine(4);

            // gross
            amount_throughput = "  " + app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
            // The gross, discount, tax, total and payment labels carry a two-space indent, while
            // discount total and service charge do not. Padding is computed from the full label,
            // so every amount still ends at column 48.
            amount_spaces = (48 - amount_throughput.length());
            amount_value = app.getMoneyFormat().format(sales.getGrossAmount());
            amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
            // Gross appears only when it differs from net or the tax is non-zero, using a 0.0001
            // tolerance.
            if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax()) < 0.0001))  {
                printer.addText(amount_throughput);
                printer.addFeedLine(4);
            }

            // discount
            amount_throughput = "  " + app.getResources().getString(R.string.text_receipt_discount) + ": ";
            amount_spaces = (48 - amount_throughput.length());
            // This line discount is gross minus net minus the document discount. Example: gross
            // 100, net 85, discTotal 10 prints 5 in parentheses. It is hidden below 0.0001.
            amount_value = "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
            amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
            if (!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001))  {
                printer.addText(amount_throughput);
                printer.addFeedLine(4);
            }

            // discount total
            amount_throughput = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
            amount_spaces = (48 - amount_throughput.length());
            amount_value = "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
            amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
            // The document discount row is printed only when discTotal is non-zero.
            if (!(Math.abs(sales.getDiscTotal()) < 0.0001))  {
                printer.addText(amount_throughput);
                printer.addFeedLine(4);
            }

            // service charge
            amount_throughput = app.getStore().getServiceChargeText() + ": ";
            amount_spaces = (48 - amount_throughput.length());
            amount_value = app.getMoneyFormat().format(sales.getServiceCharge());
            amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
            // The service charge label comes from the store settings, not from string resources.
            if (!(Math.abs(sales.getServiceCharge()) < 0.0001))  {
                printer.addText(amount_throughput);
                printer.addFeedLine(4);
            }

            // total tax
            amount_throughput = "  " + app.getResources().getString(R.string.text_receipt_tax) + ": ";
            amount_spaces = (48 - amount_throughput.length());
            // The tax row shows the sales tax plus the service charge tax, and it is hidden when
            // that sum is effectively zero.
            amount_value = app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
            amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
            if (!(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001))  {
                printer.addText(amount_throughput);
                printer.addFeedLine(4);
            }

            // total amount
            amount_throughput = "  " + app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
            // The total is always printed with the currency prefix.
            amount_spaces = (48 - amount_throughput.length());
            amount_value = app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
            amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
            printer.addText(amount_throughput);

            printer.addFeedLine(4);
            amount_throughput = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
            amount_spaces = amount_throughput.length();
            // Total quantity follows its label after one space, not right-aligned.
            amount_throughput += repeat(" ", 1) + app.getQuantityFormat().format(sales.getTotalQuantity());
            printer.addText(amount_throughput);
            printer.addFeedLine(4);

            // The payment rows depend on the pay method type: "T", "C", "E" and "CR" each have a
            // block, and any other type prints no payment rows.
            Payment payment = sales.getPayment();
            // The cash block prints the paid amount, then the change only when the change is
            // non-zero.
            if ("T".equals(payMethod.getType()))  {
                // payment paid
                amount_throughput = "  " + app.getResources().getString(R.string.text_receipt_cash) + ": ";
                amount_spaces = (48 - amount_throughput.length());
                amount_value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                printer.addText(amount_throughput);
                printer.addFeedLine(4);

                // payment changes
                amount_throughput = "  " + app.getResources().getString(R.string.text_receipt_change) + ": ";
                amount_spaces = (48 - amount_throughput.length());
                amount_value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getChanges());
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                if (!(Math.abs(payment.getChanges()) < 0.0001))  {
                    printer.addText(amount_throughput);
                    printer.addFeedLine(4);
                }
            }
            else if ("C".equals(payMethod.getType()))  {
                // payment paid
                amount_throughput = "  " + app.getResources().getString(R.string.text_receipt_card) + ": ";
                amount_spaces = (48 - amount_throughput.length());
                // The card block prints the paid amount, the cardholder name and a masked card
                // number.
                amount_value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                printer.addText(amount_throughput);
                printer.addFeedLine(4);

                // paycard cardholder name
                amount_throughput = "  " + app.getResources().getString(R.string.text_receipt_cardholder) + ": ";
                amount_spaces = (48 - amount_throughput.length());
                // getCardname must not return null, because its length is used for padding.
                amount_value = payment.getCardname();
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                printer.addText(amount_throughput);
                printer.addFeedLine(4);

                // paycard cardno
                amount_throughput = "  " + app.getResources().getString(R.string.text_receipt_cardno) + ": ";
                amount_spaces = (48 - amount_throughput.length());

                int card_len;
                // Keeps at most the first four characters of the card number and masks the rest.
                // Example: "1234567890123456" becomes "1234-xxxx-xxxx-xxxx", and "12" becomes
                // "12-xxxx-xxxx-xxxx".
                if (payment.getCardno().length() < 4) card_len=payment.getCardno().length();
                else card_len=4;
                amount_value = payment.getCardno().substring(0, card_len) + "-xxxx-xxxx-xxxx";
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                printer.addText(amount_throughput);
                printer.addFeedLine(4);
            }
            else if ("E".equals(payMethod.getType()))  {
                // paymethod
                amount_throughput = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                // The pay method name is right-aligned by subtracting both the label and the name
                // from 48. A negative result adds no spaces.
                amount_spaces = (48 - amount_throughput.length() - payMethod.getName().length());
                amount_throughput += repeat(" ", amount_spaces) + payMethod.getName();
                printer.addText(amount_throughput);
                printer.addFeedLine(4);

                // payment paid
                amount_throughput = app.getResources().getString(R.string.text_receipt_emoney) + ": ";
                amount_spaces = (48 - amount_throughput.length());
                amount_value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                printer.addText(amount_throughput);
                printer.addFeedLine(4);
            }
            // CREDIT
            else if ("CR".equals(payMethod.getType()))  {
                // paycredit due date
                amount_throughput = app.getResources().getString(R.string.form_text_paycr_duedate) + ": ";
                // For credit sales, the due date is formatted once for its width and again for the
                // text, so both use the same date format.
                amount_spaces = (48 - amount_throughput.length() - app.getDateFormat().format(payment.getDueDate()).length());
                amount_throughput += repeat(" ", amount_spaces) + app.getDateFormat().format(payment.getDueDate());
                printer.addText(amount_throughput);
                printer.addFeedLine(4);

                // paymethod
                amount_throughput = app.getResources().getString(R.string.payinfo_text_paymethod) + ": ";
                amount_spaces = (48 - amount_throughput.length() - payMethod.getName().length());
                amount_throughput += repeat(" ", amount_spaces) + payMethod.getName();
                printer.addText(amount_throughput);
                printer.addFeedLine(4);

                // payment paid
                amount_throughput = app.getResources().getString(R.string.text_receipt_credit_sales) + ": ";
                // The amount on a credit sale is printed under the credit-sales label instead of
                // cash or card.
                amount_spaces = (48 - amount_throughput.length());
                amount_value = app.getCurrency() + " " + app.getMoneyFormat().format(payment.getPaid());
                amount_throughput += repeat(" ", amount_spaces - amount_value.length()) + amount_value;
                printer.addText(amount_throughput);
                printer.addFeedLine(4);
            }
            // Blank rows separate the totals from the footer, which is printed only when it is
            // non-null and non-empty, and more blank rows follow it.
            printer.addFeedLine(4);
            printer.addText(" ");
            printer.addFeedLine(4);
            if (app.getReceiptFooter() != null && !app.getReceiptFooter().isEmpty())  {
                printer.addText(app.getReceiptFooter());
                printer.addFeedLine(4);
            }
            printer.addText(" ");
            printer.addFeedLine(4);
            printer.addText(" ");
            printer.addFeedLine(4);
            printer.addText(" ");
            printer.addFeedLine(4);
            printer.addText(" ");
            printer.addFeedLine(4);
            printer.addText(" ");

        } catch (EposException e) {
            // After an EposException, the commands appended so far stay in the driver, and
            // printReceipt returns normally.
            e.printStackTrace();
        }
    }

    /**
     * This must be called before printWhenReady, because printReceipt branches on this pay
     * method's type.
     */
    public void setPayMethod(PayMethod payMethod)  {
        this.payMethod = payMethod;
    }

    /**
     * open() must return 0 for anything to print. The driver is closed right after printReceipt,
     * and 0 is returned even when printReceipt caught an EposException inside.
     */
    public int printWhenReady ()
    {
        if (printer.open() == 0)  {
            printReceipt();
            printer.close();
            return 0;
        }
        else return 1;
    }

    /**
     * Appends value count times. A count of zero or less gives an empty string, so an over-wide
     * row simply gets no padding.
     */
    public String repeat(String value, int count) {
        StringBuffer returnValue = new StringBuffer();
        for(int i=1;i<=count;i++) {
            returnValue.append(value);
        }
        return returnValue.toString();
    }


}
