/*
 * Contract a host implements so panels can add sale lines by code with a partner, or by article
 * and date with a partner, quantity or amount. Hosts also use it to save a sale and to select a
 * hold by code.
 */
package com.rallalin.ireapassistant.sales;

import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.Sales;

import java.util.Date;

public interface LineAddCallback {
	public void addLineByCode(String code, Partner partner);
	
	public void addLineForPartner(Article article, Date date, Partner partner);
	
	public void addLineByQuantity(Article article, Date date, int quantity);
	
	public void addLineByAmount(Article article, Date date, double amount);
	
	public void saveSales(Sales sales);
	
	public void selectHold(String code);
}
