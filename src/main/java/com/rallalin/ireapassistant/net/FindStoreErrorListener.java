/*
 * Handles a failed store lookup for StoreFragment. Loading is cleared, the Volley error becomes an
 * ErrorInfo, and the result goes to the fragment's callback if one is attached.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class FindStoreErrorListener implements Response.ErrorListener {

    final StoreFragment fragment;

    FindStoreErrorListener(StoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);

        ErrorInfo err = fragment.toErrorInfo(error);
        // A 404 is passed on as no error and no store, so a missing local store reaches the
        // callback as an empty result; any other code passes the ErrorInfo on.
        if (err.getCode() == 404) {
            if (fragment.callback != null) {
                Log.d(StoreFragment.TAG, "calling onPostFindExecute");
                fragment.callback.onStoreLoaded(null, null);
            } else {
                Log.e(StoreFragment.TAG, "null callback var");
            }
        } else {
            if (fragment.callback != null) {
                Log.d(StoreFragment.TAG, "calling onPostFindExecute");
                fragment.callback.onStoreLoaded(err, null);
            } else {
                Log.e(StoreFragment.TAG, "null callback var");
            }
        }
    }
}
