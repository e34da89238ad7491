/*
 * Handles a successful DELETE of an order: it logs the raw body, calls setLoading(false) and
 * reports success as onDeleteResult(null). The body itself is never read.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class DeleteSuccessListener implements Response.Listener<JSONObject> {

    final OrderFragment outer;

    DeleteSuccessListener(OrderFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(OrderFragment.TAG, "response received from server");

        Log.d(OrderFragment.TAG, response.toString());

        outer.setLoading(false);
        // Nothing inside the try parses the response, so the catch is reached only when
        // onDeleteResult throws; the listener is then called a second time, with a code 1
        // ErrorInfo.
        try {
            if (outer.listener!=null) {
                Log.d(OrderFragment.TAG, "calling onPostExecuteDelete");
                outer.listener.onDeleteResult(null);
            } else {
                // listener is null from onDetach until the next onAttach, so a response arriving
                // then is only logged.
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
                Log.d(OrderFragment.TAG, "calling onPostExecuteDelete");
                outer.listener.onDeleteResult(ex);
            } else {
                Log.e(OrderFragment.TAG, "null callback var");
            }
        }
    }
}
