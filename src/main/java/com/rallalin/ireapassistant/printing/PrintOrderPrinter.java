/*
 * Lays out a held order as plain text for a 32-column Bluetooth printer and sends it through the
 * shared BluetoothPrinterManager. buildText assembles the store header, each order line and the
 * total quantity into one string, and print hands that whole string to the manager in a single
 * call.
 */
package com.rallalin.ireapassistant.printing;

import com.epson.eposprint.EposException;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import printersdk.bluebamboo.BluetoothPrinterManager;

import java.text.DecimalFormat;

public class PrintOrderPrinter {

	private Hold hold;
	private iReapAssistant app;
	private DecimalFormat decimalFormat = new DecimalFormat("##.##");
	
	public PrintOrderPrinter(Hold hold, iReapAssistant app) {
		this.hold = hold;
		this.app = app;
	}
	
	public String buildText() {
		StringBuffer text = new StringBuffer();
		try {
			// nothing below raises EposException; this keeps its handler legal
			if (false) {
				throw (EposException) null;
			}
			text.append("\n");
			text.append(app.getStoreName());
			text.append("\n");
			text.append("===============================");
			text.append("\n");
			text.append(app.getResources().getString(R.string.text_printorder_date) + ": " +
					app.getDateFormat().format(hold.getDocDate()));
			text.append("\n");
			text.append(app.getResources().getString(R.string.text_printorder_name) + ": " +
					hold.getDocNum());
			text.append("\n");
			text.append("===============================");
			text.append("\n");
			for (Hold.Line l : hold.getLines()) {
				if (app.isPrintItemCode()) {
					text.append(l.getArticle().getItemCode());
					text.append("\n");	
				}
				// Descriptions are cut into 32-character rows: a 70-character text gives rows of
				// 32, 32 and 6, and an empty description prints no row at all.
				String desc = l.getArticle().getDescription();
				while (desc.length() > 0) {					
					String desc2 = "";
					if (desc.length() > 32) {
						desc2= desc.substring(32);
						desc = desc.substring(0, 32);						
					}					
					text.append(desc);
					text.append("\n");
					desc = desc2;
				}					
				text.append(app.getResources().getString(R.string.text_printorder_qty) + ": " + 
					app.getQuantityFormat().format(l.getQuantity()) + " " + l.getArticle().getUom());
				text.append("\n");
				// A note is printed only when note printing is on in the app and the line has a
				// non-empty note, marked with "*) ".
				if (app.isPrintNote()) {
					if (l.getNote() != null && !l.getNote().isEmpty()) {
						text.append("*) ");
						text.append(l.getNote());
						text.append("\n");	
					}
				}
			}
			text.append("===============================");
			text.append("\n");			
			String txtLabel1 = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
			// The total quantity follows its label after one fixed space rather than being
			// right-aligned.
			int spc1 = 1;
			String txtAmount1 = app.getQuantityFormat().format(hold.getTotalQuantity());
			text.append(txtLabel1 + repeat(" ", spc1) + txtAmount1);
			text.append("\n");		
			text.append("\n");
			// The footer is appended only when set and non-empty; the trailing newline is written
			// either way.
			if (app.getReceiptFooter() != null && !app.getReceiptFooter().isEmpty()) {
				text.append(app.getReceiptFooter());
			}
			text.append("\n");			
		} catch (EposException ex) {
			ex.printStackTrace();
		}
		return text.toString();
	}
	
	public void print() {
		// When the manager reports that it is not enabled, nothing is printed and no error is
		// raised.
		if (BluetoothPrinterManager.getInstance().isEnabled()) {
			BluetoothPrinterManager printer = BluetoothPrinterManager.getInstance();					
			printer.print(buildText());
		}
	}
	
	/**
	 * Appends text repeat times; a count of zero or below yields an empty string.
	 */
	public String repeat(String text, int repeat) {
		StringBuffer sb = new StringBuffer();
		for (int i=1; i<=repeat; i++) {
			sb.append(text);
		}
		return sb.toString();
	}
}
