/*
 * Handles a failed price-list request: it clears the fragment's loading flag and reports
 * onPriceListResult(error, null). No code gets special handling.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class PriceListErrorListener implements Response.ErrorListener {

    final PriceListFragment fragment;
    PriceListErrorListener(PriceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);

        ErrorInfo errorInfo = fragment.toErrorInfo(error);

        if (fragment.callbacks != null) {
            Log.d(PriceListFragment.TAG, "calling onPostGetExecute");
            // Any failure, including a 404, reaches the callback as an error with a null list.
            fragment.callbacks.onPriceListResult(errorInfo, null);
        } else {
            Log.e(PriceListFragment.TAG, "null callback var");
        }
    }
}
