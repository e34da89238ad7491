/*
 * Prints an order ticket for a Hold through a PrinterDriver. The ticket has the store name, then
 * the date and document number between separators. Each line follows with its optional item code,
 * wrapped description, quantity with unit and optional note, then the total quantity and trailing
 * blank rows. print connects, calls printReceipt and disconnects, returning 0 or 1 according to
 * the connect result. printReceipt itself neither connects nor disconnects. No prices or amounts
 * are printed.
 */
package com.rallalin.ireapassistant.printing;

import printersdk.sprt.PrinterDriver;
import com.epson.eposprint.EposException;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.text.DecimalFormat;

public class PrintOrderPrinter2 {

    private PrinterDriver printer;
    private Hold hold;
    private iReapAssistant app;

    /**
     * ESC a n alignment commands (0 left, 1 centre, 2 right); only alignLeft is sent in this
     * class.
     */
    byte[] alignLeft = {0x1b, 0x61, 0};
    byte[] alignCenter = {0x1b, 0x61, 1};
    byte[] alignRight = {0x1b, 0x61, 2};

    private DecimalFormat decimalFormat;


    public PrintOrderPrinter2(PrinterDriver printer, Hold hold, iReapAssistant app) {
        this.decimalFormat = new DecimalFormat("##.##");
        this.printer = printer;
        this.hold = hold;
        this.app = app;
    }

    /**
     * Returns 1 without printing when connect() returns anything but 0. An EposException inside
     * printReceipt is only logged there, so it does not change the returned 0.
     */
    public int print() {
        if (printer.connect() == 0) {

            printReceipt();

            printer.disconnect();
            return 0;
        }
        return 1;
    }

    public void printReceipt() {

        try {
            // sendCommand(4) is sent once before any text and then after every printed text as its
            // line end.
            printer.sendCommand(4);
            printer.setParameter(10, 1);
            printer.sendBytes(alignLeft);


            printer.printText(app.getStoreName());
            printer.sendCommand(4);

            printer.printText("================================================");
            printer.sendCommand(4);

            printer.printText(this.app.getResources().getString(R.string.text_printorder_date) + ": " + app.getDateFormat().format(hold.getDocDate()));
            printer.sendCommand(4);


            printer.printText(this.app.getResources().getString(R.string.text_printorder_name) + ": " + hold.getDocNum());
            printer.sendCommand(4);

            printer.printText("================================================");
            printer.sendCommand(4);

            for (Hold.Line sl : hold.getLines()) {

                int maxLength = 48;

                if (app.isPrintItemCode()) {
                    printer.printText(sl.getArticle().getItemCode());
                    printer.sendCommand(4);
                }
                // Wrap
                String desc = sl.getArticle().getDescription();
                String first;
                String rest;
                // Every chunk, the last one included, is followed by sendCommand(4). A
                // 100-character description therefore prints as 48, 48 and 4 characters on three
                // rows, and an empty one prints nothing.
                while (desc.length() > 0) {
                    if (desc.length() > maxLength) {
                        first = desc.substring(0, maxLength);
                        rest = desc.substring(maxLength);
                    } else {
                        first = desc;
                        rest = "";
                    }
                    printer.printText(first);
                    printer.sendCommand(4);
                    desc = rest;
                }

                // The quantity row shows the formatted quantity and the article's unit under the
                // translated quantity label.
                String qtyString = this.app.getResources().getString(R.string.text_printorder_qty) + ": " + app.getQuantityFormat().format(sl.getQuantity()) + " " + sl.getArticle().getUom();
                printer.printText(qtyString);
                printer.sendCommand(4);

                // A note is printed only when notes are enabled and the line's note is neither
                // null nor empty.
                if (app.isPrintNote() && sl.getNote() != null && !sl.getNote().isEmpty()) {
                    String note = "*) " + sl.getNote();
                    printer.printText(note);
                    printer.sendCommand(4);
                }
            }

            printer.printText("================================================");
            printer.sendCommand(4);

            String totQuantityCaption = this.app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
            int spaceCount = 48 - totQuantityCaption.length();
            String totQuantity = app.getQuantityFormat().format(hold.getTotalQuantity());
            String spaces = repeat(" ", 1);
            // The total quantity follows its caption after a single space.
            String totQuantityLine = totQuantityCaption + spaces + totQuantity;
            printer.printText(totQuantityLine);
            printer.sendCommand(4);


            // Six single-space texts follow the total, the last with no closing sendCommand(4).
            printer.sendCommand(4);
            printer.printText(" ");
            printer.sendCommand(4);
            printer.printText(" ");
            printer.sendCommand(4);
            printer.printText(" ");
            printer.sendCommand(4);
            printer.printText(" ");
            printer.sendCommand(4);
            printer.printText(" ");
            printer.sendCommand(4);
            printer.printText(" ");

        } catch (EposException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends s the given number of times; a count of zero or less gives "".
     */
    public String repeat(String s, int times) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i <= times; i++) {
            buffer.append(s);
        }
        return buffer.toString();
    }
}
