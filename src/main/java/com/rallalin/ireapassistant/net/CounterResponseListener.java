/*
 * Handles a successful counter reply for CounterFragment. It clears the loading flag, maps the
 * JSON object to a Counter with the app's Gson instance, and passes it to onCounterResult with a
 * null error. A mapping exception becomes a code-1 ErrorInfo with a null counter. A null callbacks
 * field sends either outcome to the log only.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.Counter;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class CounterResponseListener implements Response.Listener<JSONObject> {

    final CounterFragment fragment;
    CounterResponseListener(CounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(CounterFragment.TAG, "response received from server");
        Log.d(CounterFragment.TAG, response.toString());
        // Cleared ahead of parsing so the flag is reset on both the success and the failure branch
        // below.
        fragment.setLoading(false);
        com.google.gson.Gson gson = fragment.getApp().getGson();
        try {
            // Gson fills only the fields present in the reply and leaves the others at their
            // defaults. A type mismatch throws and reaches the catch block.
            Counter result = gson.fromJson(response.toString(), Counter.class);
            if (fragment.callbacks != null) {
                Log.d(CounterFragment.TAG, "calling onPostFindExecute");
                fragment.callbacks.onCounterResult(null, result);
            } else {
                Log.e(CounterFragment.TAG, "null callback var");
            }
        } catch (Exception e) {
            Log.e(CounterFragment.TAG, "error parsing json result: " + response.toString());

            ErrorInfo info = new ErrorInfo();
            // Code 1 separates "reply could not be read" from the HTTP codes seen on the error
            // path, such as 404, which CounterErrorListener reports as not found.
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");

            if (fragment.callbacks != null) {
                Log.d(CounterFragment.TAG, "calling onPostFindExecute");
                // The counter is null here as on the 404 path, but the non-null info tells the two
                // apart.
                fragment.callbacks.onCounterResult(info, null);
            } else {
                Log.e(CounterFragment.TAG, "null callback var");
            }
        }
    }
}
