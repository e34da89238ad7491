/*
 * Volley error handler for SalesFragment.processSales. It clears loading, converts the error
 * through the fragment, and passes it with a null list and the stored reference to onSalesResult.
 * When no callback is attached it only logs.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class SalesErrorListener implements Response.ErrorListener {

    final SalesFragment fragment;


    SalesErrorListener(SalesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);
        ErrorInfo info = fragment.toErrorInfo(error);
        if (fragment.callback != null) {
            Log.d(SalesFragment.TAG, "calling onPostFindExecute");
            fragment.callback.onSalesResult(info, null, fragment.reference);
        } else {
            Log.e(SalesFragment.TAG, "null callback var");
        }
    }
}
