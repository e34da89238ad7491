/*
 * Callback interface through which a finished sales document is handed to an implementer.
 */
package com.rallalin.ireapassistant.sales;

import com.rallalin.ireapassistant.model.Sales;

public interface SalesCallback {

	public void onSales(Sales sales);

}
