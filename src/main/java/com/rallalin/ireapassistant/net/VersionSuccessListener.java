/*
 * Parses the server's JSON object into a Vers and passes it to the fragment's callback through
 * onVersionResult with a null error. A parsing failure sends a code 1 ErrorInfo and a null Vers
 * instead.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Vers;

import org.json.JSONObject;

class VersionSuccessListener implements Response.Listener<JSONObject> {

    final VersionFragment outer;

    VersionSuccessListener(VersionFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(VersionFragment.TAG, "response received from server");

        Log.d(VersionFragment.TAG, response.toString());

        outer.setLoading(false);
        // Gson is fetched before the try, so an exception from getApp() or getGson() leaves
        // onResponse rather than reaching the catch.
        com.google.gson.Gson gson = outer.getApp().getGson();
        try {

            Vers v = gson.fromJson(response.toString(), Vers.class);
            // callback is a field of VersionFragment; when it is null the result is only logged
            // and not delivered.
            if (outer.callback!=null) {
                outer.callback.onVersionResult(null, v);
            } else {
                Log.e(VersionFragment.TAG, "null callback var");
            }
        }catch (Exception e) {
            Log.e(VersionFragment.TAG, "error parsing json result: " + response.toString());
            ErrorInfo ex = new ErrorInfo();
            ex.setCode(1);
            ex.setExceptionMessage("Invalid response, error parsing result");
            ex.setInternalMessage("Invalid response, error parsing result");
            ex.setUrl("");
            if (outer.callback!=null) {
                Log.d(VersionFragment.TAG, "calling onPostGetExecute");
                outer.callback.onVersionResult(ex, null);
            } else {
                Log.e(VersionFragment.TAG, "null callback var");
            }
        }
    }
}
