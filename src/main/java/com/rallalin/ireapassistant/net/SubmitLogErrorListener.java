/*
 * Volley error handler for the log POST from SubmitLogIntentService. It keeps the service
 * reference and does nothing with the error, so failures are not reported.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SubmitLogErrorListener implements Response.ErrorListener {

    final SubmitLogIntentService service;

    SubmitLogErrorListener(SubmitLogIntentService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
