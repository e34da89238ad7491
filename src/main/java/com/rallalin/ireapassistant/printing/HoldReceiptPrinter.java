/*
 * Builds a StarPRNT command byte array for the order slip of a held sale and writes it to a
 * printer session. buildReceipt resets the command buffer and adds the store name, a separator,
 * and the order date and document number behind localized labels. For each line it adds an
 * optional item code, the description wrapped at 32 columns, the quantity with its unit and an
 * optional note. It ends with the total quantity, a line feed and a partial cut. sendToPort calls
 * buildReceipt, writes the bytes in one call and then releases the session in a finally block.
 */
package com.rallalin.ireapassistant.printing;

import android.util.Log;

import com.epson.eposprint.EposException;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.nio.charset.Charset;
import java.text.DecimalFormat;

/**
 * Builds the order slip of a held sale and sends it to a printer port.
 */
public class HoldReceiptPrinter {
    private Hold hold;
    private printersdk.star.PrinterSession port;
    private iReapAssistant app;
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");

    /**
     * Keeps the session it is given; sendToPort releases that session and clears the field after
     * writing.
     */
    public HoldReceiptPrinter(Hold hold, iReapAssistant app,
            printersdk.star.PrinterSession port) {
        this.hold = hold;
        this.app = app;
        this.port = port;
    }

    /**
     * Returns the bytes queued in the command object; if an EposException interrupts the build,
     * the bytes queued up to that point are returned.
     */
    public byte[] buildReceipt() {

        printer.command.PrinterCommand pc = printer.command.PrinterCommandFactory
                .createCommand(printer.command.PrinterCommandFactory.Emulation.StarPRNT);

        // reset printer
        pc.reset();

        // All text goes out as US-ASCII; String.getBytes with this charset turns each unmappable
        // character into the charset's replacement byte.
        Charset MY_CHAT_SET = Charset.forName("US-ASCII");

        try {
            Log.d(getClass().getName(), "building receipt");
            pc.feedLine();
            // When the logo setting is on, this only issues a text size command; no image data is
            // added to the slip.
            if (app.isPrintLogo()) {
                Log.d(getClass().getName(), "printing logo");
                pc.setTextSize(printer.command.PrinterCommand.TextSize.Normal, 1);
            }
            pc.feedLine();
            pc.printRaw(app.getStoreName().getBytes(MY_CHAT_SET));

            pc.printRaw("================================".getBytes(MY_CHAT_SET));

            String orderDate = app.getResources().getString(
                    R.string.text_printorder_date)
                    + ": " + app.getDateFormat().format(hold.getDocDate());
            pc.printRaw(orderDate.getBytes(MY_CHAT_SET));

            String orderName = app.getResources().getString(
                    R.string.text_printorder_name)
                    + ": " + hold.getDocNum();
            pc.printRaw(orderName.getBytes(MY_CHAT_SET));

            pc.printRaw("===============================".getBytes(MY_CHAT_SET));

            for (Hold.Line line : hold.getLines()) {
                if (app.isPrintItemCode()) {
                    pc.printRaw(line.getArticle().getItemCode().getBytes(MY_CHAT_SET));
                }
                String itemDescr = line.getArticle().getDescription();
                // Cuts the description into 32-character pieces, each sent separately; a
                // 70-character description goes out as 32, 32 and 6 characters, and an empty one
                // sends nothing.
                while (itemDescr.length() > 0) {
                    String temp = "";
                    if (itemDescr.length() > 32) {
                        temp = itemDescr.substring(0, 32);
                        itemDescr = itemDescr.substring(32);
                    } else {
                        temp = itemDescr;
                        itemDescr = "";
                    }
                    pc.printRaw(temp.getBytes(MY_CHAT_SET));
                }

                String qty = app.getResources()
                        .getString(R.string.text_printorder_qty) + ": ";
                qty += app.getQuantityFormat().format(line.getQuantity()) + " "
                        + line.getArticle().getUom();
                pc.printRaw(qty.getBytes(MY_CHAT_SET));

                // The note appears only when the setting is on and the note is neither null nor
                // empty; the "*) " marker and the note text are queued as two raw writes.
                if (app.isPrintNote() && line.getNote() != null
                        && !line.getNote().isEmpty())
                {
                    pc.printRaw("*) ".getBytes(MY_CHAT_SET));
                    pc.printRaw(line.getNote().getBytes(MY_CHAT_SET));
                }
            }

            pc.printRaw("===============================".getBytes(MY_CHAT_SET));

            String totalQuantity = app.getResources().getString(
                    R.string.text_receipt_totalquantity)
                    + ": ";
            int space2Quantity = 32 - totalQuantity.length();
            String text11Quantity = app.getQuantityFormat().format(
                    hold.getTotalQuantity());
            // The formatted total quantity follows the label after a single space instead of being
            // right-aligned.
            totalQuantity += repeat(" ", 1) + text11Quantity;

            pc.printRaw(totalQuantity.getBytes(MY_CHAT_SET));

            pc.feedLine();

            pc.cut(printer.command.PrinterCommand.CutType.PartialCutWithFeed);
        } catch (EposException e) {
            e.printStackTrace();
        }
        return pc.toBytes();
    }

    /**
     * Uses the session once: build, write the whole array, then release.
     */
    public void sendToPort() {

        try {
            byte[] data = buildReceipt();
            this.port.write(data, 0, data.length);
        } catch (printersdk.star.StarIoPortException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs even when write throws, so the session is released on failure
            // too; nulling the field lets it be released at most once per instance.
            if (port != null) {
                try {
                    printersdk.star.PrinterSession.release(port);
                    port = null;
                    Log.d(getClass().getName(), "port released");
                } catch (printersdk.star.StarIoPortException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins times copies of str; a times of zero or less returns an empty string.
     */
    public String repeat(String str, int times) {
        StringBuffer ret = new StringBuffer();
        for (int i = 1; i <= times; i++) {
            ret.append(str);
        }
        return ret.toString();
    }

}
