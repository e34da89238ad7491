/*
 * Prints a hold as a text slip over a Bixolon connection at 48 characters per line. The slip has a
 * header with store name, date and hold number, then each line's optional item code, wrapped
 * description, quantity and optional note, and then the total quantity. The connection is created
 * in the constructor and opened in printHold. It is then handed to a DelayedDisconnect thread,
 * which closes and clears it five seconds later whether or not printing threw. Settings on the app
 * object decide which optional parts appear.
 */
package com.rallalin.ireapassistant.printing;

import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import printersdk.bixolon.BixolonPrinter;

/**
 * Prints a hold on a 48-column device through a printer connection of its own.
 */
public class HoldLabelPrinter {
	
	private iReapAssistant app;
	private Hold hold;
	/**
	 * Package-visible so DelayedDisconnect can close it and set it to null.
	 */
	BixolonPrinter connection;
	
	public HoldLabelPrinter(Hold hold, iReapAssistant app) {
		this.hold = hold;
		this.app = app;
		connection = new BixolonPrinter();
	}
	
	public void printHold() {
        // A return value of 0 is the only case that prints; any other code is just logged.
        if (connection.open() == 0) {
            try {
                connection.printText("", 0, 0, 0);
                connection.feedLines(1);
                connection.printText(app.getStoreName(), 0, 0, 0);
                connection.feedLines(1);
                connection.printText(("================================================"), 0, 0, 0);
                connection.feedLines(1);
                
                connection.printText(app.getResources().getString(R.string.text_printorder_date) + ": " + app.getDateFormat().format(hold.getDocDate()), 0, 0, 0);
                connection.feedLines(1);
				connection.printText(app.getResources().getString(R.string.text_printorder_name) + ": " + hold.getDocNum(), 0, 0, 0);
				connection.feedLines(1);
				connection.printText((("================================================")), 0, 0, 0);
				connection.feedLines(1);

                String itemCode;
				for (Hold.Line line : hold.getLines()) {
					if (app.isPrintItemCode()) {
						itemCode = line.getArticle().getItemCode();

	                    connection.printText(itemCode,0,0,0);
	                    connection.feedLines(1);
					}
					
					String desc = line.getArticle().getDescription();
					String tmp;
					// Splits the description into 48-character pieces, one per line, so a
					// 100-character text prints as 48, 48 and 4. An empty description prints
					// nothing.
					while (desc.length() > 0) {
						if (desc.length() > 48) {
							tmp = desc.substring(0, 48);
							desc = desc.substring(48);

	                        connection.printText(tmp,0,0,0);
	                        connection.feedLines(1);
						} else if (desc.length() == 48) {
	                        connection.printText(desc,0,0,0);
	                        connection.feedLines(1);
							desc = "";
						} else {
		                   connection.printText(desc,0,0,0);
		                   connection.feedLines(1);
							desc = "";
						}
					}

					String qty = app.getResources().getString(R.string.text_printorder_qty) + ": " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom();
					
	                connection.printText(qty,0,0,0);
	                connection.feedLines(1);
					
					if (app.isPrintNote()) {
						String note = line.getNote();
						// Null or empty notes are skipped; any other note gets a "*) " prefix.
						if (note != null && !note.isEmpty()) {
							note = "*) " + line.getNote();
		
		                    connection.printText(note,0,0,0);
		                    connection.feedLines(1);
						}	
					}
					
				}
				connection.printText(("================================================"),0,0,0);
				connection.feedLines(1);
				String name;
				String value;
				name = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				int indent = 32 - name.length();
				value = app.getQuantityFormat().format(hold.getTotalQuantity());
				// Label and value are joined by a single space, not padded to a column.
				name = name + repeat(" ", 1);
				name = name + value;
				connection.printText(name,0,0,0);
		        connection.feedLines(1);
				// The blank lines after the total feed the paper past the printed text.
				connection.printText((""), 0, 0, 0);
		        connection.feedLines(1);
				connection.printText(" ",0,0,0);
			    connection.feedLines(2);
            } catch (Exception e) {
                Log.e(HoldLabelPrinter.class.getName(), String.valueOf(e.getMessage()));
            }

            new Thread(new DelayedDisconnect(this)).start();
        } else {
            Log.e(HoldLabelPrinter.class.getName(), "cannot connect to printer");
        }
	}

	/**
	 * Returns str concatenated times times; a count of zero or less gives an empty string.
	 */
	public String repeat(String str, int times) {
		StringBuffer s = new StringBuffer();
	    for(int i = 1; i <= times; i++)
	        s.append(str);
	    return s.toString();
	}
}
