package com.rallalin.ireapassistant.sales;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final PartnerSalesPanel host;

	FinishClickListener(PartnerSalesPanel host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		// only act when the sale has lines or a partner
		if ((host.sales.getLines() != null && ! host.sales.getLines().isEmpty() ) 
				|| host.sales.getPartner() != null) {
			host.confirmVoid();
		}
	}

}
