/*
 * Handles a successful sales-list reply. It clears the SalesFragment2 loading flag, builds a
 * List<Sales> type from SalesListTypeToken, maps the JSON array with the app's Gson instance, and
 * sends the list to onSalesResult with a null error. A mapping exception becomes a code-1
 * ErrorInfo and a null list, sent through the same method.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Sales;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class SalesListResponseListener implements Response.Listener<JSONArray> {
    final SalesFragment2 fragment;
    SalesListResponseListener(SalesFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONArray response) {
        Log.d(SalesFragment2.TAG, "response received from server");
        Log.d(SalesFragment2.TAG, response.toString());
        // The flag is reset before mapping, so it is cleared whichever branch runs.
        fragment.setLoading(false);
        com.google.gson.Gson gson = fragment.getApp().getGson();

        // The token is built outside the try block, so only errors from the Gson mapping reach the
        // catch.
        Type type = (new SalesListTypeToken(this)).getType();

        try {
            // An empty array maps to an empty list, which differs from the null list sent on
            // failure.
            List<Sales> dzlist = gson.fromJson(response.toString(), type);
            if (fragment.listener != null) {
                fragment.listener.onSalesResult(null, dzlist);
            } else {
                Log.e(SalesFragment2.TAG, "null callback var");
            }
        } catch (Exception e) {
            Log.e(SalesFragment2.TAG, "error parsing json result: " + response.toString());

            ErrorInfo info = new ErrorInfo();
            // Code 1 marks a list reply that arrived but could not be mapped to Sales objects.
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");

            if (fragment.listener != null) {
                Log.d(SalesFragment2.TAG, "calling onPostFindExecute");
                fragment.listener.onSalesResult(info, (List<Sales>) null);
            } else {
                Log.e(SalesFragment2.TAG, "null callback var");
            }
        }
    }
}
