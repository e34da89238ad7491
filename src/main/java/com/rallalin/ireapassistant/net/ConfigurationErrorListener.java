/*
 * Handles a failed configuration request: it clears the fragment's loading flag and reports
 * onConfigurationResult(error, null). No status code gets special handling, so a 404 also arrives
 * as a failure.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.ErrorInfo;

class ConfigurationErrorListener implements Response.ErrorListener {

    final ConfigurationFragment fragment;
    ConfigurationErrorListener(ConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);

        ErrorInfo errorInfo = fragment.toErrorInfo(error);

        if (fragment.callbacks != null) {
            Log.d(ConfigurationFragment.TAG, "calling onPostFindExecute");
            // A null callbacks field means the fragment is detached; the error is then only logged
            // and no one is notified.
            fragment.callbacks.onConfigurationResult(errorInfo, null);
        } else {
            Log.e(ConfigurationFragment.TAG, "null callback var");
        }
    }
}
