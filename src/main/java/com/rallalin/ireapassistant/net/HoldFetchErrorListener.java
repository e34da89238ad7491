/*
 * Reports a failed single-order GET from fetchHold: after setLoading(false), the Volley error is
 * converted by toErrorInfo and passed to onHoldFetched with a null hold. When no listener is
 * attached, the result is only logged.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class HoldFetchErrorListener implements Response.ErrorListener {

    final OrderFragment outer;

    HoldFetchErrorListener(OrderFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        outer.setLoading(false);
        ErrorInfo ex = outer.toErrorInfo(error);
        if (outer.listener!=null) {
            Log.d(OrderFragment.TAG, "calling onPostGetExecuteByDateNo");
            outer.listener.onHoldFetched(ex, null);
        } else {
            Log.e(OrderFragment.TAG, "null callback var");
        }
    }
}
