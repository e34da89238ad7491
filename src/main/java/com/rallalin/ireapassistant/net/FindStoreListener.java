/*
 * Parses a successful store lookup response into a Store with the app's Gson and hands it to
 * StoreFragment's callback. Loading is cleared first, so it resets on both the parsed and the
 * failed path.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Store;

import org.json.JSONObject;

class FindStoreListener implements Response.Listener<JSONObject> {

    final StoreFragment fragment;

    FindStoreListener(StoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(StoreFragment.TAG, "response received from server");
        Log.d(StoreFragment.TAG, response.toString());

        fragment.setLoading(false);

        // parse json
        Gson gson = fragment.getApp().getGson();
        // A parse failure, or an exception thrown by the callback itself, is reported as error
        // code 1 with a null store and an empty url, and the raw response is logged.
        try {
            Store store = gson.fromJson(response.toString(), Store.class);
            if (fragment.callback != null) {
                Log.d(StoreFragment.TAG, "calling onPostFindExecute");
                fragment.callback.onStoreLoaded(null, store);
            } else {
                Log.e(StoreFragment.TAG, "null callback var");
            }
        } catch (Exception ex) {

            Log.e(StoreFragment.TAG, "error parsing json result: " + response.toString());

            ErrorInfo info = new ErrorInfo();
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");

            if (fragment.callback != null) {
                Log.d(StoreFragment.TAG, "calling onPostFindExecute");
                fragment.callback.onStoreLoaded(info, null);
            } else {
                Log.e(StoreFragment.TAG, "null callback var");
            }

        }
    }
}
