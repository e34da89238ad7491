/*
 * Turns the JSON array from the all-users request into a List<User> with the app's Gson and hands
 * it to the fragment's listener through onUsersLoaded. setLoading(false) runs before parsing, so
 * it happens whether parsing succeeds or not.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.User;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class AllUsersSuccessListener implements Response.Listener<JSONArray> {

    final UserFragment outer;

    AllUsersSuccessListener(UserFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(JSONArray response) {
        Log.d(UserFragment.TAG, "response received all user from server");

        Log.d(UserFragment.TAG, response.toString());

        outer.setLoading(false);
        com.google.gson.Gson gson = outer.getApp().getGson();
        // UserListType keeps the List<User> generic type available at runtime, so Gson builds User
        // elements rather than untyped maps.
        Type listType = new UserListType(this).getType();
        try {
            // Any exception here, including one thrown by onUsersLoaded itself, moves to the
            // catch, which reports code 1 with a null list.
            List<User> users = gson.fromJson(response.toString(), listType);
            if (outer.listener!=null) {
                outer.listener.onUsersLoaded(null, users);
            }
        }catch (Exception e) {
            Log.e(UserFragment.TAG, "error parsing json result: " + response.toString());
            ErrorInfo ex = new ErrorInfo();
            ex.setCode(1);
            ex.setExceptionMessage("Invalid response, error parsing result");
            ex.setInternalMessage("Invalid response, error parsing result");
            ex.setUrl("");
            if (outer.listener!=null) {
                outer.listener.onUsersLoaded(ex, null);
            }
        }
    }
}
