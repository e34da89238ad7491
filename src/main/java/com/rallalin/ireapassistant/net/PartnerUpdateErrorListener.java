/*
 * Clears loading and converts the Volley error for PartnerFragment. When no callback is attached,
 * it logs and drops the error.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

/**
 * Reports a failed partner update through onPartnerUpdated with a null partner.
 */
class PartnerUpdateErrorListener implements Response.ErrorListener {
    final PartnerFragment owner;

    PartnerUpdateErrorListener(PartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Loading is reset before the null check, so it clears even when no host is attached.
        owner.setLoading(false);
        ErrorInfo errorInfo =owner.toErrorInfo(volleyError);
        if (owner.listener != null) {
            Log.d(PartnerFragment.TAG, "calling onPostUpdateExecute");
            owner.listener.onPartnerUpdated(errorInfo, null);
        } else {
            // No host is attached here, so the error is only logged and the caller never hears of
            // it.
            Log.e(PartnerFragment.TAG, "null callback var");
        }
    }
}
