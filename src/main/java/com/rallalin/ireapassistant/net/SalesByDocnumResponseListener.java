/*
 * Success handler for a sales lookup by document number on SalesFragment2. The loading flag is
 * cleared before parsing. A parsed sale and a code-1 mapping failure both go to onSaleResult, and
 * the ErrorInfo argument tells them apart. The fragment's listener field is the same one the other
 * sales listeners report through.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Sales;

import org.json.JSONObject;

/**
 * Parses a single Sales looked up by document number and reports it through onSaleResult.
 */
class SalesByDocnumResponseListener implements Response.Listener<JSONObject> {
    final SalesFragment2 fragment;

    SalesByDocnumResponseListener(SalesFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(SalesFragment2.TAG, "response received from server");
        Log.d(SalesFragment2.TAG, response.toString());
        // Cleared before mapping so the flag is reset even when Gson throws below.
        fragment.setLoading(false);
        com.google.gson.Gson gson = fragment.getApp().getGson();
        try {
            // Fields absent from the reply stay at Gson's defaults; a field of the wrong JSON type
            // throws into the catch block.
            Sales result = gson.fromJson(response.toString(), Sales.class);

            if (fragment.listener != null) {
                // A null first argument marks success; on this path the sale comes from Gson.
                fragment.listener.onSaleResult(null, result);
            } else {
                Log.e(SalesFragment2.TAG, "null callback var");
            }
        } catch (Exception e) {
            Log.e(SalesFragment2.TAG, "error parsing json result: " + response.toString());

            ErrorInfo info = new ErrorInfo();
            // Code 1 marks a reply that was received but could not be mapped to a Sales.
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");

            if (fragment.listener != null) {
                Log.d(SalesFragment2.TAG, "calling onPostGetSalesByDocnum");
                fragment.listener.onSaleResult(info, (Sales) null);
            } else {
                Log.e(SalesFragment2.TAG, "null callback var");
            }
        }
    }
}
