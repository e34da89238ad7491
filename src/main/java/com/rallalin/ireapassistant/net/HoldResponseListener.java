/*
 * Parses a single-hold JSON object response into a Hold with the app's Gson and passes it to
 * OrderFragment's listener through onHoldResult. Loading is cleared before parsing, so it resets
 * whether or not the parse succeeds.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Hold;

import org.json.JSONObject;

class HoldResponseListener implements Response.Listener<JSONObject> {

    final OrderFragment fragment;

    HoldResponseListener(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(OrderFragment.TAG, "response received from server");
        Log.d(OrderFragment.TAG, response.toString());

        fragment.setLoading(false);

        // parse json
        Gson gson = fragment.getApp().getGson();
        // Both a parse failure and an exception thrown inside onHoldResult land in the catch,
        // which logs the raw response and reports error code 1 with a null hold and an empty url.
        try {
            Hold hold = gson.fromJson(response.toString(), Hold.class);
            if (fragment.listener != null) {
                Log.d(OrderFragment.TAG, "calling onPostExecute");
                fragment.listener.onHoldResult(null, hold);
            } else {
                // Without a listener, the parsed hold is discarded and only an error is logged.
                Log.e(OrderFragment.TAG, "null callback var");
            }
        } catch (Exception ex) {

            Log.e(OrderFragment.TAG, "error parsing json result: " + response.toString());

            ErrorInfo info = new ErrorInfo();
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");

            if (fragment.listener != null) {
                Log.d(OrderFragment.TAG, "calling onPostExecute");
                // The cast picks the onHoldResult overload that takes a single Hold.
                fragment.listener.onHoldResult(info, (Hold) null);
            } else {
                Log.e(OrderFragment.TAG, "null callback var");
            }
        }
    }
}
