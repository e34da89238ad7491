/*
 * Builds a plain-text receipt for one Sales record, laid out for 32 characters per line, and sends
 * it through the static BluetoothPrinter helper. The store, customer, tax, note and copy sections
 * depend on settings read from the app object. The text goes out only when connectPrinter returns
 * true, followed by four feed lines, and then the connection is closed. Any exception is logged,
 * and the connection is closed in that case too.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.utils.BluetoothPrinter;
import com.rallalin.ireapassistant.utils.PrinterCommands;

import java.text.DecimalFormat;

public class ReceiptPrinter {
    private Sales sales;
    private Context context;
    private boolean copy = false;
    private DecimalFormat numberFormat = new DecimalFormat("##.##");
    private iReapAssistant app;

    public ReceiptPrinter(Context context, Sales sales, iReapAssistant app) {
        this.context = context;
        this.sales = sales;
        this.app = app;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void print() {
        try {
            // Nothing is built or sent when the connection attempt returns false.
            boolean result = BluetoothPrinter.connectPrinter(context, app);
            if(result) {
                StringBuilder sb = new StringBuilder();
                // The search text is printed above the store name only when it is not equal to "".
                if(!"".equals(app.getSearchText())) {
                    sb.append(app.getSearchText());
                    sb.append("\n");
                }
                sb.append(app.getStoreName());
                sb.append("\n");
                // Each address part gets its own line and is skipped when null or empty.
                if(app.isPrintStoreAddress()) {
                    if (app.getStoreAddress() != null && !"".equals(app.getStoreAddress())) {
                        sb.append(app.getStoreAddress());
                        sb.append("\n");
                    }
                    if (app.getStoreCity() != null && !"".equals(app.getStoreCity())) {
                        sb.append(app.getStoreCity());
                        sb.append("\n");
                    }
                    if (app.getStoreState() != null && !"".equals(app.getStoreState())) {
                        sb.append(app.getStoreState());
                        sb.append("\n");
                    }
                    if (app.getStoreCountry() != null && !"".equals(app.getStoreCountry())) {
                        sb.append(app.getStoreCountry());
                        sb.append("\n");
                    }
                    if (app.getStorePhone() != null && !"".equals(app.getStorePhone())) {
                        sb.append(app.getStorePhone());
                        sb.append("\n");
                    }
                }
                sb.append("================================");
                sb.append("\n");
                if(app.isPrintStoreTax()) {
                    sb.append(app.getResources().getString(R.string.text_receipt_tax_id) + ": " + app.getDescription());
                    sb.append("\n");
                }
                sb.append(app.getResources().getString(R.string.text_receipt_date) + ": " + app.getDateFormat().format(sales.getDocDate()));
                sb.append("\n");
                sb.append(app.getResources().getString(R.string.text_printorder_name) + ": " + sales.getHoldNo());
                sb.append("\n");
                // The customer block is printed only when the sale has a partner; the address
                // lines also need the customer-address setting.
                if(sales.getPartner() != null) {
                    sb.append(app.getResources().getString(R.string.text_receipt_customer) + ": " + sales.getPartner().getName());
                    sb.append("\n");
                    if(app.isPrintCustomerAddress()) {
                        if (sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty()) {
                            sb.append(sales.getPartner().getAddress());
                            sb.append("\n");
                        }
                        if (sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty()) {
                            sb.append(sales.getPartner().getCity());
                            sb.append("\n");
                        }
                        if (sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty()) {
                            sb.append(sales.getPartner().getState());
                            sb.append("\n");
                        }
                        if (sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty()) {
                            sb.append(sales.getPartner().getCountry());
                            sb.append("\n");
                        }
                        if (sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty()) {
                            sb.append(sales.getPartner().getPostal());
                            sb.append("\n");
                        }
                    }
                }
                sb.append("================================");
                sb.append("\n");
                // Centers the copy banner in 32 columns. With a 4-character label the banner is 16
                // characters long, so leftSpace = (32 - 16) / 2 = 8. A banner longer than 32 gives
                // a negative count, and repeat then adds no padding.
                if(copy == true) {
                    int maxSpace = 32;
                    int strSize = ("* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *").length();
                    int leftSpace = (maxSpace - strSize)/2;
                    String space = this.repeat(" ", leftSpace);
                    sb.append(space + "* * * " + app.getResources().getString(R.string.text_receipt_copy) + " * * *");
                    sb.append("\n");
                    // The banner and this rule each end with a newline, so each prints on its own line.
                    sb.append("================================");
                    sb.append("\n");
                }

                // Per line: the optional item code, the description wrapped at 32 characters, a
                // quantity x price row with the gross amount on the right, then discount, tax and
                // note rows when they apply.
                for(Sales.Line line : sales.getLines()) {
                    if(app.isPrintItemCode()) {
                        sb.append(line.getArticle().getItemCode());
                        sb.append("\n");
                    }
                    String itemDesc = line.getArticle().getDescription();
                    // Cuts the description into 32-character rows. A 70-character description
                    // prints as 32 + 32 + 6, and an empty description prints no row.
                    while(itemDesc.length() > 0) {
                        if(itemDesc.length() > 32) {
                            String substr = itemDesc.substring(0, 32);
                            itemDesc = itemDesc.substring(32);
                            sb.append(substr);
                            sb.append("\n");
                        } else if(itemDesc.length() == 32) {
                            sb.append(itemDesc);
                            sb.append("\n");
                            itemDesc = "";
                        } else {
                            sb.append(itemDesc);
                            sb.append("\n");
                            itemDesc = "";
                        }
                    }
                    String amt = "  " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom() + " x " + app.getMoneyFormat().format(line.getPrice());
                    String grossAmt = app.getMoneyFormat().format(line.getGrossAmount());
                    // Pads so the gross amount ends at column 32. For "  2 pcs x 5.00" (14 chars)
                    // and "10.00" (5 chars), 32 - 14 - 5 = 13 spaces. If the two parts add up to
                    // more than 32, no space is added and the row runs past 32.
                    String space = this.repeat(" ", 32 - amt.length() - grossAmt.length());
                    sb.append(amt + space + grossAmt);
                    sb.append("\n");
                    if(line.getDiscount() != 0) {
                        String discount = app.getResources().getString(R.string.text_receipt_discount) + " (" + app.getMoneyFormat().format(line.getDiscount()) + ")";
                        sb.append(discount);
                        sb.append("\n");
                    }
                    if(line.getTax() != 0) {
                        sb.append(app.getResources().getString(R.string.text_receipt_tax) + ": " + app.getMoneyFormat().format(line.getTax()));
                        sb.append("\n");
                    }
                    if(app.isPrintNote() && line.getNote() != null && !line.getNote().isEmpty()) {
                        sb.append("*) " + line.getNote());
                        sb.append("\n");
                    }
                }
                sb.append("================================");
                int maxChar = 32;
                String text = app.getResources().getString(R.string.text_receipt_grossamount) + ": ";
                int space = maxChar - text.length();
                text += this.repeat(" ", space - app.getMoneyFormat().format(sales.getGrossAmount()).length()) + app.getMoneyFormat().format(sales.getGrossAmount());
                // The gross amount row is hidden when gross equals net within 0.0001 and tax is
                // zero, since it would then add nothing.
                if(Math.abs(sales.getGrossAmount() - sales.getNetAmount()) < 0.0001 && Math.abs(sales.getTax()) < 0.0001) {
                    //do nothing
                } else {
                    sb.append(text);
                    sb.append("\n");
                }

                text = app.getResources().getString(R.string.text_receipt_discount) + ": ";
                space = maxChar - text.length();
                // The two extra characters make room for the parentheses. For a 10-character label
                // and "3.00", 32 - 10 - 4 - 2 = 16 spaces, so the row is exactly 32 wide. The
                // value is the part of gross minus net not covered by the discount total.
                text += this.repeat(" ", space - app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()).length() - 2);
                text += "(" + app.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
                if(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001) {
                    //do nothing
                } else {
                    sb.append(text);
                    sb.append("\n");
                }

                // Printed only when the discount total is nonzero, with the same parentheses width
                // rule as the row above.
                text = app.getResources().getString(R.string.text_receipt_discount_total) + ": ";
                space = maxChar - text.length();
                text += this.repeat(" ", space - app.getMoneyFormat().format(sales.getDiscTotal()).length() - 2);
                text += "(" + app.getMoneyFormat().format(sales.getDiscTotal()) + ")";
                if(Math.abs(sales.getDiscTotal()) < 0.0001) {
                    //do nothing
                } else {
                    sb.append(text);
                    sb.append("\n");
                }

                // The label text comes from the store settings, not from string resources. The row
                // is hidden when the service charge is zero within 0.0001.
                text = app.getStore().getServiceChargeText() + ": ";
                space = maxChar - text.length();
                text += this.repeat(" ", space - app.getMoneyFormat().format(sales.getServiceCharge()).length());
                text += app.getMoneyFormat().format(sales.getServiceCharge());
                if(Math.abs(sales.getServiceCharge()) < 0.0001) {
                    //do nothing
                } else {
                    sb.append(text);
                    sb.append("\n");
                }

                text = app.getResources().getString(R.string.text_receipt_tax) + ": ";
                space = maxChar - text.length();
                // Sales tax and service-charge tax are added together into one tax row.
                text += this.repeat(" ", space - app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax()).length());
                text += app.getMoneyFormat().format(sales.getTax() + sales.getServiceChargeTax());
                if(Math.abs(sales.getTax() + sales.getServiceChargeTax()) < 0.0001) {
                    //do nothing
                } else {
                    sb.append(text);
                    sb.append("\n");
                }

                text = app.getResources().getString(R.string.text_receipt_totalamount) + ": ";
                space = maxChar - text.length();
                // The total row is always printed. Its padding also reserves room for the currency
                // code and one space before the amount.
                text += this.repeat(" ", space - app.getCurrency().length() - 1 - app.getMoneyFormat().format(sales.getTotalAmount()).length());
                text += app.getCurrency() + " " + app.getMoneyFormat().format(sales.getTotalAmount());
                sb.append(text);
                sb.append("\n");

                // Total quantity follows its label after a single space and is not right-aligned.
                // No newline follows it, so the feed lines sent next start right after it.
                text = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                String qty = app.getQuantityFormat().format(sales.getTotalQuantity());
                text += this.repeat(" ", 1);
                text += qty;
                sb.append(text);

                // Encoded with the platform default charset.
                byte[] bytes = sb.toString().getBytes();
                BluetoothPrinter.sendBytes(bytes);
                BluetoothPrinter.sendBytes(PrinterCommands.feedLines(4));
                BluetoothPrinter.closeConnection(context);
            }
        } catch (Exception e) {
            // Errors from building or sending are logged, and the connection is still closed, so a
            // failed print does not leave it open.
            Log.e(ReceiptPrinter.class.getName(), String.valueOf(e.getMessage()), e);
            BluetoothPrinter.closeConnection(context);
        }

    }

    /**
     * Returns text repeated space times. Zero or a negative count gives an empty string, which the
     * padding code relies on when a row is already too wide.
     */
    public String repeat(String text, int space) {
        StringBuffer sb = new StringBuffer();
        for(int i=1; i<=space; i++) {
            sb.append(text);
        }
        return sb.toString();
    }
}
