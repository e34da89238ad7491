/*
 * Prints a held order as 48-column text on a Bluetooth printer. It prints the store name, date and
 * document number, then each line's optional item code, description, quantity and optional note,
 * and finally the total quantity. The code treats 48 characters as one full row. Separators,
 * full-width description chunks and the trailing blank rows go out through write, which adds no
 * line ending, while other rows use printLine. The connection is opened and closed inside print()
 * on the calling thread, and the printer field is cleared at the end.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import printersdk.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;

public class HoldReceiptPrinter4 {
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    private Hold hold;
    private BluetoothDevice device;
    private iReapAssistant app;
    private BluetoothPrinter printer;

    public HoldReceiptPrinter4(BluetoothDevice device, Hold hold, iReapAssistant app) {
        this.device = device;
        this.hold = hold;
        this.app = app;
        printer = new BluetoothPrinter();
    }
    
    public void print() {
        // If the connection fails, only an error is logged and nothing is sent.
        if (printer.connect(device)) {
            try {
                printer.initialize();

                app.isPrintLogo();
                
                printer.printLine(app.getStoreName());
                // 48 equals signs fill exactly one row, so the separator is sent with write and no
                // line ending.
                printer.write("================================================".getBytes());
                printer.printLine(
                        app.getResources().getString(R.string.text_printorder_date) + ": " +
                        app.getDateFormat().format(hold.getDocDate())
                );

                printer.printLine(
                        app.getResources().getString(R.string.text_printorder_name) + ": " +
                        hold.getDocNum()
                );
                printer.write("================================================".getBytes());

                // Each hold line produces an optional code row, one or more description rows, a
                // quantity row and an optional note row, in that order.
                for (Hold.Line line : hold.getLines()) {
                    if (app.isPrintItemCode()) {
                        printer.printLine(line.getArticle().getItemCode());
                    }
                    String description = line.getArticle().getDescription();

                    // Descriptions longer than 48 characters are cut into 48-character chunks sent
                    // raw. The remainder goes through printLine unless it is exactly 48. For
                    // example, 100 characters become 48 raw, 48 raw, then 4 with a line ending.
                    while (description.length() > 0) {
                        if (description.length() > 48) {
                            String split = description.substring(0,48);
                            description = description.substring(48);
                            printer.write(split.getBytes());
                        } else {
                            // a full-width line is written raw so no extra line break is added
                            if (description.length() == 48) {
                                printer.write(description.getBytes());
                            } else {
                                printer.printLine(description);
                            }
                            description = "";
                        }
                    }

                    // The quantity row is the label, the formatted quantity, a space and the
                    // article's unit of measure.
                    String text = app.getResources().getString(R.string.text_printorder_qty) +
                            ": " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom();

                    printer.printLine(text);

                    // The note prints only with notes enabled and a non-null, non-empty note.
                    if (app.isPrintNote() && line.getNote() != null && !line.getNote().isEmpty()) {
                        String str = "*) " + line.getNote();
                        printer.printLine(str);
                    }
                }
                printer.write("================================================".getBytes());

                String text = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
                int pad = 48 - text.length();
                String amount = app.getQuantityFormat().format(hold.getTotalQuantity());
                // Label and amount are joined by one space, not right-aligned to 48 columns.
                String str = text + pad(" ", 1) + amount;

                printer.printLine(str);

                
                // Five full rows of spaces end the receipt before flush.
                printer.write(pad(" ",48).getBytes());
                printer.write(pad(" ",48).getBytes());
                printer.write(pad(" ",48).getBytes());
                printer.write(pad(" ",48).getBytes());
                printer.write(pad(" ",48).getBytes());
                printer.flush();

            } catch (Exception ex) {
                // Exceptions are only logged by their message. The disconnect below still runs.
                Log.e(HoldReceiptPrinter4.class.getName(), String.valueOf(ex.getMessage()));
            }
            // Disconnects synchronously after the try block, even when printing threw. Nulling the
            // field leaves this instance good for a single print.
            printer.disconnect();
            printer = null;
        } else {
            Log.e(HoldReceiptPrinter4.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Repeats head toPad times. A count of zero or less yields an empty string.
     */
    public String pad(String head, int toPad) {
        StringBuffer buf = new StringBuffer();
        for (int i=1; i<=toPad; i++) {
            buf.append(head);
        }
        return buf.toString();
    }
    
    
}
