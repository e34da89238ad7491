/*
 * Formats a Hold as a 32-column slip and sends it over a Bluetooth connection. The slip has the
 * store name, date and document number, then for each line an optional item code, the wrapped
 * description, quantity with unit and an optional note, then the total quantity. The printer is
 * created in the constructor and connected in print. After printing it goes to HoldPrinterCloser
 * on a separate thread, which disconnects it after a pause and sets the field to null.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import printersdk.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;
import java.util.Iterator;

public class HoldPrinter4 {

	private DecimalFormat format = new DecimalFormat("##.##");

	private BluetoothDevice device;

	private iReapAssistant app;

	private Hold hold;

	BluetoothPrinter printer;

	public HoldPrinter4(BluetoothDevice device, Hold hold, iReapAssistant app) {

		this.device = device;

		this.hold = hold;

		this.app = app;

		this.printer = new BluetoothPrinter();

	}

	public void print() {

		// On a failed connect nothing is printed and only an error is logged; print never throws
		// to its caller.
		if (this.printer.connect(this.device)) {
			try {

				this.printer.initialize();
				this.printer.printLine("");
				String lineDescription;
				String spacer;
				
				app.isPrintLogo();
				
				this.printer.printLine(app.getStoreName());
				// Like every full-width chunk in this class, the 32-character rule goes out
				// through write with no line ending, while shorter text uses printLine.
				this.printer.write("================================".getBytes());
				this.printer.printLine(app.getResources().getString(R.string.text_printorder_date) + ": " + app.getDateFormat().format(hold.getDocDate()));
				this.printer.printLine(app.getResources().getString(R.string.text_printorder_name) + ": " + hold.getDocNum());				

				this.printer.write("================================".getBytes());

				Iterator<Hold.Line> i = hold.getLines().iterator();
				while (i.hasNext()) {
					Hold.Line l = i.next();
					
					if (app.isPrintItemCode()) {
						printer.printLine(l.getArticle().getItemCode());
					}
					
					lineDescription = l.getArticle().getDescription();
					spacer = "";							

					// wrap the description into 32-character lines
					while (lineDescription.length() > 0) {
						// A 70-character description goes out as two 32-character writes and a
						// 6-character printLine. A description of exactly 32 characters takes the
						// write branch. An empty description prints nothing.
						if (lineDescription.length() > 32) {							
							spacer = lineDescription.substring(0, 32);							
							lineDescription = lineDescription.substring(32);

							printer.write(spacer.getBytes());
						} else {							
							if (lineDescription.length() == 32) {
								printer.write(lineDescription.getBytes());
							} else {
								printer.printLine(lineDescription);
							}
							lineDescription = "";
						}
					}
					
						// The quantity is formatted with the app's quantity format and followed by
						// the article's unit.
						spacer = app.getResources().getString(R.string.text_printorder_qty) +  ": " + app.getQuantityFormat().format(l.getQuantity()) + " " + l.getArticle().getUom();
						printer.printLine(spacer);
						// A note prints only when the setting is on and the note is neither null
						// nor empty.
						if (app.isPrintNote()) {
							if (l.getNote() != null) {
								if (!l.getNote().isEmpty()) {
									spacer = "*) " + l.getNote();
				
									printer.printLine(spacer);									
								}
							}
						}						
				}

				printer.write("================================".getBytes());
				
				spacer = app.getResources().getString(R.string.text_receipt_totalquantity) +  ": ";
				int availableSpace = 32 - spacer.length();
				String floatString = app.getQuantityFormat().format(hold.getTotalQuantity());
				// Total quantity sits one space after its label rather than being right-aligned to
				// column 32.
				spacer = spacer + repeat(" ", 1) + floatString;							
				printer.printLine(spacer);

				this.printer.printLine("");
				this.printer.printLine("");
				this.printer.finish();

			} catch (Exception e) {
				// An exception mid-print is only logged; execution still continues to schedule the
				// disconnect.
				Log.e(HoldPrinter4.class.getName(), String.valueOf(e.getMessage()));
			}
			// Disconnection runs on its own thread, so print returns without waiting out the
			// closer's pause.
			new Thread(new HoldPrinterCloser(this)).start();
		} else {
			Log.e(HoldPrinter4.class.getName(), "cannot connect to printer");
		}
	}

	/**
	 * Appends s repeat times; zero or a negative count gives an empty string, e.g. repeat(" ", 3)
	 * gives three spaces.
	 */
	public String repeat(String s, int repeat) {
		StringBuffer buf = new StringBuffer();
		for (int i=1; i <= repeat; i++) {
			buf.append(s);
		}
		
		return buf.toString();
	}

}
