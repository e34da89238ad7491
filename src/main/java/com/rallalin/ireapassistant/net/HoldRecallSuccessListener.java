/*
 * Parses the JSON object returned by the recallHold POST into a Hold and passes it to
 * onHoldRecalled. When parsing fails, the listener instead gets a code 1 ErrorInfo and a null
 * hold.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Hold;

import org.json.JSONObject;

class HoldRecallSuccessListener implements Response.Listener<JSONObject> {

    final OrderFragment outer;

    HoldRecallSuccessListener(OrderFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(OrderFragment.TAG, "response received from server");

        Log.d(OrderFragment.TAG, response.toString());

        outer.setLoading(false);
        // This call is outside the try, so an exception from getApp() or getGson() is not turned
        // into an ErrorInfo and leaves onResponse.
        com.google.gson.Gson gson = outer.getApp().getGson();
        try {

            // The body is read as one object. An exception from Gson, or from onHoldRecalled
            // itself, jumps to the catch, which calls onHoldRecalled again with an error.
            Hold h = gson.fromJson(response.toString(), Hold.class);
            if (outer.listener!=null) {
                Log.d(OrderFragment.TAG, "calling onPostUpdateHoldAfterRecall");
                outer.listener.onHoldRecalled(null, h);
            } else {
                Log.e(OrderFragment.TAG, "null callback var");
            }
        }catch (Exception e) {
            Log.e(OrderFragment.TAG, "error parsing json result: " + response.toString());
            ErrorInfo ex = new ErrorInfo();
            ex.setCode(1);
            ex.setExceptionMessage("Invalid response, error parsing result");
            ex.setInternalMessage("Invalid response, error parsing result");
            ex.setUrl("");
            if (outer.listener!=null) {
                Log.d(OrderFragment.TAG, "calling onPostUpdateHoldAfterRecall");
                outer.listener.onHoldRecalled(ex, null);
            } else {
                Log.e(OrderFragment.TAG, "null callback var");
            }
        }
    }
}
