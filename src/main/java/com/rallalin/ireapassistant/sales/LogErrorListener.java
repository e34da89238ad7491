/*
 * Error listener for panel requests that only writes a debug log entry; it neither shows the error
 * nor hides loading.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LogErrorListener implements Response.ErrorListener {

	LogErrorListener(final PartnerSalesPanel panel) {
		this.panel = panel;
	}

	final PartnerSalesPanel panel;

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d(LogErrorListener.class.getName(), "error response returned");
		
	}

}
