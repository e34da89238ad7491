/*
 * Volley error handler for the trial request. It logs the failure and stops
 * TrialPurchaseAssistantService, so nothing is saved or broadcast when the request fails.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TrialErrorListener implements Response.ErrorListener {

    final TrialPurchaseAssistantService service;

    TrialErrorListener(TrialPurchaseAssistantService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("TrialIntentService", "task finished with error");
        service.stopSelf();
    }
}
