/*
 * Builds a held-order ticket as one text string and sends it through the static BluetoothPrinter
 * helper, followed by a four-line feed and a paper cut. The layout matches HoldOrderPrinter2:
 * store name, date, document number, then per line the item code, wrapped description, quantity
 * and note, and finally the total quantity. printHoldOrder first connects, then builds and sends
 * the ticket. It closes the connection on the normal path and again in the catch block.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;
import com.rallalin.ireapassistant.utils.BluetoothPrinter;
import com.rallalin.ireapassistant.utils.PrinterCommands;

import java.text.DecimalFormat;

/**
 * Prints a held order as plain text through BluetoothPrinter, then feeds and cuts the paper.
 */
public class HoldTextPrinter {

    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
    private Hold hold;
    private iReapAssistant app;
    private Context context;

    public HoldTextPrinter(Context context, Hold hold, iReapAssistant app){
        this.hold = hold;
        this.app = app;
        this.context = context;
    }

    public void printHoldOrder(){

        try{

            // The connection is opened before the ticket is built. If this throws, the catch block
            // logs the error and still calls closeConnection.
            BluetoothPrinter.connectPrinter(this.context, this.app);

            // Header and item lines end with "\n", so the whole ticket can go out in a single
            // sendBytes call.
            StringBuilder ticket = new StringBuilder();

            ticket.append(this.app.getStoreName()).append("\n");
            ticket.append("================================").append("\n");

            ticket.append(this.app.getResources().getString(R.string.text_printorder_date)+": " + this.app.getDateFormat().format(this.hold.getDocDate())).append("\n");
            ticket.append(this.app.getResources().getString(R.string.text_printorder_name)+": " + this.hold.getDocNum()).append("\n");
            ticket.append("================================").append("\n");

            for (Hold.Line line : this.hold.getLines()) {

                if(this.app.isPrintItemCode()){
                    ticket.append(line.getArticle().getItemCode()).append("\n");
                }

                String desc = line.getArticle().getDescription();

                // wrap the description into 32-character lines
                while(desc.length()>0) {
                    // Only the final piece shorter than 32 characters gets a newline. For example,
                    // a 40-character description appends 32 characters and then 8 characters plus
                    // "\n" with no break between them. A description of exactly 32 characters gets
                    // no newline at all, so the quantity text follows it directly.
                    if (desc.length()>32){
                        String _desc = desc.substring(0, 32);
                        desc = desc.substring(32);
                        ticket.append(_desc);
                    }
                    else if (desc.length() == 32) {
                        ticket.append(desc);
                        desc = "";
                    }
                    else{
                        ticket.append(desc).append("\n");
                        desc="";
                    }
                }

                String qty = this.app.getResources().getString(R.string.text_printorder_qty)+": " + this.app.getQuantityFormat().format(line.getQuantity())+" "+line.getArticle().getUom();

                ticket.append(qty).append("\n");

                if (this.app.isPrintNote() && line.getNote() != null && !line.getNote().isEmpty()) {
                    qty = "*) " + line.getNote();
                    ticket.append(qty).append("\n");
                }

            }

            ticket.append("================================").append("\n");

            String label = this.app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";

            String result = this.app.getQuantityFormat().format(hold.getTotalQuantity());

            // The total-quantity line has no trailing newline; the feed command sent next follows
            // it directly.
            ticket.append(label+repeat(" ", 1)+result);

            // getBytes() encodes with the platform default charset.
            BluetoothPrinter.sendBytes(ticket.toString().getBytes());

            // Four blank lines are fed before the cut command, which is sent as a separate write.
            byte[] bytes = PrinterCommands.feedLines(4);
            BluetoothPrinter.sendBytes(bytes);
            bytes = PrinterCommands.cutPaper();
            BluetoothPrinter.sendBytes(bytes);

            // The same close call also appears in the catch block, so the connection is closed
            // whether or not an earlier step throws.
            BluetoothPrinter.closeConnection(this.context);

        }
        catch (Exception ex) {
            Log.e(HoldTextPrinter.class.getName(), String.valueOf(ex.getMessage()));
            BluetoothPrinter.closeConnection(this.context);
        }

    }

    /**
     * Appends word the given number of times. For zero or a negative count the result is an empty
     * string.
     */
    public String repeat(String word, int times) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i <= times; i++) {
            buffer.append(word);
        }
        return buffer.toString();
    }

}
