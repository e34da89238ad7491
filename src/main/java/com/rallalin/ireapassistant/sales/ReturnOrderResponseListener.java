/*
 * Handles one reply while a return order walks its lines looking for a price list. Each reply
 * becomes an ArticlePartner. If a price list is found, the walk ends by moving the line index to
 * the end and enabling price-list checks; otherwise the index moves to the next line.
 * applyCustomer then continues. A parse failure shows a generic error and hides progress.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class ReturnOrderResponseListener implements Response.Listener<JSONObject> {

	final ReturnAddFragment fragment;

	ReturnOrderResponseListener(ReturnAddFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.d(ReturnAddFragment.TAG, "response received from server");
		Log.d(ReturnAddFragment.TAG, response.toString());
		try {
			// The test that follows reads as (p != null && detail != null) || current line has a
			// price list, since && binds tighter; the line at lineIndex is read only when the
			// first part fails.
			ArticlePartner p = fragment.app.getGson().fromJson(response.toString(), ArticlePartner.class);
			// stop at the first line that has a price list
			if (p != null && p.getPriceListDetail() != null
					|| fragment.sales.getLines().get(fragment.lineIndex).getPriceList() != null) {
				// Setting the index to the line count ends the walk, because no line is left to
				// visit.
				fragment.lineIndex = fragment.sales.getLines().size();
				fragment.priceListCheckEnabled = true;
			} else {
				// next index
				fragment.lineIndex++;
			}
			fragment.applyCustomer();
		} catch (Exception e) {
			Log.e(ReturnAddFragment.TAG, "error parsing json result: " + response.toString());
			ErrorInfo error = new ErrorInfo();
			error.setCode(1);
			error.setExceptionMessage("Invalid response, error parsing result");
			error.setInternalMessage("Invalid response, error parsing result");
			error.setUrl("");
			fragment.showError(ReturnOrderResponseListener.class.getName(), error);
			fragment.hideProgress();
		}
	}
}
