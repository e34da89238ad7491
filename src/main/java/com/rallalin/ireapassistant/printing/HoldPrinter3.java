/*
 * Prints a held order to a Bluetooth printer as 32-character text lines: store name, order date
 * and number, then for each order line its optional item code, wrapped description, quantity with
 * unit and optional note, and finally the total quantity and blank feed lines. The constructor
 * only stores its inputs and creates the printer object, while print() connects, writes, flushes
 * and disconnects in one pass. Once a connection succeeds, print() sets the printer field to null,
 * so each instance can complete only one print.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import printersdk.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;

public class HoldPrinter3 {

	private BluetoothDevice device;
	private Hold hold;
	private iReapAssistant app;
	private BluetoothPrinter printer;

	private DecimalFormat decimalFormat = new DecimalFormat("##.##");

	public HoldPrinter3(BluetoothDevice device, Hold hold, iReapAssistant app) {
		this.device = device;
		this.hold = hold;
		this.app = app;
		printer = new BluetoothPrinter();
	}

	public void print() {
		// When the connection fails, nothing is printed and only an error is logged.
		boolean printed = printer.connect(device);
		if (printed) {
			try {
				printer.initialize();

				if (app.isPrintLogo()) {

				}

				printer.printText(app.getStoreName());
				printer.printBytes("================================".getBytes());
				printer.printText(app.getResources().getString(R.string.text_printorder_date) + ": " + app.getDateFormat().format(hold.getDocDate()));
				printer.printText(app.getResources().getString(R.string.text_printorder_name) + ": " + hold.getDocNum());
				printer.printBytes("================================".getBytes());
				for (Hold.Line line : hold.getLines()) {
					if (app.isPrintItemCode()) {
						printer.printText(line.getArticle().getItemCode());
					}

					// wrap the description into lines of 32 characters
					String tmpDesc = line.getArticle().getDescription();
					String tmpStr = "";

					// A 70-character description goes out as two 32-character chunks through
					// printBytes, then the remaining 6 characters through printText; a description
					// of exactly 32 goes out whole through printBytes, and an empty one prints
					// nothing.
					while (tmpDesc.length() > 0) {

						if (tmpDesc.length() > 32) {
							tmpStr = tmpDesc.substring(0, 32);
							tmpDesc = tmpDesc.substring(0 + 32);
							printer.printBytes(tmpStr.getBytes());
						} else if (tmpDesc.length() == 32) {
							printer.printBytes(tmpDesc.getBytes());
							tmpDesc = "";
						} else {
							printer.printText(tmpDesc);
							tmpDesc = "";
						}

					}

					String text = "";
					text = app.getResources().getString(R.string.text_printorder_qty) + ": " + app.getQuantityFormat().format(line.getQuantity()) + " "
							+ line.getArticle().getUom();
					printer.printText(text);
					if (app.isPrintNote()) {
						if (line.getNote() != null && !line.getNote().isEmpty()) {
							text = "*)" + " " + line.getNote();
							printer.printText(text);
						}
					}

				}

				printer.printBytes("================================".getBytes());
				// The total quantity is not padded to the right edge; the label and value are
				// joined by a single space.
				String key = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				int strLen = key.length();
				String val = app.getQuantityFormat().format(hold.getTotalQuantity());
				int spaceLen = 1;

				key += repeat(" ", spaceLen) + val;

				String whole = key;

				printer.printText(whole);

				// Five lines of 32 spaces feed paper after the last printed row.
				printer.printBytes(repeat(" ", 32).getBytes());
				printer.printBytes(repeat(" ", 32).getBytes());
				printer.printBytes(repeat(" ", 32).getBytes());
				printer.printBytes(repeat(" ", 32).getBytes());
				printer.printBytes(repeat(" ", 32).getBytes());

				printer.flush();
			} catch (Exception ex) {
				// Any failure while printing is only logged; the disconnect below sits outside the
				// try, so it still runs.
				Log.e(HoldPrinter3.class.getName(), String.valueOf(ex.getMessage()));
			}
			printer.disconnect();
			printer = null;
		} else {
			Log.e(HoldPrinter3.class.getName(), "cannot connect to printer");
		}
	}

	/**
	 * Concatenates str the given number of times; for zero or a negative count it returns an empty
	 * string, e.g. repeat(" ", 3) gives three spaces.
	 */
	public String repeat(String str, int times) {
		StringBuffer ret = new StringBuffer();
		for (int i = 1; i <= times; ++i)
			ret.append(str);
		return ret.toString();
	}

}
