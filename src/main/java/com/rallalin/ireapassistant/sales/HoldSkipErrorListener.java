/*
 * When a request for one hold line fails, skips that line by advancing the activity's line index
 * and calling recallHold again, continuing the bill-of-materials loop.
 */
package com.rallalin.ireapassistant.sales;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.Hold;

class HoldSkipErrorListener implements Response.ErrorListener {

	final SalesAddActivity activity;
	final Hold hold;
	
	HoldSkipErrorListener(SalesAddActivity activity, Hold hold) {
		this.activity = activity;
		this.hold = hold;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		activity.lineIndex++;
		activity.recallHold(hold);
	}

}
