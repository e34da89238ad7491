/*
 * Volley success handler for processSales. It clears loading, then parses the JSON array into a
 * List<LineAdapter> using SalesListType and the app's Gson. The list goes with the stored
 * reference to onSalesResult. A parse failure is reported instead as an ErrorInfo with code 1, and
 * in either case a detached fragment only logs.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.LineAdapter;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class SalesResponseListener implements Response.Listener<JSONArray> {

    final SalesFragment fragment;

    SalesResponseListener(SalesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONArray response) {
        Log.d(SalesFragment.TAG, "response received from server");
        Log.d(SalesFragment.TAG, response.toString());
        // Cleared before parsing, so a failure below cannot leave loading switched on.
        fragment.setLoading(false);
        Gson gson = fragment.getApp().getGson();
        // A TypeToken is needed because generic element types are erased at runtime; parsing
        // against a plain List would give untyped maps instead of LineAdapter objects.
        Type itemListType = new SalesListType(this).getType();
        try {
            List<LineAdapter> items = gson.fromJson(response.toString(), itemListType);
            if (fragment.callback != null) {
                Log.d(SalesFragment.TAG, "calling onPostExecute");
                // The reference is whatever processSales stored most recently.
                fragment.callback.onSalesResult(null, items, fragment.reference);
            } else {
                Log.e(SalesFragment.TAG, "null callback var");
            }
        } catch (Exception parseException) {
            // update UI, inform about the parsing problem and abort
            Log.e(SalesFragment.TAG, "error parsing json result: " + response.toString());
            ErrorInfo info = new ErrorInfo();
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");
            if (fragment.callback != null) {
                Log.d(SalesFragment.TAG, "calling onPostFindExecute");
                fragment.callback.onSalesResult(info, null, fragment.reference);
            } else {
                Log.e(SalesFragment.TAG, "null callback var");
            }
        }
    }
}
