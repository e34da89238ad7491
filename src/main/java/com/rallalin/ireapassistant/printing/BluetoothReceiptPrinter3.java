/*
 * Prints a sales receipt directly to a Bluetooth printer, sending it row by row through a
 * BluetoothPrinter connection instead of building one string first. The constructor only creates
 * the connection. print() connects to the device and initializes it. It then writes the store
 * header, sale details, customer block, optional copy banner, each line item and the totals, and
 * flushes. Value rows are right-aligned to 32 columns with pad. Once connected, whether or not
 * writing fails, a DisconnectLater thread disconnects and clears the connection five seconds
 * later, so one instance serves a single print.
 */
package com.rallalin.ireapassistant.printing;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;

import printersdk.bluetooth.BluetoothPrinter;

public class BluetoothReceiptPrinter3 {
	private iReapAssistant assistant;
	private Sales sales;
	/**
	 * When true, print adds a copy banner after the customer block. Set it with setCopy before
	 * calling print.
	 */
	private boolean copy=false;
	private DecimalFormat decimalFormat = new DecimalFormat("##.##");
	/**
	 * This field is package-private so DisconnectLater can disconnect it and then set it to null.
	 * After that has run, print must not be called again on this object.
	 */
	BluetoothPrinter connection;
	private BluetoothDevice device;
	
	public BluetoothReceiptPrinter3(BluetoothDevice device,Sales sales,iReapAssistant assistant) {
		this.device=device;
		this.sales=sales;
		this.assistant=assistant;
		connection = new BluetoothPrinter();
	}
	
	public void setCopy(boolean copy){
		this.copy=copy;
	}
	
	public void print(){
		// If the device cannot be reached, nothing is printed and only an error is logged. No
		// disconnect thread is started in that case.
		if (connection.connect(device)) {
			try {
				connection.initialize();				
				connection.printText("");
				assistant.isPrintLogo();
					
				// A non-empty search text is printed as an extra line above the store name.
				if(!"".equals(assistant.getSearchText())){
					connection.printText(assistant.getSearchText());
				}
				connection.printText(assistant.getStoreName());
				
				// Each address part gets its own line, but only when the store-address option is
				// on and the part is non-null and non-empty. Missing parts leave no blank line.
				if(assistant.isPrintStoreAddress()){
					if(assistant.getStoreAddress()!=null && !"".equals(assistant.getStoreAddress())){
						connection.printText(assistant.getStoreAddress());
					}

					if(assistant.getStoreCity()!=null && !"".equals(assistant.getStoreCity())){
						connection.printText(assistant.getStoreCity());
					}

					if(assistant.getStoreState()!=null && !"".equals(assistant.getStoreState())){
						connection.printText(assistant.getStoreState());
					}
					
					if(assistant.getStoreCountry()!=null && !"".equals(assistant.getStoreCountry())){
						connection.printText(assistant.getStoreCountry());
					}

					if(assistant.getStorePhone()!=null && !"".equals(assistant.getStorePhone())){
						connection.printText(assistant.getStorePhone());
					}
				}
							
				// Separator rows are 32 characters wide, the same paper width assumed by every
				// padding calculation below.
				connection.printText("================================".getBytes());
				if(assistant.isPrintStoreTax())
					connection.printText(assistant.getResources().getString(R.string.text_receipt_tax_id)+": "+assistant.getDescription());
				connection.printText(assistant.getResources().getString(R.string.text_receipt_date)+": "+assistant.getDateFormat().format(sales.getDocDate()));
								
				connection.printText(assistant.getResources().getString(R.string.text_printorder_name)+": "+sales.getHoldNo());
						
				// With no partner on the sale, the whole customer block is skipped. Customer
				// address parts follow the same non-null, non-empty rule as the store address.
				if(sales.getPartner()!=null){
					connection.printText(assistant.getResources().getString(R.string.text_receipt_customer)+": "+sales.getPartner().getName());
					if(assistant.isPrintCustomerAddress()){						
						if(sales.getPartner().getAddress()!=null && !sales.getPartner().getAddress().isEmpty()){
							connection.printText(sales.getPartner().getAddress());
						}
						if(sales.getPartner().getCity()!=null && !sales.getPartner().getCity().isEmpty()){
							connection.printText(sales.getPartner().getCity());
						}
						if(sales.getPartner().getState()!=null && !sales.getPartner().getState().isEmpty()){
							connection.printText(sales.getPartner().getState());
						}
						if(sales.getPartner().getCountry()!=null && !sales.getPartner().getCountry().isEmpty()){
							connection.printText(sales.getPartner().getCountry());
						}
						if(sales.getPartner().getPostal()!=null && !sales.getPartner().getPostal().isEmpty()){
							connection.printText(sales.getPartner().getPostal());
						}				
					}
				}
				connection.printText("================================".getBytes());
				if(copy){
					connection.printText("* * * "+assistant.getResources().getString(R.string.text_receipt_copy)+" * * *");
					connection.printText("================================".getBytes());		
				}
				// Each line prints an optional item code, the wrapped description, and a
				// quantity-times-price row ending in the gross amount. Discount, tax and note rows
				// follow only when they apply.
				for(Sales.Line line:sales.getLines()){
					if(assistant.isPrintItemCode())
						connection.printText(line.getArticle().getItemCode());
					
					String desc = line.getArticle().getDescription();					
					
					// wrap the description at 32 characters per line
					while(desc.length()>0){
						String left = "";
						
						// A 70-character description prints as rows of 32, 32 and 6 characters.
						// Full 32-character chunks are sent as bytes, and a shorter final piece is
						// sent as a String.
						if(desc.length()>32){
							left = desc.substring(0,32);
							desc = desc.substring(32);
							connection.printText(left.getBytes());                        
						}else if(desc.length()==32){
							connection.printText(desc.getBytes());
							desc="";
						}else{
							connection.printText(desc);
							desc="";
						}					
					}
					
					String info = "  "+assistant.getQuantityFormat().format(line.getQuantity())+" "+line.getArticle().getUom()+" x "+assistant.getMoneyFormat().format(line.getPrice());
					// space is what remains of the 32 columns after the info text, and the gross
					// amount is padded so it ends at column 32. For example, info of 15 characters
					// and an amount of 6 give 32 - 15 - 6 = 11 spaces. If info plus amount exceed
					// 32, pad gets a negative count, adds nothing, and the row runs past the
					// width.
					int space = 32 - info.length();
					String amount = assistant.getMoneyFormat().format(line.getGrossAmount());
					
					info = (info + pad(" ",space-amount.length()) + amount);
					connection.printText(info.getBytes());
					
					// Line discount and tax are compared with zero exactly, whereas the totals
					// below use a 0.0001 tolerance.
					if(line.getDiscount() != 0){
						String line2 = assistant.getResources().getString(R.string.text_receipt_discount)+" ("+assistant.getMoneyFormat().format(line.getDiscount())+")";
						connection.printText(line2);
					}
					
					if(line.getTax() != 0){
						String line2 = assistant.getResources().getString(R.string.text_receipt_tax)+": "+assistant.getMoneyFormat().format(line.getTax());
						connection.printText(line2);
					}
					
					if(assistant.isPrintNote() && line.getNote()!=null && !line.getNote().isEmpty()){
				    	String note = "*) "+line.getNote();
				    	connection.printText(note);				    	
				    }
				}
				
				connection.printText("================================".getBytes());
				
				// Each totals row is built the same way: the label and ": ", then spaces so the
				// value ends at column 32. A row is skipped when its amount is within 0.0001 of
				// zero.
				String gred = assistant.getResources().getString(R.string.text_receipt_grossamount)+": ";
				int space = 32 - gred.length();
				String val = assistant.getMoneyFormat().format(sales.getGrossAmount());
				String spaces = pad(" ",space - val.length());

				String string = gred+spaces+val;
				// The gross row is hidden only when gross equals net and tax is zero, both within
				// 0.0001. A discount alone or a tax alone makes it print.
				if((Math.abs(sales.getGrossAmount()-sales.getNetAmount())<0.0001 && Math.abs(sales.getTax())<0.0001)){
					//if no discount and no tax then don't show it.
				}else{
					connection.printText(string.getBytes());			
				}
				gred = assistant.getResources().getString(R.string.text_receipt_discount)+": ";
				space = 32 - gred.length();
				// For gross 100, net 90 and discTotal 4, this row shows (6). The 4 is printed on
				// its own discount-total row below.
				val = "("+assistant.getMoneyFormat().format(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal())+")";
				spaces = pad(" ",space - val.length());
				
				string = gred+spaces+val;
				if(Math.abs(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal())<0.0001){
					//if no discount  then don't show it.
				}else{
					connection.printText(string.getBytes());			
				}


				gred = assistant.getResources().getString(R.string.text_receipt_discount_total)+": ";
				space = 32 - gred.length();
				val = "("+assistant.getMoneyFormat().format(sales.getDiscTotal())+")";
				spaces = pad(" ",space - val.length());
				
				string = gred+spaces+val;
				if(Math.abs(sales.getDiscTotal())<0.0001){
					//if no discount  then don't show it.
				}else{
					connection.printText(string.getBytes());			
				}
				
				gred = assistant.getStore().getServiceChargeText()+": ";
				space = 32 - gred.length();
				val = assistant.getMoneyFormat().format(sales.getServiceCharge());
				spaces = pad(" ",space - val.length());
				
				string = gred+spaces+val;
				if(Math.abs(sales.getServiceCharge())<0.0001){
					//if no service charge then don't show it.
				}else{
					connection.printText(string.getBytes());			
				}

				gred = assistant.getResources().getString(R.string.text_receipt_tax)+": ";
				space = 32 - gred.length();
				// The tax shown is the sales tax plus the service-charge tax.
				val = assistant.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
				spaces = pad(" ",space - val.length());
				
				string = gred+spaces+val;
				if(Math.abs(sales.getTax()+sales.getServiceChargeTax())<0.0001){
					//if no tax then don't show it.
				}else{
					connection.printText(string.getBytes());
				}
				
				gred = assistant.getResources().getString(R.string.text_receipt_totalamount)+": ";
				space = 32 - gred.length();
				// The total row is always printed, with the currency in front of the amount.
				val = assistant.getCurrency()+" "+assistant.getMoneyFormat().format(sales.getTotalAmount());
				spaces = pad(" ",space - val.length());
				
				string = gred+spaces+val;
				
				connection.printText(string.getBytes());
				
				
				
				gred = assistant.getResources().getString(R.string.text_receipt_totalquantity)+": ";
				space = 32 - gred.length();
				val = assistant.getQuantityFormat().format(sales.getTotalQuantity());
				// Total quantity is not right-aligned: it follows its label after a single space.
				spaces = pad(" ",1);
				
				string = gred+spaces+val;
				
                connection.printText(string);
                // A row of 32 spaces feeds the paper before the final empty line.
                connection.printText(pad(" ",32).getBytes());
				// add empty line at the end
				connection.printText("");
				// flush makes sure everything is printed
				connection.flush();
			} catch (Exception e) {
				
				// Any failure while writing is only logged. String.valueOf turns a null message
				// into "null". Control then falls through to the delayed disconnect.
				Log.e(BluetoothReceiptPrinter3.class.getName(), String.valueOf(e.getMessage()), e);

			}
			// Wait a while for flushing and then disconnect
			new Thread(new DisconnectLater(this)).start();
		} else {
			Log.e(BluetoothReceiptPrinter3.class.getName(), "cannot connect to printer");
		}
	}
	
	/**
	 * Repeats character space times. A zero or negative count returns an empty string, which is
	 * why oversized rows get no padding.
	 */
	public String pad(String character, int space){
		StringBuffer s = new StringBuffer();
		for(int i=1;i<=space;i++){
			s.append(character);
		}
		return s.toString();
	}
}
