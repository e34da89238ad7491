/*
 * Handles a failed hold-list request for OrderFragment by clearing loading, converting the Volley
 * error to an ErrorInfo, and passing it to the fragment's listener with no list.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Hold;

import java.util.List;

class HoldListErrorListener implements Response.ErrorListener {

    final OrderFragment fragment;

    HoldListErrorListener(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);

        ErrorInfo err = fragment.toErrorInfo(error);
        if (fragment.listener != null) {
            Log.d(OrderFragment.TAG, "calling onPostGetExecute");
            // Casting the null fixes which onOrdersLoaded overload is called.
            fragment.listener.onOrdersLoaded(err, (List<Hold>) null);
        } else {
            Log.e(OrderFragment.TAG, "null callback var");
        }
    }
}
