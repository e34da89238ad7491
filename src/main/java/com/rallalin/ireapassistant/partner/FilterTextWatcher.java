package com.rallalin.ireapassistant.partner;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Debounces filter input: changes cancel the pending run and a new one is posted after
 * filterDelay.
 */
final class FilterTextWatcher implements TextWatcher {

	final CustomerActivity activity;

	FilterTextWatcher(CustomerActivity partnerActivity) {
		this.activity = partnerActivity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// remember when the filtering was requested
		activity.lastFilterTime = System.currentTimeMillis();
		// and schedule the filtering to take place after a short while
		activity.handler.postDelayed(activity.filterRunnable, activity.filterDelay);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// cancel the pending filtering while the text is still changing
		activity.handler.removeCallbacks(activity.filterRunnable);
	}
}
