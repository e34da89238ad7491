/*
 * Prints one sale as a 32-column text receipt through a BixolonPrinter created by the constructor.
 * print() opens the printer and treats a return of 0 as success. It then writes the header, store
 * details, date and hold number, customer, an optional copy banner, one block per sale line and
 * the totals. Every piece of text goes through printText and is followed by its own lineFeed.
 * After the writes, whether they succeeded or not, the instance is passed to a PrinterCloser3
 * running on a new thread.
 */
package com.rallalin.ireapassistant.printing;

import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import printersdk.bixolon.BixolonPrinter;

public class ReceiptPrinter15 {
	 /**
	  * Each receipt has its own printer, which its closer thread releases.
	  */
	 BixolonPrinter printer;
	private Sales sales;
	/**
	 * Set through setCopy before print(); true adds a copy banner followed by a separator.
	 */
	private boolean copy = false;
	private iReapAssistant assistant;

	public ReceiptPrinter15(Sales sales, iReapAssistant assistant) {
		this.sales = sales;
		this.assistant = assistant;
		printer = new BixolonPrinter();
	}

	/**
	 * @param copy
	 *            the copy to set
	 */
	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	public void print() {
		// Any result from open() other than 0 logs an error and prints nothing, and no closer
		// thread is started.
		if (printer.open() == 0) {
			// Exceptions from the writes below are caught and logged, leaving a partial receipt,
			// and execution continues to the closer thread.
			try {
				// An empty text plus a line feed leaves a blank line at the top.
				printer.printText("", 0,0,0);
				printer.lineFeed(1);
				if (!"".equals(assistant.getSearchText())) {
					printer.printText(assistant.getSearchText(), 0,0,0);
					printer.lineFeed(1);
				
				}

				printer.printText(assistant.getStoreName(),0,0,0);
				printer.lineFeed(1);
				// Each store address part is printed on its own line only when neither null nor
				// empty, so absent parts leave no gaps.
				if (assistant.isPrintStoreAddress()) {
					if (assistant.getStoreAddress() != null && !"".equals(assistant.getStoreAddress())) {
						printer.printText(assistant.getStoreAddress(),0,0,0);
						printer.lineFeed(1);
					}

					if (assistant.getStoreCity() != null && !"".equals(assistant.getStoreCity())) {
						printer.printText(assistant.getStoreCity() ,0,0,0);
						printer.lineFeed(1);
					}

					if (assistant.getStoreState() != null && !"".equals(assistant.getStoreState())) {
						printer.printText(assistant.getStoreState(),0,0,0);
						printer.lineFeed(1);
					}

					if (assistant.getStoreCountry() != null && !"".equals(assistant.getStoreCountry())) {
						printer.printText(assistant.getStoreCountry(),0,0,0);
						printer.lineFeed(1);
					}

					if (assistant.getStorePhone() != null && !"".equals(assistant.getStorePhone())) {
						printer.printText(assistant.getStorePhone(),0,0,0);
						printer.lineFeed(1);
					}
				}
				// This separator is 32 characters, the width that all padding below is computed
				// against.
				printer.printText("================================",0,0,0);
				printer.lineFeed(1);
				if(assistant.isPrintStoreTax())
				{
					printer.printText(assistant.getResources().getString(R.string.text_receipt_tax_id) + ": "
							+ assistant.getDescription(),0,0,0);
					printer.lineFeed(1);
				}
				printer.printText(assistant.getResources().getString(R.string.text_receipt_date) + ": "
						+ assistant.getDateFormat().format(sales.getDocDate()),0,0,0);
				printer.lineFeed(1);
				printer.printText(assistant.getResources().getString(R.string.text_printorder_name) + ": "
						+ sales.getHoldNo(),0,0,0);
				printer.lineFeed(1);
				
				// Customer lines need a partner on the sale; its address parts also need the
				// customer-address flag.
				if (sales.getPartner() != null) {
					printer.printText(assistant.getResources().getString(R.string.text_receipt_customer) + ": "
							+ sales.getPartner().getName(),0,0,0);
					printer.lineFeed(1);
					
					if(assistant.isPrintCustomerAddress())
					{
						if(sales.getPartner().getAddress() != null && !sales.getPartner().getAddress().isEmpty())
						{
							printer.printText(sales.getPartner().getAddress(),0,0,0);
							printer.lineFeed(1);
						}
						
						if(sales.getPartner().getCity() != null && !sales.getPartner().getCity().isEmpty())
						{
							printer.printText(sales.getPartner().getCity(),0,0,0);
							printer.lineFeed(1);
						}
						
						if(sales.getPartner().getState() != null && !sales.getPartner().getState().isEmpty())
						{
							printer.printText(sales.getPartner().getState(),0,0,0);
							printer.lineFeed(1);
						}
						
						if(sales.getPartner().getCountry() != null && !sales.getPartner().getCountry().isEmpty())
						{
							printer.printText(sales.getPartner().getCountry(),0,0,0);
							printer.lineFeed(1);
						}
						
						if(sales.getPartner().getPostal() != null && !sales.getPartner().getPostal().isEmpty())
						{
							printer.printText(sales.getPartner().getPostal(),0,0,0);
							printer.lineFeed(1);
						}
					}
				}
				printer.printText("================================",0,0,0);
				printer.lineFeed(1);
				if (copy) {
					// The banner has no leading spaces, so it starts at the left edge.
					printer.printText("* * * " + assistant.getResources().getString(R.string.text_receipt_copy) + " * * *",0,0,0);	
					printer.lineFeed(1);
					printer.printText("================================",0,0,0);
					printer.lineFeed(1);
				}
				
				for (Sales.Line line : sales.getLines()) {
					if (assistant.isPrintItemCode()) {
						printer.printText(line.getArticle().getItemCode(),0,0,0);
						printer.lineFeed(1);
					}
					// print text string on head when items descriptions length more the space available
					String description = line.getArticle().getDescription();
					
					// Wraps the description into 32-character chunks: a 70-character description
					// prints as 32, 32 and 6 characters, and an empty one prints nothing.
					while(description.length()>0)
					{
						String tempdesc;
						
						if(description.length()>32)
						{
							tempdesc = description.substring(0,32);
							description = description.substring(32);
						}
						else
						{
							tempdesc = description;
							description = "";
						}
						printer.printText(tempdesc,0,0,0);
						printer.lineFeed(1);
					}
					

					String prnt = "  " + assistant.getQuantityFormat().format(line.getQuantity())
							+ " " + line.getArticle().getUom() + " x "
							+ assistant.getMoneyFormat().format(line.getPrice());
					
					// Right-aligns the line amount. For a prefix "  2 pcs x 5.00" of 14 characters
					// and a value "10.00" of 5, spaces is 18 and the padding is 13, giving exactly
					// 32 characters.
					int spaces = 32 - prnt.length();
					String val = assistant.getMoneyFormat().format(line.getGrossAmount());
					// If prefix plus value exceed 32, repeat gets a negative count, adds no
					// padding and the line runs past 32 columns.
					String spc = repeat(" ", spaces - val.length());
					
					String numbers = prnt + spc + val ;

					printer.printText(numbers,0,0,0);
					printer.lineFeed(1);
					// Discount and tax lines compare exactly with zero, whereas the totals below
					// use a 0.0001 tolerance.
					if (line.getDiscount() != 0.0) {
						String disc = assistant.getResources().getString(R.string.text_receipt_discount)
								+ " ("+ assistant.getMoneyFormat().format(line.getDiscount()) + ")";
						printer.printText(disc,0,0,0);
						printer.lineFeed(1);
					}
					if (line.getTax() != 0.0) {
						String tax = assistant.getResources().getString(R.string.text_receipt_tax) + ": "
								+ assistant.getMoneyFormat().format(line.getTax());
						printer.printText(tax,0,0,0);
						printer.lineFeed(1);
					}
					if (assistant.isPrintNote() && (line.getNote() != null && !line.getNote().isEmpty())) {
						String note = "*) " + line.getNote();
						printer.printText(note,0,0,0);
						printer.lineFeed(1);
					}
				}
				printer.printText("================================",0,0,0);
				printer.lineFeed(1);
					
				
				// Each total is label, padding and value filling 32 columns, printed only when its
				// amount is not zero within 0.0001.
				String totaldesc = assistant.getResources().getString(R.string.text_receipt_grossamount) + ": ";
				
				int spcsngles = 32 - totaldesc.length();
				String gross = assistant.getMoneyFormat().format(sales.getGrossAmount());
				String singlespc = repeat(" ", spcsngles - gross.length());
				
				totaldesc = totaldesc + singlespc + gross;
				
				// Gross appears only when it differs from net or there is tax: gross 100, net 100
				// and tax 0 skip it, while net 90 prints it.
				if(!(Math.abs(sales.getGrossAmount()-sales.getNetAmount()) < 0.0001) || !(Math.abs(sales.getTax()) < 0.0001))
				{
					printer.printText(totaldesc,0,0,0);
					printer.lineFeed(1);
				}
				
				String discdesc = assistant.getResources().getString(R.string.text_receipt_discount) + ": ";
				
				spcsngles = 32 - discdesc.length();
				// This discount is gross minus net less the sale-level discount total: gross 100,
				// net 90 and discTotal 4 give 6, shown in parentheses.
				gross = "(" + assistant.getMoneyFormat().format(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) + ")";
				
				singlespc = repeat(" ", spcsngles - gross.length());
				
				discdesc = discdesc + singlespc + gross;
				
				
				if(!(Math.abs(sales.getGrossAmount() - sales.getNetAmount() - sales.getDiscTotal()) < 0.0001))
				{
					printer.printText(discdesc,0,0,0);
					printer.lineFeed(1);
				}
				
				String discTotaldesc = assistant.getResources().getString(R.string.text_receipt_discount_total) + ": ";
				
				spcsngles = 32 - discTotaldesc.length();
				gross = "(" + assistant.getMoneyFormat().format(sales.getDiscTotal()) + ")";
				
				singlespc = repeat(" ", spcsngles - gross.length());
				
				discTotaldesc = discTotaldesc + singlespc + gross;
				
				if(!(Math.abs(sales.getDiscTotal()) < 0.0001))
				{
					printer.printText(discTotaldesc,0,0,0);
					printer.lineFeed(1);
				}
				


				String servicedesc = assistant.getStore().getServiceChargeText() + ": ";
				
				spcsngles = 32 - servicedesc.length();
				gross = assistant.getMoneyFormat().format(sales.getServiceCharge());
				
				singlespc = repeat(" ", spcsngles - gross.length());
				
				servicedesc = servicedesc + singlespc + gross;
				
				if(!(Math.abs(sales.getServiceCharge()) < 0.0001))
				{
					printer.printText(servicedesc,0,0,0);
					printer.lineFeed(1);
				}

				String taxdesc = assistant.getResources().getString(R.string.text_receipt_tax) + ": ";
				
				spcsngles = 32 - taxdesc.length();
				// The printed tax is sale tax plus service-charge tax, and the line is shown when
				// their sum is not near zero.
				gross = assistant.getMoneyFormat().format(sales
						.getTax() + sales.getServiceChargeTax());
				
				singlespc = repeat(" ", spcsngles - gross.length());
				
				taxdesc = taxdesc + singlespc + gross;
				
				if(!(Math.abs(sales.getTax()+sales.getServiceChargeTax()) < 0.0001))
				{
					printer.printText(taxdesc,0,0,0);
					printer.lineFeed(1);
				}
				
				
				String totalamtstring = assistant.getResources().getString(R.string.text_receipt_totalamount) + ": ";
				
				spcsngles = 32 - totalamtstring.length();
				// The total is printed unconditionally, with the currency prefix inside the
				// right-aligned value.
				gross = assistant.getCurrency() + " " + assistant.getMoneyFormat().format(sales.getTotalAmount());
				singlespc = repeat(" ", spcsngles - gross.length());
				
				totalamtstring = totalamtstring + singlespc + gross;
				
				printer.printText(totalamtstring,0,0,0);
				printer.lineFeed(1);
				

				
				String qtystring = assistant.getResources().getString(R.string.text_receipt_totalquantity) + ": ";
				
				String quantity = assistant.getQuantityFormat().format(sales.getTotalQuantity());
				// Quantity follows its label after one space instead of being right-aligned.
				singlespc = repeat(" ", 1);
				
				qtystring = qtystring + singlespc + quantity;
				
				
				printer.printText(qtystring,0,0,0);
				printer.lineFeed(1);

				printer.printText("",0,0,0);
				printer.lineFeed(1);

				// A blank line and two further line feeds end the receipt.
				printer.lineFeed(2);
				
			} catch (Exception e) {
				Log.e(ReceiptPrinter15.class.getName(), String.valueOf(e.getMessage()));
			}
			// Only this instance is handed to the closer; the thread is started even when the
			// writes above threw.
			Thread delayedThread = new Thread(new PrinterCloser3(this));
			delayedThread.start();
		} else {
			Log.e(ReceiptPrinter15.class.getName(), "cannot connect to printer");
		}
	}

	public String repeat(String str, int times)
	{
		StringBuffer buffer = new StringBuffer();
		// Appends str once for each i from 1 to times; zero or negative times yields an empty
		// string, which the padding relies on when text overflows.
		for (int i=1; i <=times; i++) buffer.append(str);
		return buffer.toString();
	}
}
