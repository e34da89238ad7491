/*
 * Handles a failed active-status request for a DiscountFragment. It clears the fragment's loading
 * flag, converts the Volley error with the fragment's toErrorInfo, and reports the error to the
 * callback with the active flag set to false.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class ActiveStatusErrorListener implements Response.ErrorListener {

    final DiscountFragment fragment;

    ActiveStatusErrorListener(DiscountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);

        ErrorInfo errorInfo = fragment.toErrorInfo(error);

        if (fragment.callback != null) {
            Log.d(DiscountFragment.TAG, "calling onPostGetExecute");
            // On this path the boolean is always false, so a receiver must check errorInfo before
            // trusting the flag.
            fragment.callback.onLoadingChanged(errorInfo, false);
        } else {
            Log.e(DiscountFragment.TAG, "null callback var");
        }
    }
}
