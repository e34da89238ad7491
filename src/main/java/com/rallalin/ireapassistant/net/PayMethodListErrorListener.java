/*
 * Clears loading and reports a failed payment-method request through onPayMethodsLoaded with the
 * converted error and a null list. When no host is attached, it only logs.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class PayMethodListErrorListener implements Response.ErrorListener {
    final PayMethodFragment owner;

    PayMethodListErrorListener(PayMethodFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Loading is reset before the null check, so it clears even when the error cannot be
        // delivered.
        owner.setLoading(false);
        ErrorInfo errorInfo =owner.toErrorInfo(volleyError);
        if (owner.listener != null) {
            Log.d(PayMethodFragment.TAG, "calling onPostGetExecute");
            owner.listener.onPayMethodsLoaded(errorInfo, null);
        } else {
            // Without a host the error is only logged, so the screen never learns the request
            // failed.
            Log.e(PayMethodFragment.TAG, "null callback var");
        }
    }
}
