/*
 * Parses the JSON object returned by fetchHold into a Hold with the app's Gson and passes it to
 * onHoldFetched. Any failure becomes a code 1 ErrorInfo, sent through the same callback with a
 * null hold.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Hold;

import org.json.JSONObject;

class HoldFetchSuccessListener implements Response.Listener<JSONObject> {

    final OrderFragment outer;

    HoldFetchSuccessListener(OrderFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(OrderFragment.TAG, "response received from server");

        Log.d(OrderFragment.TAG, response.toString());

        // setLoading(false) comes before parsing, so it runs on both outcomes.
        outer.setLoading(false);
        try {
            // Getting Gson sits inside the try here, so a failure in getApp() or getGson() is also
            // reported as a parse error.
            com.google.gson.Gson gson = outer.getApp().getGson();

            Hold h = gson.fromJson(response.toString(), Hold.class);
            if (outer.listener!=null) {
                Log.d(OrderFragment.TAG, "calling onPostGetExecuteByDateNo");
                Log.d(OrderFragment.TAG,"1");
                // An exception thrown by onHoldFetched is caught below as well, and the catch then
                // calls onHoldFetched again with an error after this first call.
                outer.listener.onHoldFetched(null, h);
                Log.d(OrderFragment.TAG, "2");
            } else {
                Log.e(OrderFragment.TAG, "null callback var");
            }
        }catch (Exception e) {
            Log.e(OrderFragment.TAG, "error parsing json result: yang ini?" + response.toString());
            ErrorInfo ex = new ErrorInfo();
            ex.setCode(1);
            ex.setExceptionMessage("Invalid response, error parsing result");
            ex.setInternalMessage("Invalid response, error parsing result");
            ex.setUrl("");
            if (outer.listener!=null) {
                Log.d(OrderFragment.TAG, "calling onPostGetExecuteByDateNo");
                outer.listener.onHoldFetched(ex, null);
            } else {
                Log.e(OrderFragment.TAG, "null callback var");
            }
        }
    }
}
