/*
 * Volley error listener for the article lookup dialog. It hides the loading indicator, turns the
 * error into an ErrorInfo with the dialog's parseError, and logs its code and message; nothing is
 * shown to the user.
 */
package com.rallalin.ireapassistant;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class FetchErrorListener implements Response.ErrorListener {
	
	final ArticleLookupDialog owner;

	FetchErrorListener(ArticleLookupDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		owner.hideLoading();
		ErrorInfo e = owner.parseError(error);
		Log.d(FetchErrorListener.class.getName(), "code: " + e.getCode());
		Log.d(FetchErrorListener.class.getName(), "message: " + e.getExceptionMessage());
	}
	
}
