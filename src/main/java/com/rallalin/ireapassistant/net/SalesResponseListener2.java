/*
 * Handles a successful reply to the request that SalesErrorListener2 covers on failure. It clears
 * the SalesFragment2 loading flag, maps the JSON object to a Sales with the app's Gson instance,
 * and reports through onSaleProcessed with a null error. A mapping exception becomes a code-1
 * ErrorInfo with a null sale.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Sales;

import org.json.JSONObject;

class SalesResponseListener2 implements Response.Listener<JSONObject> {
    final SalesFragment2 fragment;

    SalesResponseListener2(SalesFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(SalesFragment2.TAG, "response received from server");
        Log.d(SalesFragment2.TAG, response.toString());
        // Cleared before mapping so the flag is reset even if Gson throws.
        fragment.setLoading(false);
        com.google.gson.Gson gson = fragment.getApp().getGson();
        try {
            // Missing fields keep their Java defaults; a field of the wrong JSON type throws into
            // the catch block.
            Sales result = gson.fromJson(response.toString(), Sales.class);

            if (fragment.listener != null) {
                Log.d(SalesFragment2.TAG, "calling onPostExecute");
                // onSaleProcessed is shared with SalesErrorListener2, so a null ErrorInfo is what
                // marks success.
                fragment.listener.onSaleProcessed(null, result);
            } else {
                Log.e(SalesFragment2.TAG, "null callback var");
            }
        } catch (Exception e) {
            Log.e(SalesFragment2.TAG, "error parsing json result: " + response.toString());

            ErrorInfo info = new ErrorInfo();
            // Code 1 marks a reply that arrived but could not be mapped, unlike the codes
            // toErrorInfo gives network errors.
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");

            if (fragment.listener != null) {
                Log.d(SalesFragment2.TAG, "calling onPostFindExecute");
                fragment.listener.onSaleProcessed(info, null);
            } else {
                Log.e(SalesFragment2.TAG, "null callback var");
            }
        }
    }
}
