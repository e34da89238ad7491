/*
 * Prints a held order to a Bluetooth printer as a ticket. The ticket holds the store name, the
 * document date and number, then for each line an optional item code, the wrapped description, the
 * quantity with its unit and an optional note, and finally the total quantity. The constructor
 * only stores the device, hold and app and creates the printer object. printOrder connects,
 * prints, and then hands off to a PrinterCloser thread. The item-code and note switches, the date
 * and quantity formats and the label texts all come from the app object.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import printersdk.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;

public class HoldOrderPrinter2 {

    /**
     * Created once in the constructor and reused by every printOrder call on this instance.
     */
    BluetoothPrinter printer;
    private BluetoothDevice device;
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    private Hold hold;
    private iReapAssistant app;

    public HoldOrderPrinter2(BluetoothDevice device, Hold hold, iReapAssistant app){
        this.device = device;
        this.hold = hold;
        this.app = app;
        printer = new BluetoothPrinter();
    }

    public void printOrder(){

        // If the connection fails, nothing is printed and only an error is logged.
        if(printer.connect(device)){

            // Any exception while printing is logged and swallowed, so the closer thread below
            // still starts afterwards.
            try {

                printer.initialize();

                printer.printText("");

                this.app.isPrintLogo();

                printer.printText(this.app.getStoreName());
                printer.printBytes("================================".getBytes());

                printer.printText(this.app.getResources().getString(R.string.text_printorder_date)+": " + this.app.getDateFormat().format(this.hold.getDocDate()));
                printer.printText(this.app.getResources().getString(R.string.text_printorder_name)+": " + this.hold.getDocNum());
                printer.printBytes("================================".getBytes());

                for (Hold.Line line : hold.getLines()) {

                    if(this.app.isPrintItemCode()){
                        printer.printText(line.getArticle().getItemCode());
                    }

                    String desc = line.getArticle().getDescription();

                    // wrap the description into 32-character lines
                    while(desc.length()>0) {
                        // Pieces of 32 characters go out through printBytes with the platform
                        // default charset, and the last shorter piece goes through printText. For
                        // example, a 70-character description gives two 32-character printBytes
                        // calls and then printText with the remaining 6.
                        if (desc.length()>32){
                            String _desc = desc.substring(0, 32);
                            desc = desc.substring(32);
                            printer.printBytes(_desc.getBytes());
                        }
                        else if (desc.length() == 32) {
                            printer.printBytes(desc.getBytes());
                            desc = "";
                        }
                        else{
                            printer.printText(desc);
                            desc="";
                        }
                    }

                    String qty = this.app.getResources().getString(R.string.text_printorder_qty)+": " + this.app.getQuantityFormat().format(line.getQuantity())+" "+line.getArticle().getUom();

                    printer.printText(qty);

                    // The note is printed only when the switch is on and the note is neither null
                    // nor empty, and it is marked with "*) ".
                    if (this.app.isPrintNote() && line.getNote() != null && !line.getNote().isEmpty()) {
                        qty = "*) " + line.getNote();
                        printer.printText(qty);
                    }

                }

                printer.printBytes("================================".getBytes());

                String label = this.app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";

                String result = this.app.getQuantityFormat().format(hold.getTotalQuantity());

                // repeat(" ", 1) puts a single space between the label and the formatted total.
                printer.printText(label+repeat(" ", 1)+result);

                printer.printText("");
                printer.printText("");

                printer.finish();

            } catch (Exception ex) {
                Log.e(HoldOrderPrinter2.class.getName(), String.valueOf(ex.getMessage()));
            }

            // The closer runs on a new thread, so printOrder returns without waiting for it. It is
            // reached only after a successful connect.
            PrinterCloser closer = new PrinterCloser(this);
            Thread processThread = new Thread(closer);
            processThread.start();

        }
        else{
            Log.e(HoldOrderPrinter2.class.getName(), "cannot connect to printer");
        }

    }

    /**
     * Appends word the given number of times. For zero or a negative count the loop never runs and
     * the result is an empty string.
     */
    public String repeat(String word, int times) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i <= times; i++) {
            buffer.append(word);
        }
        return buffer.toString();
    }

}
