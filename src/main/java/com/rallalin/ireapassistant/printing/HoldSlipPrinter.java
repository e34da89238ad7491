/*
 * Prints a held order on a Bluetooth printer laid out for 32 columns: store name, date and
 * document number, then each line's optional item code, wrapped description, quantity with unit
 * and optional note, then the total quantity. The layout matches HoldPrinter2 except that it feeds
 * one blank line at the end and passes itself to a DisconnectDelayed thread. An exception inside
 * the try is only logged, and the rest of the slip is skipped.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import printersdk.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;

public class HoldSlipPrinter {

	private BluetoothDevice device;
	private Hold hold;
	BluetoothPrinter printer;
	private iReapAssistant app;	
	private DecimalFormat amountFormat = new DecimalFormat("##.##");
	
	public HoldSlipPrinter(BluetoothDevice device, Hold hold, iReapAssistant app) {
		this.device = device;
		this.hold = hold;		
		this.app = app;
		printer = new BluetoothPrinter();
	}
	
	public void print() {
		// When the connection fails, only an error is logged and no disconnect thread is started.
		if(printer.connect(device)) {
			try {
				printer.init();
				printer.printText("");
				
				
				if(app.isPrintLogo()) {
					
				}
							
				//start printing header
				printer.printText(app.getStoreName());
				printer.printBytes("================================".getBytes());
				
				printer.printText(app.getResources().getString(R.string.text_printorder_date)+": "+app.getDateFormat().format(hold.getDocDate()));
				printer.printText(app.getResources().getString(R.string.text_printorder_name)+": "+hold.getDocNum());					
				printer.printBytes("================================".getBytes());
				
				//printing sales line
				String itemLine = null;
				
				// A null description makes length() below throw a NullPointerException, which the
				// catch logs, ending the slip at that line.
				for(Hold.Line line : hold.getLines()) {
					if(app.isPrintItemCode()) {
						printer.printText(line.getArticle().getItemCode());
					}
					
					String itemLabel = line.getArticle().getDescription();
					// Descriptions are cut into 32-character pieces. Full pieces go out with
					// printBytes and a shorter remainder with printText, so 40 characters give 32
					// by printBytes and 8 by printText. An empty description prints nothing.
					while(itemLabel.length() > 0) {
						if(itemLabel.length() > 32) {
							String l = itemLabel.substring(0, 32);
							itemLabel = itemLabel.substring(32);
							printer.printBytes(l.getBytes());
						}else {
							if(itemLabel.length() == 32) {
								printer.printBytes(itemLabel.getBytes());
							}else {
								printer.printText(itemLabel); 
							}
							itemLabel = "";
						}						
					}
					
										
					// Quantity uses the app's quantity format followed by the unit of measure,
					// with no right alignment.
					itemLine = app.getResources().getString(R.string.text_printorder_qty)+": "+
							app.getQuantityFormat().format(line.getQuantity())+" "+line.getArticle().getUom();
					printer.printText(itemLine);
					
					if(app.isPrintNote() && line.getNote() != null && !line.getNote().isEmpty()) {
						itemLine = "*) "+line.getNote();
						printer.printText(itemLine);
					}
				}
								
				printer.printBytes("================================".getBytes());
				
				//print total quantity
				String totalQtyLabel = app.getResources().getString(R.string.text_receipt_totalquantity)+": ";
				String totalQtyFormatedLabel = null;
				String totalQtyFormatedAmount = null;
				
				// The total quantity follows its label after a single space and is not padded to
				// the right edge.
				totalQtyFormatedAmount = app.getQuantityFormat().format(hold.getTotalQuantity());
				totalQtyFormatedLabel = totalQtyLabel+repeat(" ", 1)+totalQtyFormatedAmount;
				printer.printText(totalQtyFormatedLabel);	
				
				printer.printText("");						
				
				printer.flush();				
			}catch(Exception ex) {
				Log.e(HoldSlipPrinter.class.getName(), String.valueOf(ex.getMessage()));
			}
			
			// Started on both the success path and the caught-failure path, so print() returns
			// without waiting for the disconnect.
			Thread disconnectThread = new Thread(new DisconnectDelayed(this));
			disconnectThread.start();
			
		}else {
			Log.e(HoldSlipPrinter.class.getName(), "cannot connect to printer");
		}	
	}
	
	
	public String repeat(String s, int length) {
		StringBuffer sb = new StringBuffer();
		for(int i=1; i<=length; i++) {
			sb.append(s);
		}
		return sb.toString();
	}
	
}
