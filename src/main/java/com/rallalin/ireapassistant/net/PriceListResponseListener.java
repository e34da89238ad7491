/*
 * Handles a successful price-list reply. It clears the fragment's loading flag, maps the JSON
 * array to a List<PriceList> with the app's Gson instance, and passes it to onPriceListResult with
 * a null error. A mapping exception becomes a code-1 ErrorInfo and a null list, delivered through
 * the same callback.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.PriceList;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class PriceListResponseListener implements Response.Listener<JSONArray> {

    final PriceListFragment fragment;

    PriceListResponseListener(PriceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONArray response) {
        Log.d(PriceListFragment.TAG, "response received from server");
        Log.d(PriceListFragment.TAG, response.toString());
        // The flag is cleared before parsing, so a failed mapping does not leave the fragment in
        // the loading state.
        fragment.setLoading(false);
        com.google.gson.Gson gson = fragment.getApp().getGson();

        try {
            // Gson needs the full generic type from the token: List.class alone loses the element
            // type to erasure, so the elements would not become PriceList objects.
            Type type = (new PriceListTypeToken(this)).getType();
            // An empty array yields an empty list, not null, so a receiver can tell "no prices"
            // from the null list sent on failure.
            List<PriceList> pList = gson.fromJson(response.toString(), type);
            if (fragment.callbacks != null) {
                fragment.callbacks.onPriceListResult(null, pList);
            } else {
                Log.e(PriceListFragment.TAG, "null callback var");
            }
        } catch (Exception e) {
            Log.e(PriceListFragment.TAG, "error parsing json result: " + response.toString());

            ErrorInfo info = new ErrorInfo();
            // Code 1 marks a readable network reply whose contents could not be mapped.
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");

            if (fragment.callbacks != null) {
                Log.d(PriceListFragment.TAG, "calling onPostGetExecute");
                fragment.callbacks.onPriceListResult(info, null);
            } else {
                Log.e(PriceListFragment.TAG, "null callback var");
            }
        }
    }
}
