/*
 * Prints a hold over a Bluetooth serial printer at 32 characters per line. It writes the store
 * name, date and hold number, then each line's optional item code, wrapped description, quantity
 * and optional note, and finally the total quantity and blank rows. printReceipt connects, prints,
 * flushes and disconnects in one call, then drops the printer reference.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.text.DecimalFormat;

import printersdk.bluetooth.BluetoothPrinter;

public class HoldReceiptPrinter3 {
	
	private iReapAssistant app;
	private BluetoothDevice device;
	private Hold hold;
	private BluetoothPrinter printer;
	
	private DecimalFormat amountFormat = new DecimalFormat("##.##");
	
	public HoldReceiptPrinter3(BluetoothDevice device, Hold hold, iReapAssistant app) {
		this.device = device;
		this.hold = hold;
		this.app = app;		
		printer = new BluetoothPrinter();
	}
	
	public void printReceipt() {
		if (printer.connect(device)) {
			try {
				printer.init();

				app.isPrintLogo();
				
				printer.printText(app.getStoreName());
				printer.printBytes(("================================").getBytes());
				
				printer.printText(app.getResources().getString(R.string.text_printorder_date) + ": " + app.getDateFormat().format(hold.getDocDate()));
				printer.printText(app.getResources().getString(R.string.text_printorder_name) + ": " + hold.getDocNum());
				printer.printBytes(("================================").getBytes());
				
				String itemCode;
				String qty;
				
				for (Hold.Line line : hold.getLines()) {
					if (app.isPrintItemCode()) {
						itemCode = line.getArticle().getItemCode();	
						printer.printText(itemCode);						
					}
					
					String desc = line.getArticle().getDescription();
					String tmp;
					// Cuts the description into 32-character chunks that are sent as raw bytes,
					// and a remainder shorter than 32 goes through printText. For 70 characters
					// this gives 32, 32, then 6.
					while (desc.length() > 0) {
						if (desc.length() > 32) {
							tmp = desc.substring(0, 32);
							desc = desc.substring(32);

							// getBytes encodes with the platform default charset.
							printer.printBytes(tmp.getBytes());
						} else if (desc.length() == 32) {
							printer.printBytes(desc.getBytes());
							desc = "";
						} else {
							printer.printText(desc);
							desc = "";
						}
					}
					
					qty = app.getResources().getString(R.string.text_printorder_qty) + ": " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom();
					printer.printText(qty);
					
					if (app.isPrintNote()) {
						String note = line.getNote();
						if (note != null && !note.isEmpty()) {
							note = "*) " + line.getNote();
							printer.printText(note);
						}	
					}
				}

				printer.printBytes(("================================").getBytes());
				                   
				StringBuilder str = new StringBuilder();
				String name;
				String value;				

				name = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				int indent = 32 - name.length();
				value = app.getQuantityFormat().format(hold.getTotalQuantity());
				// Label and value are joined by one space rather than right-aligned.
				str.append(name).append(repeat(" ", 1)).append(value);
				printer.printText(str.toString());

				// Rows of exactly 32 spaces fill whole lines of blank paper after the total.
				printer.printBytes((repeat(" ", 32)).getBytes());
				printer.printBytes((repeat(" ", 32)).getBytes());
				printer.printBytes((repeat(" ", 32)).getBytes());
				printer.flush();
			} catch (Exception e) {
				Log.e(HoldReceiptPrinter3.class.getName(), String.valueOf(e.getMessage()));
			}

			printer.disconnect();
			// The reference is cleared here, so each instance prints one receipt.
			printer = null;
		} else {
			Log.e(HoldReceiptPrinter3.class.getName(), "cannot connect to printer");
		}
		
		
	}

	/**
	 * Concatenates str times times; a count of zero or less returns an empty string.
	 */
	public String repeat(String str, int times) {
		StringBuffer s = new StringBuffer();
	    for(int i = 1; i <= times; i++)
	        s.append(str);
	    return s.toString();
	}
}
