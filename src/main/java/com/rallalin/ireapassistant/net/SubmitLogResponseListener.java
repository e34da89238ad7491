/*
 * Volley success handler for the log POST. It holds the sending service and discards the response.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.Response;

import org.json.JSONObject;

class SubmitLogResponseListener implements Response.Listener<JSONObject> {

    final SubmitLogIntentService service;

    SubmitLogResponseListener(SubmitLogIntentService service) {
        this.service = service;
    }

    @Override
    public void onResponse(JSONObject response) {
    }
}
