/*
 * Formats a hold order as plain text and sends it to a Bluetooth printer through the static
 * BluetoothPrinter utility. printOrder opens the connection and builds the whole slip in one
 * StringBuilder: store name, date and document number, then each line's optional item code,
 * wrapped description, quantity and optional note, then the total quantity. It sends that text in
 * one write, feeds four lines, cuts the paper and closes the connection, and the failure path
 * closes the connection as well.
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
import java.util.Iterator;

public class HoldPrinter {
    private Hold hold;
    private DecimalFormat amountFormat = new DecimalFormat("##.##");
    private iReapAssistant app;
    private Context context;

    public HoldPrinter(Context context, Hold hold, iReapAssistant app){
        this.hold = hold;
        this.app = app;
        this.context = context;
    }

    public void printOrder(){

        try {

            // Has to run before any sendBytes call; if it throws, nothing is sent and the catch
            // below still closes the connection.
            BluetoothPrinter.connectPrinter(context, app);

            StringBuilder builder = new StringBuilder();

            builder.append(app.getStoreName());
            builder.append("\n");
            builder.append("================================");
            builder.append("\n");
            builder.append(app.getResources().getString(R.string.text_printorder_date));
            builder.append(": ");
            builder.append(app.getDateFormat().format(hold.getDocDate()));
            builder.append("\n");
            builder.append(app.getResources().getString(R.string.text_printorder_name));
            builder.append(": ");
            builder.append(hold.getDocNum());
            builder.append("\n");
            builder.append("================================");
            builder.append("\n");

            String s;

            Hold.Line line;
            // An empty line list leaves only the header, the rule and the total on the slip.
            for (Iterator<Hold.Line> iterator = hold.getLines().iterator(); iterator.hasNext();) {
                line = iterator.next();

                if(app.isPrintItemCode()){
                    builder.append(line.getArticle().getItemCode());
                    builder.append("\n");
                }

                // full 32-column chunks wrap on the printer by themselves, so no newline is added for them
                s = line.getArticle().getDescription();
                // Cuts the description into 32-character pieces: 70 characters give 32, 32 and 6,
                // while exactly 64 give two full pieces and no newline of their own. An empty
                // description adds nothing.
                while(s.length()>0){

                    if(s.length()>32){
                        String s1 = s.substring(0, 32);
                        s = s.substring(32, s.length());
                        builder.append(s1);
                    }else if(s.length()==32){
                        builder.append(s);
                        s = "";

                    }else{
                        builder.append(s);
                        builder.append("\n");
                        s = "";

                    }
                }

                s = app.getResources().getString(R.string.text_printorder_qty) + ": " +  app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom();
                builder.append(s);
                builder.append("\n");

                // The note is printed only when the setting is on and the note is neither null nor
                // empty.
                if(app.isPrintNote() && line.getNote()!=null && !line.getNote().isEmpty()){
                    s = "*) " + line.getNote();
                    builder.append(s);
                    builder.append("\n");
                }

            }

            builder.append("================================").append("\n");
            s = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
            String s2 = app.getQuantityFormat().format(hold.getTotalQuantity());
            // One space here plus the one in ": " puts two spaces between the label and the total,
            // which gets no trailing newline before the paper feed.
            String k = repeat(" ", 1);
            s = s + k + s2;
            builder.append(s);

            // The whole slip is encoded with the platform default charset and sent as one byte
            // array.
            BluetoothPrinter.sendBytes(builder.toString().getBytes());

            BluetoothPrinter.sendBytes(PrinterCommands.feedLines(4));

            BluetoothPrinter.sendBytes(PrinterCommands.cutPaper());

            BluetoothPrinter.closeConnection(context);


        }catch(Exception e){
            // Errors are only logged, so the caller gets no sign that printing failed.
            Log.e(HoldPrinter.class.getName(), String.valueOf(e.getMessage()));
            BluetoothPrinter.closeConnection(context);
        }


    }

    /**
     * Builds s repeated times times by recursion, for example repeat(" ", 3) gives three spaces;
     * zero or a negative count gives an empty string.
     */
    public String repeat(String s, int times) {
        if (times <= 0) return "";
        else return s + repeat(s, times-1);
    }
}
