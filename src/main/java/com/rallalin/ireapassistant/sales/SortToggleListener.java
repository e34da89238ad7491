/*
 * Flips the sales list between ascending and descending order, updating the flag and sort icon. It
 * then reloads the sales for the activity's date in the new order, if the sales fragment is
 * present and not busy.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;
import android.widget.Toast;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.net.SalesFragment2;

class SortToggleListener implements View.OnClickListener {

	final SalesActivity activity;

	SortToggleListener(SalesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.ascending) {
			activity.ascending = false;
			activity.sortIcon.setImageResource(R.drawable.ic_sort_desc);
		} else {
			activity.ascending = true;
			activity.sortIcon.setImageResource(R.drawable.ic_sort_asc);
		}

		try {
			SalesFragment2 fragment = (SalesFragment2) activity.getSupportFragmentManager().findFragmentByTag(SalesActivity.salesFragmentTag);
			// A reload is skipped while one is in progress; the flag and icon have already
			// flipped.
			if (fragment != null && !fragment.isLoading()) {
				fragment.loadSalesByDate(activity.docDate, activity.ascending);
			}
		} catch (Exception e) {
			// The empty-string prefix turns a null message into text so the toast always shows.
			Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
