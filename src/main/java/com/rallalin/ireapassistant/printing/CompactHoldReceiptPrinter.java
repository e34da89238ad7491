/*
 * Prints a held order as plain 32-column text on a Bluetooth receipt printer. The constructor only
 * stores the device, hold and app and creates the printer object. print() connects, then sends an
 * optional stored logo, the store name, the date and the document number. For each line it sends
 * an optional item code, the wrapped description, the quantity with its unit and an optional note,
 * and it ends with the total quantity. App settings decide which optional parts appear. Five
 * seconds after printing, a PrinterDisconnector thread closes the connection through the
 * package-private printer field.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import printersdk.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;

public class CompactHoldReceiptPrinter {
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    private Hold hold;
    private BluetoothDevice device;
    private iReapAssistant app;
    /**
     * Package-private so PrinterDisconnector can disconnect it and then set it to null. After
     * that, this instance serves no further print.
     */
    BluetoothPrinter printer;
    
    public CompactHoldReceiptPrinter(BluetoothDevice device, Hold hold, iReapAssistant app) {
        this.device = device;
        this.hold = hold;
        this.app = app;
        printer = new BluetoothPrinter();
    }
    
    public void print() {
        
        // If connect returns false, nothing is written and no delayed disconnect starts. Only an
        // error is logged.
        if (printer.connect(device)) {
            try {
                printer.initialize();

                printer.printLine("");
                
                // Runs only when logo printing is enabled, and it sends raw command bytes rather
                // than text.
                if (app.isPrintLogo()) {
                    byte[] centeredImageCommand = { 0x1B, 0x61, 0x01 }; // ESC/POS command to center align the image
                    printer.write(centeredImageCommand);

                    // FS p: print the stored NV bit image
                    byte[] printImageCommand = { 0x1C, 0x70, 0x00, 0x30 };
                    printer.write(printImageCommand);

                    // Reset alignment back to the left.
                    byte[] leftAligned = { 0x1B, 0x61, 0x00 };
                    printer.write(leftAligned);
                }

                
                printer.printLine(app.getStoreName());

                printer.printLine("================================");

                printer.printLine(
                        app.getResources().getString(R.string.text_printorder_date) + ": " +
                        app.getDateFormat().format(hold.getDocDate())
                );

                printer.printLine(
                        app.getResources().getString(R.string.text_printorder_name) + ": " +
                        hold.getDocNum()
                );

                printer.printLine("================================");

                for (Hold.Line line : hold.getLines()) {
                    if (app.isPrintItemCode()) {
                        printer.printLine(line.getArticle().getItemCode());
                    }
                    // The description is printed in full, wrapped below rather than truncated.
                    String description = line.getArticle().getDescription();

                    // Cuts the description into 32-character rows: a 70-character description
                    // prints as rows of 32, 32 and 6. An empty description prints no row.
                    while (description.length() > 0) {
                        if (description.length() > 32) {
                            String split = description.substring(0,32);
                            description = description.substring(32);
                            printer.printLine(split);
                        } else {
                            printer.printLine(description);
                            description = "";
                        }
                    }

                    // The quantity row is the label, the formatted quantity, a space and the
                    // article's unit.
                    String text = app.getResources().getString(R.string.text_printorder_qty) +
                            ": " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom();

                    printer.printLine(text);

                    // The note row needs notes enabled and a non-null, non-empty note. The null
                    // test comes first, so isEmpty is never called on null.
                    if (app.isPrintNote() && line.getNote() != null && !line.getNote().isEmpty()) {
                        String str = "*) " + line.getNote();
                        printer.printLine(str);
                    }
                }

                printer.printLine("================================");

                String text = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                int pad = 32 - text.length();
                String amount = app.getQuantityFormat().format(hold.getTotalQuantity());
                // Label and amount are joined by one space, not right-aligned to the 32-column
                // row.
                String str = text + pad(" ", 1) + amount;

                printer.printLine(str);

                // Two blank rows end the receipt before flush.
                printer.printLine("");
                printer.printLine("");

                printer.flush();

            } catch (Exception ex) {
                // Any exception in the print sequence is only logged. String.valueOf turns a null
                // message into the text "null".
                Log.e(CompactHoldReceiptPrinter.class.getName(), String.valueOf(ex.getMessage()));
            }
            // Runs whether or not printing threw. The disconnect waits five seconds on its own
            // thread, so print() returns without waiting for it.
            new Thread(new PrinterDisconnector(this)).start();
        } else {
            Log.e(CompactHoldReceiptPrinter.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Returns head repeated toPad times. A count of zero or less gives an empty string; pad(" ",
     * 3) gives three spaces.
     */
    public String pad(String head, int toPad) {
        StringBuffer buf = new StringBuffer();
        for (int i=1; i<=toPad; i++) {
            buf.append(head);
        }
        return buf.toString();
    }
    
    
}
