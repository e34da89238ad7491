/*
 * Prints a Hold as a 32-column text slip through a Bixolon printer wrapper, using one printText
 * call followed by a line feed for each row. The constructor stores the hold and the app settings
 * and creates the printer. printHoldOrder writes the header, each line's wrapped description,
 * quantity and optional note, and the total quantity. Whether or not writing fails, a
 * DelayedPrinterReleaseTask for this instance is then started on its own thread.
 */
package com.rallalin.ireapassistant.printing;

import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import printersdk.bixolon.BixolonPrinter;

public class HoldTextPrinter2 {
	/**
	 * Each hold has its own printer, which DelayedPrinterReleaseTask releases.
	 */
	BixolonPrinter printer;
	private Hold hold;
	private iReapAssistant app;
	
	public HoldTextPrinter2(Hold hold, iReapAssistant ra) {
		this.hold = hold;
		app = ra;
		printer = new BixolonPrinter();
	}
	
	/**
	 * Printing only happens when getStatus() returns 0. Any other status skips all output and just
	 * logs the connection message.
	 */
	public void printHoldOrder() {
		// Ensure printer is not busy yet
		if (printer.getStatus() ==0){
			try {
				// Lets print now
				printer.printText("", 0, 0, 0);
				printer.feedLines(1);
				printer.printText(app.getStoreName(), 0, 0, 0);
				printer.feedLines(1);
				printer.printText("================================", 0, 0, 0);
				printer.feedLines(1);
				printer.printText(app.getResources().getString(R.string.text_printorder_date) + ": " + app.getDateFormat().format(hold.getDocDate()), 0, 0, 0);
				printer.feedLines(1);
				printer.printText(app.getResources().getString(R.string.text_printorder_name) + ": " + hold.getDocNum(), 0, 0, 0);
				printer.feedLines(1);
				printer.printText("================================", 0, 0, 0);
				printer.feedLines(1);
				for (Hold.Line l : hold.getLines()) {
					if (app.isPrintItemCode()) {
						printer.printText(l.getArticle().getItemCode(), 0, 0, 0);
						printer.feedLines(1);
					}
					String m1 = l.getArticle().getDescription();
					String s = "";
					// Same wrapping as the other printers, but at 32 columns: a 70-character
					// description prints as rows of 32, 32 and 6 characters.
					while (m1.length() > 0) {
						if (m1.length() > 32) {
							s = m1.substring(0, 32);
							m1 = m1.substring(32);
						} else {
							s = m1;
							m1 = "";
						}
						printer.printText(s, 0, 0, 0);
						printer.feedLines(1);
					}
					m1 = app.getResources().getString(R.string.text_printorder_qty) + ": " + app.getQuantityFormat().format(l.getQuantity()) + " " + l.getArticle().getUom();
					printer.printText(m1, 0, 0, 0);
					printer.feedLines(1);

					if (app.isPrintNote()) {
						if (l.getNote() != null && !l.getNote().isEmpty()) {
							m1 = "*) " + l.getNote();
							printer.printText(m1, 0, 0, 0);
							printer.feedLines(1);
						}
					}
				}
				printer.printText("================================", 0, 0, 0);
				printer.feedLines(1);
				// print total quantity at order
				String m1 = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				int space = 32 - m1.length();
				String result = app.getQuantityFormat().format(hold.getTotalQuantity());
				// One space goes between label and value, so the total is not right-aligned to the
				// 32 columns.
				String s = this.repeatString(" ", 1);
				printer.printText(m1 + s + result, 0, 0, 0);
				printer.feedLines(1);
				// The trailing empty and blank rows plus the extra feeds leave room below the last
				// printed row.
				printer.printText("", 0, 0, 0);
				printer.feedLines(1);
				printer.printText(" ", 0, 0, 0);
				printer.feedLines(2);
			} catch (Exception e) {
				// Only the message is logged, without the stack trace, and the release thread
				// still starts afterwards.
				Log.e(HoldTextPrinter2.class.getName(), String.valueOf(e.getMessage()));
			}
			// Release printer
			Thread t = new Thread(new DelayedPrinterReleaseTask(this));
			t.start();
		} else {
			Log.e(HoldTextPrinter2.class.getName(), "cannot connect to printer");
		}
	}

    public String repeatString(String str, int times) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= times; i++) sb.append(str);
        return sb.toString();
    }
}
