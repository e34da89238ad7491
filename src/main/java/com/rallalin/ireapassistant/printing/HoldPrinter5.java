/*
 * Prints a held order as plain text in 32-character lines through printersdk's TextPrinter.
 * Construction connects to the Bluetooth device at once and records whether that worked. print()
 * then writes the title, store name, date and hold number, and for each line the optional item
 * code, the wrapped description, the quantity and an optional note. It ends with the total
 * quantity and blank feed lines, then disconnects. App settings decide which optional parts
 * appear, and when the connection failed print() only logs an error.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.text.DecimalFormat;
import java.util.Date;

import printersdk.text.TextPrinter;

public class HoldPrinter5 {

    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    /**
     * After print() runs this is null until connect() is called again, so one connection serves
     * one printout.
     */
    public TextPrinter printer;
    private Hold hold;
    private iReapAssistant app;

    /**
     * Holds the result of printer.connect(); print() sends nothing unless it is true.
     */
    private boolean connected;

    public HoldPrinter5(BluetoothDevice device, Hold hold, iReapAssistant app) {
        this.hold = hold;
        this.app = app;

        // Connecting here means creating an instance blocks on the Bluetooth link, which
        // HoldPrintTask8 does inside doInBackground.
        connect(device);
    }

    public void connect(BluetoothDevice device) {
        this.printer = TextPrinter.create(device, null);
        Log.d("STEMLOG" ,"Mulai Connect" + new Date().toString());
        // initialize() on the next line runs even when connect() returned false.
        this.connected = printer.connect();
        Log.d("STEMLOG" ,"Sudah Connect" + new Date().toString());
        this.printer.initialize();
    }

    public void print() {
        if (this.connected) {
            try {
                Log.d("STEMLOG" ,"Dalam Print" + new Date().toString());
                app.isPrintLogo();

                // print receipt title
                if (!"".equals(app.getReceiptTitle())) {
                    this.printer.printText(app.getReceiptTitle());
                    this.printer.printText("\n");
                }

                // print store name
                this.printer.setPrintMode(13, 0);
                this.printer.printText(app.getStoreName());
                this.printer.printText("\n");
                // The 32 '=' characters match the 32-character width used to wrap descriptions.
                this.printer.printText("================================");
                this.printer.printText("\n");

                this.printer.printText(app.getResources().getString(R.string.text_printorder_date) + ": "
                        + app.getDateFormat().format(hold.getDocDate()));
                this.printer.printText("\n");

                this.printer.printText(app.getResources().getString(R.string.text_printorder_name) + ": "
                        + hold.getDocNum());
                this.printer.printText("\n");

                this.printer.printText("================================");
                this.printer.printText("\n");

                // print items
                for (Hold.Line line : hold.getLines()) {
                    if (app.isPrintItemCode()) {
                        this.printer.printText(line.getArticle().getItemCode());
                        this.printer.printText("\n");
                    }

                    // wrap the description at 32 characters per line
                    String desc = line.getArticle().getDescription();
                    // A 70-character description prints as rows of 32, 32 and 6 characters. An
                    // empty description prints no row at all.
                    while (desc.length() > 0) {
                        String d = "";
                        if (desc.length() > 32) {
                            d = desc.substring(0, 32);
                            desc = desc.substring(32);
                        } else {
                            d = desc;
                            desc = "";
                        }

                        this.printer.printText(d);
                        this.printer.printText("\n");
                    }

                    // Quantity is formatted with the app's quantity format and followed by the
                    // unit of measure.
                    String l = app.getResources().getString(R.string.text_printorder_qty) + ": "
                            + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom();
                    this.printer.printText(l);
                    this.printer.printText("\n");

                    if (app.isPrintNote()) {
                        // A note prints only when the setting is on and the note is non-null and
                        // non-empty, prefixed with "*) ".
                        if (line.getNote() != null && !line.getNote().isEmpty()) {
                            String note = "*) " + line.getNote();
                            this.printer.printText(note);
                            this.printer.printText("\n");
                        }
                    }
                }

                // print total quantity
                this.printer.printText("================================");
                this.printer.printText("\n");
                String qtyLabel = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                int laqty = qtyLabel.length();
                String qty = app.getQuantityFormat().format(hold.getTotalQuantity());
                // A single fixed space separates the label from the value, so this total is not
                // right-aligned.
                int spcqty = 1;
                String qtyline = qtyLabel + repeat(" ", spcqty) + qty;
                this.printer.printText(qtyline);
                this.printer.printText("\n");

                // Six blank lines feed paper after the total quantity.
                this.printer.printText("\n");
                this.printer.printText("\n");
                this.printer.printText("\n");
                this.printer.printText("\n");
                this.printer.printText("\n");
                this.printer.printText("\n");
            } catch(Exception e) {
                Log.e(HoldPrinter5.class.getName(), String.valueOf(e.getMessage()));
            }

            // This runs after the try even if printing threw, so the link is released whenever the
            // connect succeeded.
            printer.disconnect();
            printer = null;
        } else {
            Log.e(HoldPrinter5.class.getName(), "cannot connect to printer");
        }
    }


    /**
     * Concatenates str the given number of times. When times is zero or less the loop never runs
     * and the result is empty; repeat(" ", 3) gives three spaces.
     */
    public String repeat(String str, int times) {
        int i;

        StringBuffer buffer = new StringBuffer();
        for (i = 1; i <= times; i++)
            buffer.append(str);
        return (buffer.toString());
    }

}
