/*
 * Forwards a click on the pay button to the pay-cash fragment's confirmPayment, which does the
 * work.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

class PayCashButtonListener implements View.OnClickListener
{
	final PayCashActivity.PayCashFragment payCash;
	
	PayCashButtonListener(PayCashActivity.PayCashFragment payCash)
	{
		this.payCash = payCash;
	}
	
	@Override
	public void onClick(View v)
	{
		payCash.confirmPayment();
	}
}
