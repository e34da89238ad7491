/*
 * Looks up the local store on the server through VolleyManager and reports the outcome to the host
 * context, which must implement StoreCallback. One FindStoreListener and one
 * FindStoreErrorListener are created with the fragment and reused for every request. The callback
 * is set in onAttach and cleared in onDetach, and the listeners skip delivery while it is null.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Store;

import org.json.JSONObject;

public class StoreFragment extends BaseFragment {

    final static String TAG = "com.rallalin.ireapassistant.net.StoreFragment";

    private String requestTag;

    StoreCallback callback;

    public interface StoreCallback {
        void onStoreLoaded(ErrorInfo err, Store store);

        void onStatus(final String text);
    }

    Response.Listener<JSONObject> storeListener = new FindStoreListener(this);
    Response.ErrorListener errorListener = new FindStoreErrorListener(this);

    public StoreFragment() {
    }

    public static StoreFragment newInstance(final String tag) {
        StoreFragment f = new StoreFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "detach frame");
        callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to an empty string when the arguments carry no requestTag entry.
        requestTag = getArguments().getString("requestTag", "");
        Log.d(TAG, "tag=" + requestTag);
    }

    public void findLocalStore() {
        String url = AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v1/store");
        // Appends local as a path segment, so a base of .../v1/store becomes .../v1/store/local.
        url = Uri.parse(url).buildUpon().appendPath("local").build().toString();
        Log.d(TAG, "find url: " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, storeListener, errorListener);

        VolleyManager.getInstance().addRequest(request);
        // Loading is set after queueing and cleared by whichever listener answers; onStatus
        // receives the fragment manager tag from getTag, not requestTag.
        setLoading(true);
        if (callback != null) {
            callback.onStatus(getTag());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "attach frame");

        // Throws ClassCastException if the host does not implement StoreCallback.
        callback = (StoreCallback) context;
    }
}
