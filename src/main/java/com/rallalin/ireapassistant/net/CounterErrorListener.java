/*
 * Error side of CounterFragment.fetchCounter. It clears the loading flag, converts the Volley
 * error, and reports through onCounterResult. A 404 is passed on as (null, null), meaning no
 * counter exists for that partner and date. Every other error is passed with its ErrorInfo and a
 * null counter.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class CounterErrorListener implements Response.ErrorListener {

    final CounterFragment fragment;
    CounterErrorListener(CounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);

        ErrorInfo errorInfo = fragment.toErrorInfo(error);
        // Receivers must treat a null status with a null counter as "not found" and not assume a
        // non-null result.
        if (errorInfo.getCode() == 404) { // record not found
            if (fragment.callbacks != null) {
                Log.d(CounterFragment.TAG, "calling onPostFindExecute");
                fragment.callbacks.onCounterResult(null, null);
            } else {
                Log.e(CounterFragment.TAG, "null callback var");
            }
        } else {
            if (fragment.callbacks != null) {
                Log.d(CounterFragment.TAG, "calling onPostFindExecute");
                fragment.callbacks.onCounterResult(errorInfo, null);
            } else {
                Log.e(CounterFragment.TAG, "null callback var");
            }
        }
    }
}
