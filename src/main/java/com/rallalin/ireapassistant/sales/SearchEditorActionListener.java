/*
 * Runs the panel's search-and-add when the keyboard's Done action fires. It always returns false,
 * so the editor still applies its own handling for the action.
 */
package com.rallalin.ireapassistant.sales;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final PartnerSalesPanel fragment;

	SearchEditorActionListener(PartnerSalesPanel fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			fragment.searchAndAddLine();
		}
		return false;
	}
}
