/*
 * Builds a Hold slip as Epson ePOS2 print commands, optionally repeated for several copies. The
 * constructor takes the hold from app.getLastHold() and widens rows from 40 to 42 columns with
 * font 1 when the configured model is the P20 Bluetooth. For each copy, printCopies adds to the
 * given Printer the header, each line's wrapped description, quantity and note, the total quantity
 * and a paper feed. It calls no send method itself; it only adds commands.
 */
package com.rallalin.ireapassistant.printing;

import android.util.Log;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.text.DecimalFormat;

public class HoldReceiptPrinter5 {

	private iReapAssistant app;
	private Printer printer;
	private Hold hold;
	private int lineWidth = 40;
	/**
	 * -1 means the printer's default font is kept; only the P20 model sets a font.
	 */
	private int fontType = -1;
	private DecimalFormat decimalFormat = new DecimalFormat("##.##");

	public HoldReceiptPrinter5(Printer printer, iReapAssistant app) {
		this.printer = printer;
		this.hold = app.getLastHold();
		this.app = app;
		if ("EPSON P20 Bluetooth".equals(app.getPrinterModel())) {
			lineWidth = 42;
			fontType = 1;
		}
	}

	/**
	 * Returns true when every copy's commands were added, including when copies is zero or
	 * negative and the loop adds nothing. On the first Epos2Exception it stops and returns false,
	 * and commands from earlier copies that were already added are not removed.
	 */
	public boolean printCopies(int copies) {
		// Print receipt 1 to copies
		for (int z = 0; z < copies; z++) {
			try {

				if (fontType != -1) {
					printer.addTextFont(fontType);
				}

				addNewLine();

				// Print logo for header
				if (app.isPrintLogo()) {
					printer.addLogo(32, 32);
				}

				// Print header
				printer.addText(app.getStoreName());
				addNewLine();
				printer.addText(this.repeatString("=", lineWidth));
				addNewLine();

				printer.addText(app.getResources().getString(R.string.text_printorder_date) + ": " + app.getDateFormat().format(hold.getDocDate()));
				addNewLine();

				printer.addText(app.getResources().getString(R.string.text_printorder_name) + ": " + hold.getDocNum());
				addNewLine();

				printer.addText(this.repeatString("=", lineWidth));
				addNewLine();

				for (Hold.Line l : hold.getLines()) {

					if (app.isPrintItemCode()) {
						printer.addText(l.getArticle().getItemCode());
						addNewLine();
					}

					String m1 = l.getArticle().getDescription();
					String s = "";
					// Wraps the description at lineWidth: with 42 columns, a 90-character
					// description becomes rows of 42, 42 and 6 characters.
					while (m1.length() > 0) {
						if (m1.length() > lineWidth) {
							s = m1.substring(0, lineWidth);
							m1 = m1.substring(lineWidth);
						} else {
							s = m1;
							m1 = "";
						}
						printer.addText(s);
						addNewLine();
					}

					m1 = app.getResources().getString(R.string.text_printorder_qty) + ": " + app.getQuantityFormat().format(l.getQuantity()) + " " + l.getArticle().getUom();
					printer.addText(m1);
					addNewLine();

					if (app.isPrintNote()) {
						if (l.getNote() != null && !l.getNote().isEmpty()) {
							m1 = "*) " + l.getNote();
							printer.addText(m1);
							addNewLine();
						}
					}
				}

				// Print line to indicate end of order
				printer.addText(this.repeatString("=", lineWidth));
				addNewLine();

				// print total quantity at order
				String m1 = app.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				int space = lineWidth - m1.length();
				String result = app.getQuantityFormat().format(hold.getTotalQuantity());
				// padding(" ", 1) gives a single space, so the total follows the label directly
				// instead of being right-aligned.
				String s = this.padding(" ", 1);
				printer.addText(m1 + s + result);
				addNewLine();

				// feed paper at bottom
				if ("EPSON P20 Bluetooth".equals(app.getPrinterModel())) {
					// The feed length is chosen by the same model string the constructor uses to
					// pick the width.
					printer.addFeedLine(4);
				} else {
					printer.addFeedLine(9);
				}

			} catch (Epos2Exception e) {
				// common exception
				Log.d(HoldReceiptPrinter5.class.getName(), "failed preparing receipt", e);
				// when print error return false
				return false;
			}
		}
		return true;
	}

	public String padding(String str, int num) {
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i <= num; i++)
			sb.append(str);
		return sb.toString();
	}

	/**
	 * Each text row in printCopies is ended by calling this after addText.
	 */
	public void addNewLine() throws Epos2Exception {
		printer.addText("\n");
	}

	public String repeatString(String str, int times) {
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i <= times; i++)
			sb.append(str);
		return sb.toString();
	}
}
