/*
 * Parses a JSON array reply into a List of PayMethod with the app's shared Gson and sends it to
 * onPayMethodsLoaded. A parse exception becomes a code 1 ErrorInfo sent with a null list. When no
 * host is attached, each path logs instead of calling back.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.PayMethod;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class PayMethodListResponseListener implements Response.Listener<JSONArray> {
    final PayMethodFragment owner;

    PayMethodListResponseListener(PayMethodFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONArray jsonArray) {
        Log.d(PayMethodFragment.TAG, "response received from server");
        Log.d(PayMethodFragment.TAG, jsonArray.toString());

        // Loading is cleared before parsing, so it ends on both the success and the failure path.
        owner.setLoading(false);

        Gson gson = owner.getApp().getGson();
        try {
            // The TypeToken subclass keeps the generic List of PayMethod type that Gson needs for
            // typed elements.
            Type listType = new PayMethodListTypeToken(this).getType();
            List<PayMethod> payMethods =
                    gson.fromJson(jsonArray.toString(), listType);
            if (owner.listener != null) {
                owner.listener.onPayMethodsLoaded(null, payMethods);
            } else {
                Log.e(PayMethodFragment.TAG, "null callback var");
            }
        } catch (Exception e) {
            Log.e(PayMethodFragment.TAG, "error parsing json result: " + jsonArray.toString());
            ErrorInfo errorInfo = new ErrorInfo();
            // Code 1 marks a reply that arrived but could not be parsed, and the URL is left
            // empty.
            errorInfo.setCode(1);
            errorInfo.setExceptionMessage("Invalid response, error parsing result");
            errorInfo.setInternalMessage("Invalid response, error parsing result");
            errorInfo.setUrl("");
            if (owner.listener != null) {
                Log.d(PayMethodFragment.TAG, "calling onPostGetExecute");
                owner.listener.onPayMethodsLoaded(errorInfo, null);
            } else {
                Log.e(PayMethodFragment.TAG, "null callback var");
            }
        }
    }
}
