/*
 * Runs the panel's search-and-add for the current barcode field when the search button is clicked.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

	final PartnerSalesPanel fragment;

	SearchClickListener(PartnerSalesPanel fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.searchAndAddLine();
	}
}
