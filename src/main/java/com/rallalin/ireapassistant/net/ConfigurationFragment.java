/*
 * Headless fragment that loads the server configuration for a host that implements
 * ConfigurationCallbacks. fetchConfiguration sends a GET for v1/configuration through the shared
 * Volley queue, sets the loading flag and calls onLoadStarted. ConfigurationResponseListener and
 * ConfigurationErrorListener then clear the flag and deliver the outcome through
 * onConfigurationResult. The callbacks field links the two sides and is set only between onAttach
 * and onDetach.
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
import com.rallalin.ireapassistant.model.Configuration;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

public class ConfigurationFragment extends BaseFragment {
    static final String TAG = ConfigurationFragment.class.getName();

    /**
     * Both listeners are created once in the constructor and reused for every fetch, so two
     * overlapping fetches report through the same objects and each reply triggers its own
     * callback.
     */
    Response.Listener<JSONObject> responseListener;
    Response.ErrorListener errorListener;

    /**
     * Null before onAttach and after onDetach; in that state the listeners log an error and skip
     * the callback.
     */
    ConfigurationCallbacks callbacks;

    private String requestTag;

    public ConfigurationFragment() {
        responseListener = new ConfigurationResponseListener(this);
        errorListener = new ConfigurationErrorListener(this);
    }

    public static ConfigurationFragment newInstance(String tag) {
        ConfigurationFragment frag = new ConfigurationFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "detach frame");
        callbacks = null;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Throws if the fragment has no arguments, so create it with newInstance.
        this.requestTag = getArguments().getString("requestTag", "");

        Log.d(TAG, "tag=" + this.requestTag);
    }

    public void fetchConfiguration() {
        String baseUrl = getApp().getKeyMasterIp();

        String url =
                AppUtils2.buildUrl(baseUrl,"v1/configuration");
        // No path segments or query parameters are added, so the request targets the URL returned
        // by buildUrl.
        Uri.Builder b = Uri.parse(url).buildUpon();

        url = b.build().toString();

        Log.d(TAG, "find url: " + url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                                                    responseListener, errorListener);
        VolleyManager.getInstance().addRequest(req);
        // Reset by setLoading(false) at the start of both listeners created in the constructor.
        setLoading(true);
        if (callbacks != null) {
            // Passes the fragment's manager tag, not requestTag.
            callbacks.onLoadStarted(getTag());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "attach frame");
        // Throws ClassCastException if the host does not implement ConfigurationCallbacks.
        this.callbacks = (ConfigurationCallbacks) context;
    }

    public interface ConfigurationCallbacks {
        public void onConfigurationResult(ErrorInfo status, Configuration config);
        public void onLoadStarted(String message);
    }
}
