/*
 * Handles a successful active-status reply for a DiscountFragment. It clears the loading flag,
 * reads the is_active field and passes it to the callback with a null error. Any exception while
 * reading becomes a code-1 ErrorInfo with the flag set to false.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class ActiveStatusResponseListener implements Response.Listener<JSONObject> {

    final DiscountFragment fragment;

    ActiveStatusResponseListener(DiscountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(DiscountFragment.TAG, "response received from server");
        Log.d(DiscountFragment.TAG, response.toString());
        fragment.setLoading(false);
        try {
            // getBoolean throws when is_active is missing, or holds something other than a boolean
            // or the text "true" or "false"; the catch block then handles it.
            boolean isActive = response.getBoolean("is_active");
            // If the callback is null on success, the result is dropped with no log line.
            if (fragment.callback != null) {
                fragment.callback.onLoadingChanged(null, isActive);
            }
        } catch (Exception e) {
            Log.e(DiscountFragment.TAG, "error parsing json result: " + response.toString());

            ErrorInfo info = new ErrorInfo();
            // Code 1 marks a reply that arrived but could not be read, unlike the codes
            // toErrorInfo produces on the error path.
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");

            if (fragment.callback != null) {
                Log.d(DiscountFragment.TAG, "calling onPostGetExecute");
                    fragment.callback.onLoadingChanged(info, false);
            } else {
                Log.e(DiscountFragment.TAG, "null callback var");
            }
        }
    }
}
