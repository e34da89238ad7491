/*
 * Prints a held order on a Bluetooth printer in a compact 31-character layout: store name,
 * document date and number, then per line an optional item code, the wrapped description, quantity
 * with unit and an optional note, and finally the total quantity. printCompactOrder connects,
 * writes everything and ends the print. It then hands the job to CompactHoldPrintCloser on a new
 * thread, which disconnects five seconds later.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.text.DecimalFormat;

import printersdk.bluetooth.BluetoothPrinter;

public class CompactHoldPrintJob {
    private iReapAssistant app;
    private BluetoothDevice device;
    /**
     * Package-visible so CompactHoldPrintCloser can disconnect it and set it to null once printing
     * is over.
     */
    BluetoothPrinter printer;
    private Hold hold;

    private DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public CompactHoldPrintJob(BluetoothDevice device, Hold hold, iReapAssistant app)
    {
        this.device = device;
        this.hold = hold;
        this.app = app;
        printer = new BluetoothPrinter();
    }

    public void printCompactOrder()
    {
        // If the connection fails, only an error is logged; nothing is printed and no closer
        // thread is started.
        if (printer.connect(device))
        {
            try
            {
                printer.initialize();

                printer.printText("");

                // Used as the wrap width for descriptions, matching the 31 '=' characters of the
                // separator rows.
                int longestLength = 31;

                app.isPrintLogo();

                printer.printText(app.getStoreName());

                printer.printBytes("===============================".getBytes());
                printer.printText(app.getResources().getString(R.string.text_printorder_date)
                        + ": "
                        + app.getDateFormat().format(hold.getDocDate()));
                printer.printText(app.getResources().getString(R.string.text_printorder_name)
                        + ": "
                        + hold.getDocNum());

                printer.printBytes("===============================".getBytes());

                for (Hold.Line detail : hold.getLines()) {

                    if(app.isPrintItemCode()) {
                        printer.printText(detail.getArticle().getItemCode());
                    }
                    // Full-width chunks go out through printBytes and only a shorter final piece
                    // through printText. A 70-character description prints as 31 + 31 via
                    // printBytes and 8 via printText. An empty description prints nothing.
                    String fullText = detail.getArticle().getDescription();
                    // Wrap the description at the line width
                    while (fullText.length() > 0) {

                        if (fullText.length() > longestLength) {
                            String line1 = fullText.substring(0, longestLength);
                            fullText = fullText.substring(longestLength);
                            printer.printBytes(line1.getBytes());
                        } else {
                            if (fullText.length() == longestLength) {
                                printer.printBytes(fullText.getBytes());
                            } else {
                                printer.printText(fullText);
                            }

                            fullText = "";
                        }
                    }

                    String qty = app.getResources().getString(R.string.text_printorder_qty)
                            + ": "
                            + app
                            .getQuantityFormat()
                            .format(
                                    detail.getQuantity()) + " "
                            + detail.getArticle().getUom();
                    printer.printText(qty);

                    if (app.isPrintNote())
                    {
                        if (detail.getNote() != null && !detail.getNote().isEmpty()) {
                            qty = "*) " + detail.getNote();
                            printer.printText(qty);
                        }
                    }

                }

                int qtyWidth;
                printer.printBytes("===============================".getBytes());

                String totalText = app.getResources().getString(
                        R.string.text_receipt_totalquantity)
                        + ": ";
                qtyWidth = longestLength - totalText.length();
                String value = app.getQuantityFormat().format(hold.getTotalQuantity());
                String str = repeatString(" ", 1);
                // The total-quantity row is the label, its ": ", one extra space and the formatted
                // total, with no right alignment.
                String result = totalText + str + value;

                printer.printText(result);
                printer.printText("");
                printer.printText("");

                printer.endPrint();

            } catch (Exception e){
                // Any exception is logged by message only, without a stack trace, and the rest of
                // the receipt, including endPrint, is skipped.
                Log.e(CompactHoldPrintJob.class.getName(), String.valueOf(e.getMessage()));
            }

            // Started after the try, so the connection is closed five seconds later whether or not
            // printing succeeded.
            new Thread(new CompactHoldPrintCloser(this)).start();
        } else {
            Log.e(CompactHoldPrintJob.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Concatenates str n times; n of zero or below yields an empty string, e.g. repeatString(" ",
     * 3) returns three spaces.
     */
    public String repeatString(String str, int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= n; i++) {
            sb.append(str);
        }
        return sb.toString();
    }
}
