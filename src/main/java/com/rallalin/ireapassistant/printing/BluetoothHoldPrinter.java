/*
 * Formats a Hold as a 48-column text slip and writes it line by line to a Bluetooth printer. The
 * constructor only stores the target device, the hold and the app settings object, and creates the
 * printer wrapper. printHold connects, writes the store header, one block per hold line and the
 * total quantity, then flushes. The logo, item code and note options are read from the app object
 * at print time. After any attempt that connected, a PrinterCloseTask thread closes the printer
 * after five seconds and sets this object's printer field to null.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.text.DecimalFormat;

import printersdk.bluetooth.BluetoothPrinter;

public class BluetoothHoldPrinter {
	private DecimalFormat decimalFormat = new DecimalFormat("##.##");
	private BluetoothDevice device;
	private Hold hold;
	private iReapAssistant app;
	/**
	 * Package-private because PrinterCloseTask closes it and sets it to null from its own thread
	 * once printing is done.
	 */
	BluetoothPrinter printer;
	
	public BluetoothHoldPrinter(BluetoothDevice pd, Hold h, iReapAssistant ra) {
		this.device = pd;
		this.hold = h;
		this.app = ra;
		printer = new BluetoothPrinter();
	}
	
	public void printHold() {
		// print to printer
		if (printer.connect(device)) {
			try {
				// Try resetting first
				printer.reset();
				printer.printLine("");
				// Lets print now
				if (app.isPrintLogo()) {
					// center alignment
					byte[] s1 = {0x1B, 0x61, 0x01};
					printer.write(s1);
					// print stored logo image
					byte[] s2 = {0x1C, 0x70, 0x00, 0x30};
					printer.write(s2);
					// left alignment
					byte[] s3 = {0x1B, 0x61, 0x00};
					printer.write(s3);
				}
				// print store name
				printer.printLine(app.getStoreName());
				printer.printLine("================================================");
				// print order date
				printer.printLine(app.getResources().getString(R.string.text_printorder_date) + ": " + app.getDateFormat().format(hold.getDocDate()));
				// print order name
				printer.printLine(app.getResources().getString(R.string.text_printorder_name) + ": " + hold.getDocNum());
				printer.printLine("================================================");
				
				// list items 
				for (Hold.Line l : hold.getLines()) {
					if (app.isPrintItemCode()) {
						printer.printLine(l.getArticle().getItemCode());
					}
					String m1 = l.getArticle().getDescription();
					String s = "";
					// Wraps the description into 48-character slices: a 100-character description
					// prints as rows of 48, 48 and 4 characters, and an empty one prints no row.
					while (m1.length() > 0) {
						if (m1.length() > 48) {
							s = m1.substring(0, 48);
							m1 = m1.substring(48);
						} else {
							s = m1;
							m1 = "";
						}
						printer.printLine(s);
					}
					
					m1 = app.getResources().getString(R.string.text_printorder_qty) + ": " + app.getQuantityFormat().format(l.getQuantity()) + " " + l.getArticle().getUom();
					printer.printLine(m1);
					
					if (app.isPrintNote()) {
						if (l.getNote() != null && !l.getNote().isEmpty()) {
							m1 = "*) " + l.getNote();
							printer.printLine(m1);
						}
					}
				}
				
				// Close it up
				printer.printLine("================================================");
				// print total quantity at order
				String m1 = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				int space = 48 - m1.length();
				String result = app.getQuantityFormat().format(hold.getTotalQuantity());
				// Exactly one space separates the label from the total, so the value follows the
				// label instead of being right-aligned.
				String s = this.repeatString(" ", 1);
				printer.printLine(m1 + s + result);
				
				printer.printLine("");
				printer.printLine("");
				// finish printing
				printer.flush();
			} catch (Exception e) {
				// Any exception while writing is only logged, and execution still falls through to
				// schedule the close below.
				Log.e(BluetoothHoldPrinter.class.getName(), String.valueOf(e.getMessage()), e);
			}
			// Wait for 5s to close the printer
			Thread t = new Thread(new PrinterCloseTask(this));
			t.start();
		} else {
			Log.e(BluetoothHoldPrinter.class.getName(), "cannot connect to printer");
		}
	}

    public String repeatString(String str, int times) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= times; i++) sb.append(str);
        return sb.toString();
    }
}
