/*
 * Runs the debounced customer reload: it clears the list and the paging state, then asks
 * PartnerFragment for page zero with the current filter text.
 */
package com.rallalin.ireapassistant.partner;

import android.util.Log;

import com.rallalin.ireapassistant.net.PartnerFragment;

final class FilterRunnable implements Runnable {

	final CustomerActivity activity;

	FilterRunnable(CustomerActivity activity2) {
		this.activity = activity2;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		// compare against the time of the last text change
		if (now > (activity.lastFilterTime + activity.filterDelay - 500)) {
			Log.d(FilterRunnable.class.getSimpleName(), "filtering: " + activity.filterInput.getText().toString());
			PartnerFragment frag = (PartnerFragment) activity.getSupportFragmentManager().findFragmentByTag("PartnerFragment");
			if (frag != null) {
				activity.adapter.clear();
				activity.scrollListener.resetState();
				frag.loadPartners("CUSTOMER", 0, String.valueOf(activity.filterInput.getText()));
			}
		}
	}

}
