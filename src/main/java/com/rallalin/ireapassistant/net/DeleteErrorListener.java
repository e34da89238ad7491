/*
 * Receives failures of the order requests that pass OrderFragment's submitErrorListener
 * (submitHold, updateHold and deleteHold). It converts each failure with toErrorInfo and reports
 * it through onHoldResult with a null hold, or only logs it when no listener is attached.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class DeleteErrorListener implements Response.ErrorListener {

    final OrderFragment outer;

    DeleteErrorListener(OrderFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        outer.setLoading(false);
        ErrorInfo ex = outer.toErrorInfo(error);
        if (outer.listener!=null) {
            Log.d(OrderFragment.TAG, "calling onPostExecute");
            outer.listener.onHoldResult(ex, null);
        } else {
            Log.e(OrderFragment.TAG, "null callback var");
        }
    }
}
