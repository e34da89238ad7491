/*
 * Parses a JSON array response into a list of Hold objects and passes it to OrderFragment's
 * listener. The element type comes from HoldListToken, because a plain List class would leave Gson
 * without the Hold type. Loading is cleared before parsing, and any failure is turned into an
 * ErrorInfo with code 1.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Hold;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class HoldListListener implements Response.Listener<JSONArray> {

    final OrderFragment fragment;

    HoldListListener(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONArray response) {
        Log.d(OrderFragment.TAG, "response received from server");
        Log.d(OrderFragment.TAG, response.toString());

        fragment.setLoading(false);
        Gson gson = fragment.getApp().getGson();
        Type listType = new HoldListToken(this).getType();
        try {
            // Parsing and the listener call share one try block, so an exception thrown by the
            // listener is also reported back to it as a parse error.
            List<Hold> items = gson.fromJson(response.toString(), listType);
            if (fragment.listener != null) {
                fragment.listener.onOrdersLoaded(null, items);
            } else {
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
                Log.d(OrderFragment.TAG, "calling onPostGetExecute");
                // The cast picks the onOrdersLoaded overload that takes a List.
                fragment.listener.onOrdersLoaded(info, (List<Hold>) null);
            } else {
                Log.e(OrderFragment.TAG, "null callback var");
            }
        }
    }
}
