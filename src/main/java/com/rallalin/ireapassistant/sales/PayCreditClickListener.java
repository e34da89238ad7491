/*
 * Click handler that passes every click to the credit-payment form fragment's submitPayment(),
 * whichever view was clicked.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

class PayCreditClickListener implements View.OnClickListener {
	final PayCreditSalesActivity.PayCreditFormFragment owner;

	PayCreditClickListener(PayCreditSalesActivity.PayCreditFormFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View arg0) {
		owner.submitPayment();
		
	}
	
}
