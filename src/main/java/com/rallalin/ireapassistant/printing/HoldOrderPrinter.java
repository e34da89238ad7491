/*
 * Prints a held order as a 32-column text slip on a Bluetooth printer through the static
 * PrinterDriver. print() opens a connection to the given device and writes the store name, the
 * document date and number, and then a block for each order line. Each block holds an optional
 * item code, the wrapped description, the quantity with its unit and an optional note; the total
 * quantity and three blank lines follow before the paper feed and close. Connection failures and
 * exceptions are logged rather than thrown.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.text.DecimalFormat;

import printersdk.driver.PrinterDriver;

public class HoldOrderPrinter {
	private iReapAssistant app;
	private BluetoothDevice device;
	private Hold hold;

	private DecimalFormat amountFormat = new DecimalFormat("##.##");
	
	public HoldOrderPrinter(BluetoothDevice device, Hold hold, iReapAssistant app) {
		this.device = device;
		this.hold = hold;
		this.app = app;
	}
	
	public void print() {
		// Any connection left open on the shared static driver is closed before connecting, so
		// connect always starts fresh; if connect fails, the driver is closed again and print
		// returns with nothing logged.
		PrinterDriver.close();	
		if(!PrinterDriver.connect(device.getAddress())) {
			PrinterDriver.close();
			return;
		}
		if(!PrinterDriver.isDisconnected()) {
			try {
				PrinterDriver.init();
				PrinterDriver.setDefaultFormat();

				app.isPrintLogo();
				PrinterDriver.printLine(app.getStoreName());
				PrinterDriver.printLine("================================");
				PrinterDriver.printLine(app.getResources().getString(R.string.text_printorder_date) + ": " + app.getDateFormat().format(hold.getDocDate()) );
				PrinterDriver.printLine(app.getResources().getString(R.string.text_printorder_name) + ": " + hold.getDocNum());
				PrinterDriver.printLine("================================");
				for (Hold.Line line : hold.getLines() ) {
					if(app.isPrintItemCode()) {
						PrinterDriver.printLine(line.getArticle().getItemCode());
					}
					String desc = line.getArticle().getDescription();
					// Breaks the description into 32-character printer lines: a 70-character
					// description prints as 32, 32 and 6 characters, and an empty one prints
					// nothing. The equal-to-32 branch and the shorter branch behave the same.
					while(desc.length()>0) {
						if(desc.length()>32) {
							String descOut = desc.substring(0, 32);
							desc = desc.substring(32);
							PrinterDriver.printLine(descOut);
						} else if(desc.length()==32) {
							PrinterDriver.printLine(desc);
							desc = "";
						} else {
							PrinterDriver.printLine(desc);
							desc = "";
						}
					}

					PrinterDriver.printLine(app.getResources().getString(R.string.text_printorder_qty) + ": " + app.getQuantityFormat().format(line.getQuantity()) + " " + line.getArticle().getUom());
					if(app.isPrintNote()) {
						if (!(line.getNote()==null) && !line.getNote().isEmpty()) {
							PrinterDriver.printLine("*) " + line.getNote());
						}
					}

				}			
				PrinterDriver.printLine("================================");

				String label = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				label.length();
				String quantity = app.getQuantityFormat().format(hold.getTotalQuantity());
				// The total quantity follows its label after one space and is not right-aligned to
				// 32 columns.
				PrinterDriver.printLine(label + repeat(" ", 1) + quantity);

				PrinterDriver.printLine(repeat(" ", 32));
				PrinterDriver.printLine(repeat(" ", 32));
				PrinterDriver.printLine(repeat(" ", 32));
				
				PrinterDriver.feedPaper();
				PrinterDriver.close();
			} catch (Exception e) {
				Log.e(HoldOrderPrinter.class.getName(), String.valueOf(e.getMessage()));
			}
		} else {
			Log.e(HoldOrderPrinter.class.getName(), "cannot connect to printer");
		}	
	}
	
	/**
	 * Concatenates s the given number of times; a zero or negative count returns an empty string.
	 */
	public String repeat(String s, int times) {
		StringBuffer spaces = new StringBuffer();
		for(int j=1; j<=times; j++) {
		   spaces.append(s);
		}
		return spaces.toString();
	}
	
}
