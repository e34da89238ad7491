/*
 * When a request for one hold line fails, advances the activity's line index past that line and
 * calls displayHold with the hold, so the remaining work goes on.
 */
package com.rallalin.ireapassistant.sales;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.Hold;

class HoldRetryErrorListener implements Response.ErrorListener {

	final SalesAddActivity activity;
	final Hold hold;
	
	HoldRetryErrorListener(SalesAddActivity activity, Hold hold) {
		this.activity = activity;
		this.hold = hold;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		activity.lineIndex++;
		activity.displayHold(hold);
	}

}
