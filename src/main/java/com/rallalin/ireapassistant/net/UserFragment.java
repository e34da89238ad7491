/*
 * Looks up users on the v1/user endpoint and hands the results to the host context through
 * UserListener. findUser sends a GET with the user name as the email query parameter and reuses
 * one shared pair of listeners. loadAllUsers GETs v1/user/allUser as a JSON array with fresh
 * listeners on each call. Both queue through VolleyManager, call setLoading(true) and send
 * getTag() to onStatus.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.User;

import java.util.List;

import org.json.JSONObject;

public class UserFragment extends BaseFragment {
    final static String TAG = "com.rallalin.ireapassistant.net.UserFragment";

    private String requestTag;

    /**
     * Set by onAttach and nulled by onDetach; the request methods and the user response listeners
     * check it before each call.
     */
    UserListener listener;

    Response.Listener<JSONObject> userSuccessListener = new UserSuccessListener(this);

    Response.ErrorListener userErrorListener = new UserErrorListener(this);

    public static UserFragment newInstance(String tag) {
        UserFragment f = new UserFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        f.setArguments(args);
        return f;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        Log.d(TAG, "on detach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires creation through newInstance, since getArguments() is otherwise null and this
        // line throws.
        requestTag = args.getString("requestTag", "");
        Log.d(TAG, "tag=" + requestTag);


    }

    public void findUser(String username) {
        String url = null;
        Uri.Builder builder = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(),"v1/user")).buildUpon();
        // appendQueryParameter percent-encodes the value, so characters such as & or spaces in the
        // name do not break the query string.
        builder.appendQueryParameter("email",username);
        url = builder.build().toString();
        Log.d(TAG, "find url: " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,url, null, userSuccessListener, userErrorListener);
        VolleyManager volleyManager = VolleyManager.getInstance();
        volleyManager.addRequest(request);
        setLoading(true);
        if (this.listener != null) {
            this.listener.onStatus(getTag());
        }
    }

    /**
     * Unlike findUser, this answer is a JSON array, so it uses a JsonArrayRequest and its own
     * AllUsers listeners, and results are reported through onUsersLoaded.
     */
    public void loadAllUsers() {
        String url = null;
        Uri.Builder builder = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(),"v1/user")).buildUpon();
        builder.appendPath("allUser");
        url = builder.build().toString();
        Log.d(TAG, "find url: " + url);
        AllUsersSuccessListener userListener = new AllUsersSuccessListener(this);
        AllUsersErrorListener errorListener = new AllUsersErrorListener(this);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,url, null, userListener, errorListener);
        VolleyManager volleyManager = VolleyManager.getInstance();
        volleyManager.addRequest(request);
        setLoading(true);
        if (this.listener != null) {
            this.listener.onStatus(getTag());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement UserListener, or this cast throws ClassCastException
        // during attach.
        listener = (UserListener) context;
        Log.d(TAG, "on attach");
    }

    /**
     * onUserFound gets (null, null) when the server answers 404, so a null user with a null error
     * means "not found" rather than a failure.
     */
    public interface UserListener {

        void onStatus(String msg);

        void onUsersLoaded(ErrorInfo error, List<User> users);

        void onUserFound(ErrorInfo error, User user);

    }


}
