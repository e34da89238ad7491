/*
 * Prints a held order on a Bluetooth printer at 32 characters per line: store name, document date
 * and number, then each line's optional item code, wrapped description, quantity with unit and
 * optional note, followed by the total quantity and five blank lines. printOrder connects, writes
 * and ends the print. It then hands the job to EposPrinterCloseTask on a new thread; the printer
 * field is package-visible for that hand-off.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.text.DecimalFormat;

import printersdk.bluetooth.BluetoothPrinter;

public class HoldPrintJob {
    private iReapAssistant app;
    private BluetoothDevice device;
    /**
     * Created in the constructor; package-visible so the close task started at the end of
     * printOrder can reach it.
     */
    BluetoothPrinter printer;
    private Hold hold;

    private DecimalFormat decimalFormat = new DecimalFormat("##.##");

    public HoldPrintJob(BluetoothDevice device, Hold hold, iReapAssistant app)
    {
        this.device = device;
        this.hold = hold;
        this.app = app;
        printer = new BluetoothPrinter();
    }

    public void printOrder()
    {
        // A failed connection only logs an error; no output and no close task follow.
        if (printer.connect(device)) {

            try {
                printer.initialize();

                app.isPrintLogo();

                printer.printText(app.getStoreName());

                printer.printBytes("================================".getBytes());
                printer.printText(app.getResources().getString(R.string.text_printorder_date)
                        + ": "
                        + app.getDateFormat().format(hold.getDocDate()));
                printer.printText(app.getResources().getString(R.string.text_printorder_name)
                        + ": "
                        + hold.getDocNum());

                printer.printBytes("================================".getBytes());

                for (Hold.Line detail : hold.getLines()) {

                    if(app.isPrintItemCode()) {
                        printer.printText(detail.getArticle().getItemCode());
                    }
                // Descriptions are split into 32-character chunks sent with printBytes, and the
                // shorter tail goes through printText. A 40-character description gives one
                // 32-character printBytes call and an 8-character printText call; an empty one
                // prints nothing.
                String fullText = detail.getArticle().getDescription();
                    // Wrap the description at 32 characters per line
                    while (fullText.length() > 0) {

                        if (fullText.length() > 32) {
                            String line1 = fullText.substring(0, 32);
                            fullText = fullText.substring(32);
                            printer.printBytes(line1.getBytes());
                        } else {
                            if (fullText.length() == 32) {
                                printer.printBytes(fullText.getBytes());
                            } else {
                                printer.printText(fullText);
                            }

                            fullText = "";
                        }
                    }

                    // Quantity line: label, the quantity in the app's quantity format, a space and
                    // the article's unit.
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
                        // The note line needs note printing enabled and a non-null, non-empty
                        // note, and is prefixed with "*) ".
                        if (detail.getNote() != null && !detail.getNote().isEmpty()) {
                            qty = "*) " + detail.getNote();
                            printer.printText(qty);
                        }
                    }

                }

                int qtyWidth;
                printer.printBytes("================================".getBytes());

                String totalText = app.getResources().getString(
                        R.string.text_receipt_totalquantity)
                        + ": ";
                qtyWidth = 32 - totalText.length();
                String value = app.getQuantityFormat().format(hold.getTotalQuantity());
                String str = repeatString(" ", 1);
                // Label, ": ", one space and the total quantity, not padded to the right edge.
                String result = totalText + str + value;

                printer.printText(result);

                // Five lines of 32 spaces, each a full line width, are written as raw bytes after
                // the total and before endPrint.
                printer.printBytes(repeatString(" ", 32).getBytes());
                printer.printBytes(repeatString(" ", 32).getBytes());
                printer.printBytes(repeatString(" ", 32).getBytes());
                printer.printBytes(repeatString(" ", 32).getBytes());
                printer.printBytes(repeatString(" ", 32).getBytes());
                printer.endPrint();

            } catch (Exception e){
                // Errors are logged with their stack trace, and output stops at the failing step.
                Log.e(HoldPrintJob.class.getName(), String.valueOf(e.getMessage()), e);
            }

            // Runs after the try, so the job is handed to EposPrinterCloseTask even when printing
            // threw.
            new Thread(new EposPrinterCloseTask(this)).start();
        } else {
            Log.e(HoldPrintJob.class.getName(), "cannot connect to printer");
        }
    }

    /**
     * Returns str repeated n times, or an empty string when n is zero or negative.
     */
    public String repeatString(String str, int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= n; i++) {
            sb.append(str);
        }
        return sb.toString();
    }
}
