/*
 * Paging hook for the customer list that loads more partners with the current filter through
 * PartnerFragment.
 */
package com.rallalin.ireapassistant.partner;

import com.rallalin.ireapassistant.EndlessScrollListener;
import com.rallalin.ireapassistant.net.PartnerFragment;

class PartnerScrollListener extends EndlessScrollListener {

	final CustomerActivity activity;

	PartnerScrollListener(CustomerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLoadMore(int page, int totalItemsCount) {
		PartnerFragment frag = (PartnerFragment) activity.getSupportFragmentManager().findFragmentByTag("PartnerFragment");
		if (frag != null) {
			// Requests page minus one, so page 2 loads 1; the method returns true even when no
			// fragment exists.
			frag.loadPartners("CUSTOMER", page - 1, String.valueOf(activity.filterInput.getText()));
		}
		return true;
	}

}
