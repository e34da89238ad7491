/*
 * Asks the key master server for the actions allowed to one role and passes the outcome to the
 * hosting context. loadActions builds a GET to v1/action with the role id and queues it on the
 * shared VolleyManager. It then marks the fragment as loading and sends the fragment tag to
 * onStatus. The two listener objects made in the constructor receive this fragment and handle the
 * reply. The host must implement ActionListCallback, because onAttach casts the context to it, and
 * onDetach drops that reference.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.Action;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Role;

import java.util.List;

import org.json.JSONArray;

public class ActionListFragment extends BaseFragment {
    static final String TAG = "com.rallalin.ireapassistant.net.ActionListFragment";

    /**
     * Set in onAttach and cleared in onDetach, so it is null while no host is attached; each use
     * checks it first.
     */
    ActionListCallback listener;

    Response.Listener<JSONArray> successListener;
    Response.ErrorListener errorListener;

    private String tag;

    public interface ActionListCallback {
        void onActionsLoaded(ErrorInfo errorInfo, List<Action> actions);
        void onStatus(String msg);
    }

    /**
     * Both listeners are created once here, and every loadActions call reuses them.
     */
    public ActionListFragment() {
        successListener = new ActionListResponseListener(this);
        errorListener = new ActionListErrorListener(this);
    }

    public static ActionListFragment newInstance(String tag) {
        ActionListFragment fragment = new ActionListFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        fragment.setArguments(args);
        return fragment;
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
        // Throws if the fragment has no arguments, which newInstance always supplies; a missing
        // key gives an empty string.
        tag = getArguments().getString("requestTag", "");
        Log.d(TAG, "tag=" + tag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ActionListCallback makes this cast throw
        // ClassCastException.
        listener = (ActionListCallback) context;
        Log.d(TAG, "on attach");
    }

    public void loadActions(Role role) {
        Uri uri = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v1/action"))
                .buildUpon()
                .appendQueryParameter("roleid", String.valueOf(role.getId()))
                .build();
        String url = uri.toString();
        Log.d(TAG, "find url: " + url);
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                successListener,
                errorListener);
        VolleyManager.getInstance().addRequest(request);
        setLoading(true);
        if (listener != null) {
            // getTag() is the fragment manager's tag, not the requestTag argument held in the tag
            // field.
            listener.onStatus(getTag());
        }
    }
}
