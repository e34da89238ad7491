/*
 * Error listener for category refresh requests. A failed request is only written to the debug log,
 * so the spinner keeps whatever entries it already shows.
 */
package com.rallalin.ireapassistant;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RefreshErrorListener implements Response.ErrorListener {
    final ArticleLookupDialog.CategorySpinnerAdapter adapter;
    RefreshErrorListener(ArticleLookupDialog.CategorySpinnerAdapter adapt)
    {
        adapter = adapt;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        Log.d(RefreshErrorListener.class.getName(), "error response returned");
    }
}
