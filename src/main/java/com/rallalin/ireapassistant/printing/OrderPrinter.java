/*
 * Prints an order slip for a Hold on a Bluetooth text printer. The constructor connects at once
 * through connect, which records whether the link came up. print then writes a header from the app
 * settings, one block per order line and a total-quantity footer, and afterwards closes the
 * printer and clears the field. Because print releases the printer, an instance prints once unless
 * connect is called again.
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

public class OrderPrinter {
    /**
     * Holds the result of printer.connect(); when it is false, print writes nothing and only logs
     * an error.
     */
    private boolean connected;
    private Hold hold;
    /**
     * print sets this to null after closing it, so printing again needs a fresh connect.
     */
    public TextPrinter printer;
    
    private BluetoothDevice device;
    private iReapAssistant app;

    public OrderPrinter(BluetoothDevice device, Hold hold, iReapAssistant app) {
        this.device = device;
        this.hold = hold;
        this.app = app;
        
        // The connection is made during construction, so the printer link already exists before
        // print is called.
        this.connect(device);
    }
    
    private DecimalFormat decimalFormat = new DecimalFormat("##.##");
        
    public void connect(BluetoothDevice device) {
        // Each call builds a new TextPrinter, logs timestamps around connect and then initializes
        // it; initialize runs whatever connect returned.
        this.printer = TextPrinter.create(device, null);
        Log.d("STEMLOG","Mulai Connect" + new Date().toString());
        this.connected = this.printer.connect();
        Log.d("STEMLOG","Sudah Connect" + new Date().toString());
        this.printer.initialize();
    }

    public void print() {
        if (connected) {
            // Every write to the printer sits inside this try, so a failure partway through is
            // logged and the close below still runs.
            try {      
                Log.d("STEMLOG","Dalam Print" + new Date().toString());
                app.isPrintLogo();
                
                // The title is skipped only when it equals the empty string. It is sent before
                // setFormat is applied.
                if(!"".equals(app.getReceiptTitle())){
                    printer.printText(app.getReceiptTitle());
                    printer.printText("\n");
                }
                printer.setFormat(13, 0);
                printer.printText(app.getStoreName());
                printer.printText("\n");
                printer.printText("================================");
                printer.printText("\n");
                
                // The date row formats the hold's document date with the app-wide date format; the
                // next row shows the hold's document number.
                printer.printText(app.getResources().getString(R.string.text_printorder_date) + ": " + app.getDateFormat().format(hold.getDocDate()));
                printer.printText("\n");
                printer.printText(app.getResources().getString(R.string.text_printorder_name) + ": " + hold.getDocNum());
                printer.printText("\n");
                
                printer.printText("================================");
                printer.printText("\n");
                
                
                // Each line prints an optional item code, the wrapped description, the quantity
                // with its unit, and an optional note.
                for (Hold.Line line : hold.getLines()){
                    
                    if(app.isPrintItemCode()){
                        printer.printText(line.getArticle().getItemCode());
                        printer.printText( "\n");
                    }
                    // wrap the description at 32 characters per line
                    String firstPart;
                    String description = line.getArticle().getDescription();
                    // Cuts off 32-character chunks until nothing is left. For example, a
                    // 70-character description prints as 32, 32 and 6 characters, and an empty
                    // description prints no row.
                    while(description.length()>0){
                        if(description.length()>32){
                            firstPart = description.substring(0, 32);
                            description = description.substring(32);
                        }else{
                            firstPart = description;
                            description = "";
                        }
                        
                        printer.printText(firstPart);                       
                        printer.printText( "\n");
                    }
                    
                    // The quantity uses the app's quantity format and is followed by the article's
                    // unit of measure.
                    String lineText = app.getResources().getString(R.string.text_printorder_qty)+": "+app.getQuantityFormat().format(line.getQuantity())+" "+line.getArticle().getUom();

                    printer.printText(lineText);
                    printer.printText( "\n");
                    
                    // A note row appears only when note printing is on and the note is non-null
                    // and non-empty; it is prefixed with "*) ".
                    if (app.isPrintNote() && line.getNote()!=null && !line.getNote().isEmpty()) {
                        lineText = "*) "+line.getNote();
                        printer.printText(lineText);
                        printer.printText("\n");
                    }
                }
                printer.printText("================================");
                printer.printText( "\n");
                // The total quantity follows its label after exactly one space rather than being
                // padded out to the right edge.
                String lineText = app.getResources().getString(R.string.text_receipt_totalquantity)+": ";
                int remainingSpace = 32 - lineText.length();
                String value = app.getQuantityFormat().format(hold.getTotalQuantity());
                String space = repeat(" ", 1);
                lineText+= space+value;
                printer.printText(lineText);
                printer.printText( "\n");

                // Three trailing newlines advance the paper past the footer.
                printer.printText("\n");
                printer.printText("\n");
                printer.printText("\n");

            
            } catch (Exception ex) {
                Log.e(OrderPrinter.class.getName(), String.valueOf(ex.getMessage()), ex);
            }
            // This runs after both a normal finish and a caught exception, and releases this
            // instance's connection.
            this.printer.close();
            this.printer = null;
            
        }else{
            Log.e(OrderPrinter.class.getName(), "cannot connect to printer");
        }      
        
    }
    
    /**
     * Appends str the given number of times. A count of zero or less returns an empty string; for
     * example, repeat(" ", 3) gives three spaces.
     */
    public String repeat(String str, int times) {  
   
        StringBuffer repeat = new StringBuffer();  
        for(int i = 1; i <= times; ++i) 
            repeat.append(str);
        return repeat.toString();
    
    }
}
