/*
 * A view click listener tied to a PartnerSalesPanel whose onClick ignores every click.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

class NoOpViewClickListener implements View.OnClickListener {

	final PartnerSalesPanel host;

	NoOpViewClickListener(PartnerSalesPanel host) {
		super();
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		// do nothing
	}

}
