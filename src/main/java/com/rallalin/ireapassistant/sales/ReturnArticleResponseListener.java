/*
 * Handles one customer-price reply in the return flow. The JSON object is parsed into an
 * ArticlePartner and appended to the fragment's list. The line index is then advanced and
 * applyCustomerPrices runs for the next line. A parse failure shows a generic error and hides
 * progress without advancing the index, which halts the pass.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class ReturnArticleResponseListener implements Response.Listener<JSONObject> {

	final ReturnAddFragment fragment;
	
	ReturnArticleResponseListener(ReturnAddFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		Log.d(ReturnAddFragment.TAG, "response received from server");
		Log.d(ReturnAddFragment.TAG, response.toString());
		try {
			ArticlePartner o = fragment.app.getGson().fromJson(response.toString(), ArticlePartner.class);
			// next index
			fragment.articlePartners.add(o);
			// Advancing before the call matters: applyCustomerPrices reads lineIndex to pick the
			// next line.
			fragment.lineIndex++;
			fragment.applyCustomerPrices();
		} catch (Exception e) {
			Log.e(ReturnAddFragment.TAG, "error parsing json result: " + response.toString());
			ErrorInfo error = new ErrorInfo();
			error.setCode(1);
			error.setExceptionMessage("Invalid response, error parsing result");
			error.setInternalMessage("Invalid response, error parsing result");
			error.setUrl("");
			// The error is tagged with this class's name so its origin shows in the fragment's
			// report.
			fragment.showError(ReturnArticleResponseListener.class.getName(), error);
			fragment.hideProgress();
		}
	}
}
