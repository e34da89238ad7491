/*
 * Restarts the article lookup when a spinner item is chosen. It clears the filter text, empties
 * the adapter in use, resets the endless-scroll state and loads page 0.
 */
package com.rallalin.ireapassistant;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final ArticleLookupDialog owner;

	SpinnerItemSelectedListener(ArticleLookupDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		owner.filterEditText.setText("");
		Log.d(SpinnerItemSelectedListener.class.getName(), "position: " + position);
		Log.d(SpinnerItemSelectedListener.class.getName(), "reset");
		// A partner with a price list uses the partner adapter; otherwise the plain article
		// adapter is cleared.
		if (owner.partner != null && owner.partner.getPriceList() != null)
			owner.partnerArticleAdapter.clearPartners();
		else
			owner.articleAdapter.clearArticles();
		// Reset before loading, so that the scroll listener counts pages from the start again and
		// matches the freshly emptied list.
		owner.scrollListener.resetState();
		owner.loadPage(0);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

};
