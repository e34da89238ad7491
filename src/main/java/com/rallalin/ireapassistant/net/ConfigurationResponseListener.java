/*
 * Handles a successful configuration reply. It clears the fragment's loading flag, maps the JSON
 * to a Configuration with the app's shared Gson instance, and passes it to onConfigurationResult
 * with a null error. If mapping throws, it sends a code-1 ErrorInfo and a null configuration
 * instead, so the error listener and this class report through the same callback.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.Configuration;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class ConfigurationResponseListener implements Response.Listener<JSONObject> {

    final ConfigurationFragment fragment;

    ConfigurationResponseListener(ConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(ConfigurationFragment.TAG, "response received from server");
        Log.d(ConfigurationFragment.TAG, response.toString());
        // The flag is cleared before parsing, so it is reset even when the mapping below fails.
        fragment.setLoading(false);
        com.google.gson.Gson gson = fragment.getApp().getGson();
        try {
            // The JSONObject is turned back into text for Gson. Fields missing from the reply keep
            // their Java defaults, so a reply of {} still yields an object. A field of the wrong
            // JSON type throws and goes to the catch block.
            Configuration result = gson.fromJson(response.toString(), Configuration.class);
            if (fragment.callbacks != null) {
                Log.d(ConfigurationFragment.TAG, "calling onPostFindExecute");
                fragment.callbacks.onConfigurationResult(null, result);
            } else {
                Log.e(ConfigurationFragment.TAG, "null callback var");
            }
        } catch (Exception e) {
            Log.e(ConfigurationFragment.TAG, "error parsing json result: " + response.toString());

            ErrorInfo info = new ErrorInfo();
            // Code 1 marks a reply that arrived but could not be mapped; the error path uses codes
            // such as 404 instead.
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");

            if (fragment.callbacks != null) {
                Log.d(ConfigurationFragment.TAG, "calling onPostFindExecute");
                // Only the ErrorInfo tells a receiver which listener this came from, since the
                // configuration is null in both failure cases.
                fragment.callbacks.onConfigurationResult(info, null);
            } else {
                Log.e(ConfigurationFragment.TAG, "null callback var");
            }
        }
    }
}
