/*
 * Builds a whole sales receipt as one newline-separated string. When the shared
 * BluetoothPrinterManager printer is connected, it hands that string over in a single print call.
 * buildReceipt reads store settings and formats from iReapAssistant and the sale from Sales. It
 * writes, in order, the header, sale details, customer block, optional copy banner, line items,
 * totals, payment section and footer. Value rows are right-aligned to 32 columns with pad.
 * setPayMethod must be called before buildReceipt, because the payment section calls
 * payMethod.getType().
 */
package com.rallalin.ireapassistant.printing;

import com.epson.eposprint.EposException;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;
import java.util.Date;

import printersdk.bluebamboo.BluetoothPrinterManager;

public class ReceiptBuilder {
	private iReapAssistant assistant;
	private Sales sales;
	/**
	 * When true, a copy banner is inserted after the customer block. It defaults to false.
	 */
	private boolean copy=false;
	private DecimalFormat decimalFormat = new DecimalFormat("##.##");
	/**
	 * Its type code picks the payment rows: T, C, E or CR. Any other code adds no payment rows.
	 */
	private PayMethod payMethod;
	
	public ReceiptBuilder(Sales sales,iReapAssistant assistant) {
		this.sales=sales;
		this.assistant=assistant;
	}
	
	public void setCopy(boolean copy){
		this.copy=copy;
	}
	
	/**
	 * When the printer is not connected, nothing happens and the receipt is not even built.
	 */
	public void print(){
		if(BluetoothPrinterManager.getPrinter().isConnected()){
			BluetoothPrinterManager.getInstance().print(buildReceipt());
		}
	}

	public void setPayMethod(PayMethod payMethod) {
		this.payMethod = payMethod;
	}
	/**
	 * Returns the receipt text. If an EposException is thrown part-way, its stack trace is printed
	 * and the text built so far is returned, so the result can be a truncated receipt.
	 */
	public String buildReceipt(){
		StringBuffer sb = new StringBuffer();
		
		try {
										
			// The leading newline leaves a blank row above the title.
			sb.append("\n");
			
			if(!"".equals(assistant.getReceiptTitle())){
				sb.append(assistant.getReceiptTitle());
				sb.append("\n");		
			}
			
			
			sb.append(assistant.getStoreName());
			sb.append("\n");
			
			// Each store address part gets its own line, but only when the store-address option is
			// on and the part is non-null and non-empty. Missing parts leave no blank row.
			if(assistant.isPrintStoreAddress()){
				if(assistant.getStoreAddress()!=null && !"".equals(assistant.getStoreAddress())){
					sb.append(assistant.getStoreAddress());
					sb.append("\n");
				}

				if(assistant.getStoreCity()!=null && !"".equals(assistant.getStoreCity())){
					sb.append(assistant.getStoreCity());
					sb.append("\n");
				}

				if(assistant.getStoreState()!=null && !"".equals(assistant.getStoreState())){
					sb.append(assistant.getStoreState());
					sb.append("\n");
				}
				
				if(assistant.getStoreCountry()!=null && !"".equals(assistant.getStoreCountry())){
					sb.append(assistant.getStoreCountry());
					sb.append("\n");		
				}

				if(assistant.getStorePhone()!=null && !"".equals(assistant.getStorePhone())){
					sb.append(assistant.getStorePhone());
					sb.append("\n");		
				}
			}
			 
			sb.append("===============================");
			sb.append("\n");
			
			if(assistant.isPrintStoreTax()){
				sb.append(assistant.getResources().getString(R.string.text_receipt_tax_id)+": "+assistant.getDescription());
				sb.append("\n");
			}		
			sb.append(assistant.getResources().getString(R.string.text_receipt_date)+": "+assistant.getDateFormat().format(sales.getDocDate()));
				
			sb.append("\n");
			// With this option on, a second date row shows when the receipt was built, taken from
			// new Date(). It appears alongside the sale's own document date.
			if(assistant.isPrintedDate()){
				sb.append(assistant.getResources().getString(R.string.text_receipt_transaction)+": "+assistant.getDateTimeFormat().format(new Date()));		
				sb.append("\n");
			}
			sb.append(assistant.getResources().getString(R.string.text_receipt_salesno)+": "+sales.getDocNum());
			sb.append("\n");
					
			// With no partner on the sale, the customer block is skipped. Customer address parts
			// use the same non-null, non-empty rule as the store address.
			if(sales.getPartner()!=null){
				sb.append(assistant.getResources().getString(R.string.text_receipt_customer)+": "+sales.getPartner().getName());
				sb.append("\n");
				
				if(assistant.isPrintCustomerAddress()){						
					if(sales.getPartner().getAddress()!=null && !sales.getPartner().getAddress().isEmpty()){
						sb.append(sales.getPartner().getAddress());
						sb.append("\n");
					}
					if(sales.getPartner().getCity()!=null && !sales.getPartner().getCity().isEmpty()){
						sb.append(sales.getPartner().getCity());
						sb.append("\n");
					}
					if(sales.getPartner().getState()!=null && !sales.getPartner().getState().isEmpty()){
						sb.append(sales.getPartner().getState());
						sb.append("\n");
					}
					if(sales.getPartner().getCountry()!=null && !sales.getPartner().getCountry().isEmpty()){
						sb.append(sales.getPartner().getCountry());
						sb.append("\n");
					}
					if(sales.getPartner().getPostal()!=null && !sales.getPartner().getPostal().isEmpty()){
						sb.append(sales.getPartner().getPostal());
						sb.append("\n");
					}				
				}
			}
			
			sb.append("===============================");
			sb.append("\n");
			
			if(copy){
				sb.append("* * * "+assistant.getResources().getString(R.string.text_receipt_copy)+" * * *");
				sb.append("\n");
				sb.append("===============================");
				sb.append("\n");		
			}
			// Each line item adds an optional item code, the wrapped description, and a
			// quantity-times-price row ending in the gross amount. Discount, tax, sales-team and
			// note rows follow only when they apply.
			for(Sales.Line line:sales.getLines()){
				if(assistant.isPrintItemCode())
				{
					sb.append(line.getArticle().getItemCode());
					sb.append("\n");
				}
				String desc = line.getArticle().getDescription();					
				
				// wrap the description at 32 characters per line
				while(desc.length()>0){
					String left = "";
					
					// Every chunk goes through the same append, so a 40-character description
					// yields rows of 32 and 8 characters.
					if(desc.length()>32){
						left = desc.substring(0,32);
						desc = desc.substring(32);
					}else{
						left = desc;
						desc="";
					}
					sb.append(left);
					sb.append("\n");					
				}
				String info = "  "+assistant.getQuantityFormat().format(line.getQuantity())+" "+line.getArticle().getUom()+" x "+assistant.getMoneyFormat().format(line.getPrice());
				// The amount is padded so it ends at column 32. For example, info of 15 characters
				// and an amount of 6 get 11 spaces. When they exceed 32 together, pad adds nothing
				// and the row overflows.
				int space = 32 - info.length();
				String amount = assistant.getMoneyFormat().format(line.getGrossAmount());
			
				sb.append(info + pad(" ",space-amount.length()) + amount );
				sb.append("\n");
				
				// Line discount and tax are compared with zero exactly, unlike the totals, which
				// use a 0.0001 tolerance.
				if(line.getDiscount() != 0){
					sb.append(assistant.getResources().getString(R.string.text_receipt_discount)+" ("+assistant.getMoneyFormat().format(line.getDiscount())+")");
					sb.append("\n");
				}
				
				if(line.getTax() != 0){
					sb.append(assistant.getResources().getString(R.string.text_receipt_tax)+": "+assistant.getMoneyFormat().format(line.getTax()));
					sb.append("\n");
				}
				
				// For each non-null team member, the full name is used when it is not blank after
				// trimming, otherwise the email. The chosen value is filled into the team1 or
				// team2 format string.
				if(assistant.isPrintSalesTeam()){
					if(line.getTeam1()!=null )
				    {
				    	if(!line.getTeam1().getFullName().trim().isEmpty())
				    	{
				    		sb.append(assistant.getResources().getString(R.string.text_print_team1,line.getTeam1().getFullName()));
					    	sb.append("\n");
				    	}
				    	else{
				    		sb.append(assistant.getResources().getString(R.string.text_print_team1,line.getTeam1().getEmail()));
					    	sb.append("\n");
				    	}
				    		
				    }
					if(line.getTeam2()!=null )
				    {
				    	if(!line.getTeam2().getFullName().trim().isEmpty())
				    	{
				    		sb.append(assistant.getResources().getString(R.string.text_print_team2,line.getTeam2().getFullName()));
					    	sb.append("\n");
				    	}
				    	else{
				    		sb.append(assistant.getResources().getString(R.string.text_print_team2,line.getTeam2().getEmail()));
					    	sb.append("\n");
				    	}
				    }
				}
					
				// A note is shown with a "*) " prefix, only when notes are enabled and the note is
				// non-null and non-empty.
				if( assistant.isPrintNote() && line.getNote()!=null && !line.getNote().isEmpty()){
			    	sb.append("*) ");
			    	sb.append(line.getNote());
			    	sb.append("\n");
			    }
			}
			
			sb.append("===============================");
			sb.append("\n");
			
			// Each totals row is the label and ": ", then spaces so the value ends at column 32.
			// Most are skipped when their amount is within 0.0001 of zero.
			String gred = assistant.getResources().getString(R.string.text_receipt_grossamount)+": ";
			int space = 32 - gred.length();
			String val = assistant.getMoneyFormat().format(sales.getGrossAmount());
			String spaces = pad(" ",space - val.length());

			
			// The gross row is hidden only when gross equals net and tax is zero, both within
			// 0.0001.
			if((Math.abs(sales.getGrossAmount()-sales.getNetAmount())<0.0001 && Math.abs(sales.getTax())<0.0001)){
				//if no discount and no tax then don't show it.
			}else{
				sb.append(gred+spaces+val);
				sb.append("\n");		
			}

			gred = assistant.getResources().getString(R.string.text_receipt_discount)+": ";
			space = 32 - gred.length();
			// For gross 100, net 90 and discTotal 4, this row shows (6). The 4 appears on the
			// discount-total row that follows.
			val = "("+assistant.getMoneyFormat().format(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal())+")";
			spaces = pad(" ",space - val.length());
			
			if(Math.abs(sales.getGrossAmount()-sales.getNetAmount()-sales.getDiscTotal())<0.0001){
				//if no discount  then don't show it.
			}else{
				sb.append(gred+spaces+val);
				sb.append("\n");		
			}

			gred = assistant.getResources().getString(R.string.text_receipt_discount_total)+": ";
			space = 32 - gred.length();
			val = "("+assistant.getMoneyFormat().format(sales.getDiscTotal())+")";
			spaces = pad(" ",space - val.length());
			
			if(Math.abs(sales.getDiscTotal())<0.0001){
				//if no discount  then don't show it.
			}else{
				sb.append(gred+spaces+val);
				sb.append("\n");		
			}
			
			gred = assistant.getStore().getServiceChargeText()+": ";
			space = 32 - gred.length();
			val = assistant.getMoneyFormat().format(sales.getServiceCharge());
			spaces = pad(" ",space - val.length());
			 

			if(Math.abs(sales.getServiceCharge())<0.0001){
				//if no service charge then don't show it.
			}else{
				sb.append(gred+spaces+val);
				sb.append("\n");		
			}


			gred = assistant.getResources().getString(R.string.text_receipt_tax)+": ";
			space = 32 - gred.length();
			// The tax row combines the sales tax with the service-charge tax.
			val = assistant.getMoneyFormat().format(sales.getTax()+sales.getServiceChargeTax());
			spaces = pad(" ",space - val.length());
			
			if(Math.abs(sales.getTax()+sales.getServiceChargeTax())<0.0001){
				//if no tax then don't show it.
			}else{
				sb.append(gred+spaces+val);
				sb.append("\n");		
			}
			
			
			gred = assistant.getResources().getString(R.string.text_receipt_totalamount)+": ";
			space = 32 - gred.length();			
			// The total row is always written, with the currency before the amount.
			val = assistant.getCurrency()+" "+assistant.getMoneyFormat().format(sales.getTotalAmount());
			spaces = pad(" ",space - val.length());		
			sb.append(gred+spaces+val);
			sb.append("\n");

			
			gred = assistant.getResources().getString(R.string.text_receipt_totalquantity)+": ";
			space = 32 - gred.length();			
			val = assistant.getQuantityFormat().format(sales.getTotalQuantity());
			// Total quantity follows its label after one space, with no right-alignment.
			spaces = pad(" ",1);		
			sb.append(gred+spaces+val);
			sb.append("\n");
			
			// p supplies the paid amount, change, card details and due date for whichever branch
			// payMethod's type selects.
			Payment p = sales.getPayment();
			// The T branch always shows the paid amount under the cash label. Change appears only
			// when it is non-zero within 0.0001.
			if("T".equals(payMethod.getType())){
				gred = assistant.getResources().getString(R.string.text_receipt_cash)+": ";
				space = 32 - gred.length();			
				val = assistant.getCurrency()+" "+assistant.getMoneyFormat().format(p.getPaid());
				spaces = pad(" ",space - val.length());		
				sb.append(gred+spaces+val);
				sb.append("\n");
				
				gred = assistant.getResources().getString(R.string.text_receipt_change)+": ";
				space = 32 - gred.length();			
				val = assistant.getCurrency()+" "+assistant.getMoneyFormat().format(p.getChanges());
				spaces = pad(" ",space - val.length());
				
				if(Math.abs(p.getChanges())<0.0001){
					//if no change then don't show it.
				}else{
					sb.append(gred+spaces+val);
					sb.append("\n");			
				}
				
			}else if("C".equals(payMethod.getType())){
				// The C branch shows the paid amount, the cardholder name and a masked card
				// number.
				gred = assistant.getResources().getString(R.string.text_receipt_card)+": ";
				space = 32 - gred.length();			
				val = assistant.getCurrency()+" "+assistant.getMoneyFormat().format(p.getPaid());
				spaces = pad(" ",space - val.length());		
				sb.append(gred+spaces+val);
				sb.append("\n");
				
				gred = assistant.getResources().getString(R.string.text_receipt_cardholder)+": ";
				space = 32 - gred.length();			
				val = p.getCardname();
				spaces = pad(" ",space - val.length());
				sb.append(gred+spaces+val);
				sb.append("\n");
				
				gred = assistant.getResources().getString(R.string.text_receipt_cardno)+": ";
				space = 32 - gred.length();	
				// Up to the first four characters of the card number are kept. For example, "12"
				// becomes 12-xxxx-xxxx-xxxx and "4111222233334444" becomes 4111-xxxx-xxxx-xxxx.
				int digit=4;		
				if(p.getCardno().length()<digit){
					digit = p.getCardno().length();
				}
				val = p.getCardno().substring(0,digit)+"-xxxx-xxxx-xxxx";
				spaces = pad(" ",space - val.length());
				sb.append(gred+spaces+val);
				sb.append("\n");
			} else if("E".equals(payMethod.getType())){
				
				// The E branch shows the payment method's name, then the paid amount under the
				// e-money label.
				gred = assistant.getResources().getString(R.string.payinfo_text_paymethod)+": ";
				space = 32 - gred.length();	
				val = payMethod.getName();
				spaces = pad(" ",space - val.length());
				sb.append(gred+spaces+val);
				sb.append("\n");	
				
				gred = assistant.getResources().getString(R.string.text_receipt_emoney)+": ";
				space = 32 - gred.length();			
				val = assistant.getCurrency()+" "+assistant.getMoneyFormat().format(p.getPaid());
				spaces = pad(" ",space - val.length());		
				sb.append(gred+spaces+val);
				sb.append("\n");
			}else if("CR".equals(payMethod.getType())){
				// The CR branch shows the due date, the payment method's name, and the paid amount
				// under the credit-sales label.
				gred = assistant.getResources().getString(R.string.form_text_paycr_duedate)+": ";
				space = 32 - gred.length();	
				val = assistant.getDateFormat().format(p.getDueDate());
				spaces = pad(" ",space - val.length());
				sb.append(gred+spaces+val);
				sb.append("\n");	
				
				gred = assistant.getResources().getString(R.string.payinfo_text_paymethod)+": ";
				space = 32 - gred.length();	
				val = payMethod.getName();
				spaces = pad(" ",space - val.length());
				sb.append(gred+spaces+val);
				sb.append("\n");	
				
				gred = assistant.getResources().getString(R.string.text_receipt_credit_sales)+": ";
				space = 32 - gred.length();			
				val = assistant.getCurrency()+" "+assistant.getMoneyFormat().format(p.getPaid());
				spaces = pad(" ",space - val.length());		
				sb.append(gred+spaces+val);
				sb.append("\n");
			}
			
			
			// A blank row separates the payment rows from the footer. The footer is added only
			// when non-null and non-empty, and a final newline always follows.
			sb.append("\n");
			
			if(assistant.getReceiptFooter()!=null && !assistant.getReceiptFooter().isEmpty()){					
				sb.append(assistant.getReceiptFooter());			
			}
			
			sb.append("\n");
			
			
		} catch (EposException e) {
			// Only EposException is caught here. Any other exception reaches the caller, and no
			// text is returned.
			e.printStackTrace();
		}
		return sb.toString();
	}
		
	/**
	 * Repeats character space times. A zero or negative count gives an empty string, which is why
	 * oversized rows get no padding.
	 */
	public String pad(String character, int space){
		StringBuffer s = new StringBuffer();
		for(int i=1;i<=space;i++){
			s.append(character);
		}
		return s.toString();
	}
}
