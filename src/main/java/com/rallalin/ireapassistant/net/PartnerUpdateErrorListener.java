package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

/**
 * Reports a failed partner update through onPartnerPosted with a null partner.
 */
class PartnerUpdateErrorListener implements Response.ErrorListener {
    final PartnerFragment owner;

    PartnerUpdateErrorListener(PartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        owner.setLoading(false);
        ErrorInfo errorInfo =owner.toErrorInfo(volleyError);
        if (owner.listener != null) {
            Log.d(PartnerFragment.TAG, "calling onPostUpdateExecute");
            // Uses onPartnerPosted, not onPartnerUpdated, so the host sees update failures as post
            // results.
            owner.listener.onPartnerPosted(errorInfo, null);
        } else {
            Log.e(PartnerFragment.TAG, "null callback var");
        }
    }
}
