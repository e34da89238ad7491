/*
 * Handles a failed request in the return flow. The fragment turns the error into an ErrorInfo,
 * which is shown tagged with this class's name, and then progress is hidden.
 */
package com.rallalin.ireapassistant.sales;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class ReturnErrorListener implements Response.ErrorListener {

	final ReturnAddFragment fragment;
	
	ReturnErrorListener(ReturnAddFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		ErrorInfo e = fragment.parseError(error);
		fragment.showError(ReturnErrorListener.class.getName(), e);
		fragment.hideProgress();
	}
}
