/*
 * Parses the JSON object answer to findUser into a User with the app's Gson and passes it to
 * onUserFound. When parsing fails, or when onUserFound throws, the listener gets a code 1
 * ErrorInfo and a null user instead.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.User;

import org.json.JSONObject;

class UserSuccessListener implements Response.Listener<JSONObject> {

    final UserFragment outer;

    UserSuccessListener(UserFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(UserFragment.TAG, "response received from server");

        Log.d(UserFragment.TAG, response.toString());

        // setLoading(false) comes before parsing, so it runs on both outcomes.
        outer.setLoading(false);
        // This call sits outside the try, so a failure here is not converted into an ErrorInfo.
        com.google.gson.Gson gson = outer.getApp().getGson();
        try {

            User user = gson.fromJson(response.toString(), User.class);
            if (outer.listener!=null) {
                outer.listener.onUserFound(null, user);
            }

        }catch (Exception e) {
            Log.e(UserFragment.TAG, "error parsing json result: " + response.toString());
            ErrorInfo ex = new ErrorInfo();
            ex.setCode(1);
            ex.setExceptionMessage("Invalid response, error parsing result");
            ex.setInternalMessage("Invalid response, error parsing result");
            ex.setUrl("");
            if (outer.listener!=null) {
                outer.listener.onUserFound(ex, null);
            }
        }
    }
}
