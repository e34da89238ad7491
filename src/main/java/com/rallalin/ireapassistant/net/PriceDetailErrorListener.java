/*
 * Handles a failed price-detail request for TabletDiscountFragment. Loading is cleared, the Volley
 * error becomes an ErrorInfo, and the listener receives it with the price-list detail, discount
 * header and lines all null.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class PriceDetailErrorListener implements Response.ErrorListener {

    final TabletDiscountFragment fragment;

    PriceDetailErrorListener(TabletDiscountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);

        ErrorInfo err = fragment.toErrorInfo(error);
        if (fragment.listener != null) {
            Log.d(TabletDiscountFragment.TAG, "calling onPostGetExecute");
            fragment.listener.onDiscountLoaded(err, null, null, null);
        } else {
            Log.e(TabletDiscountFragment.TAG, "null callback var");
        }
    }
}
