/*
 * Volley error handler for the voucher PUT. It only logs the failure under the service's tag, so
 * the caller gets no result and nothing is retried.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class UpdateVoucherErrorListener implements Response.ErrorListener {

    final UpdateVoucherIntentService service;

    UpdateVoucherErrorListener(UpdateVoucherIntentService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(UpdateVoucherIntentService.TAG, "update voucher result ERR");
    }
}
