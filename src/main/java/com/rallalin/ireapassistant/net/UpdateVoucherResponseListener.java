/*
 * Volley success handler for the voucher PUT. It logs success under the service's tag and ignores
 * the response body, so the app learns nothing beyond the log.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class UpdateVoucherResponseListener implements Response.Listener<JSONObject> {

    final UpdateVoucherIntentService service;

    UpdateVoucherResponseListener(UpdateVoucherIntentService service) {
        this.service = service;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(UpdateVoucherIntentService.TAG, "update voucher result OK");
    }
}
