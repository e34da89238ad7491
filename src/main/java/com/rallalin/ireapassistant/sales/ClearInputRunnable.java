/*
 * Empties the sales panel's barcode field and gives it keyboard focus again, ready for the next
 * entry.
 */
package com.rallalin.ireapassistant.sales;

class ClearInputRunnable implements Runnable
{
	final SalesPanel salesPanel;
	
	ClearInputRunnable(SalesPanel salesPanel)
	{
		this.salesPanel = salesPanel;
	}
	
	@Override
	public void run()
	{
		salesPanel.barcodeField.setText("");
		salesPanel.barcodeField.requestFocus();
	}
}
