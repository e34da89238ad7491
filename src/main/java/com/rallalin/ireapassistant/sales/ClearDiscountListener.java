/*
 * When clicked, sets the sale's discount total to zero, shows zero in money format and has the
 * panel recompute its totals.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

class ClearDiscountListener implements View.OnClickListener {

	final PartnerSalesPanel fragment;
	
	ClearDiscountListener(PartnerSalesPanel fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.sales.setDiscTotal(0);
		fragment.discountTotalText.setText(fragment.app.getMoneyFormat().format(0));
		fragment.refreshTotals();
	}
	
}
