/*
 * Fragment that fetches the server version with a GET to the v1/ver path, on the address from
 * getKeyMasterIp, and reports it to its host. onAttach casts the host to VersionCallback and
 * onDetach clears it. fetchVersion queues the request, sets loading and reports the fragment tag
 * through onStatus. VersionSuccessListener or VersionErrorListener later clears loading and calls
 * onVersionResult.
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
import com.rallalin.ireapassistant.model.Vers;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class VersionFragment extends BaseFragment {

    static final String TAG = "com.rallalin.ireapassistant.net.VersionFragment";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String requestTag;
    VersionCallback callback;
    /**
     * Created once per fragment and reused for every fetch. They reach the callback through the
     * fragment, so a result arriving after onDetach finds it null.
     */
    Response.Listener<JSONObject> responseListener = new VersionSuccessListener(this);
    Response.ErrorListener errorListener = new VersionErrorListener(this);

    public static VersionFragment newInstance(String tag) {
        VersionFragment frag = new VersionFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "detach frame");
        this.callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty string when the argument is missing.
        requestTag = getArguments().getString("requestTag", "");
        Log.d(TAG,"tag=" + requestTag);
    }

    public void fetchVersion() {
        String url = AppUtils2.buildUrl(getApp().getKeyMasterIp(),
                "v1/ver");
        Uri uri = Uri.parse(url).buildUpon()
                .build();

        String finalUrl = uri.toString();

        Log.d(TAG, "url: " + finalUrl);
        // A null body makes this a plain GET with no JSON payload.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                finalUrl, null, responseListener, errorListener);

        VolleyManager.getInstance().addRequest(request);
        setLoading(true);
        if (this.callback != null) {
            // Reports getTag(), the fragment manager tag, not the requestTag read in onCreate.
            this.callback.onStatus(getTag());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "attach frame");
        // Throws ClassCastException when the host does not implement VersionCallback.
        this.callback = (VersionCallback) context;
    }

    public interface VersionCallback {

        public void onVersionResult(ErrorInfo info, Vers vers);

        public void onStatus(String tag);
    }
}
