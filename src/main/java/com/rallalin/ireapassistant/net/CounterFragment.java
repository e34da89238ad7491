/*
 * Headless fragment that fetches one counter record for a partner name and a date. fetchCounter
 * appends both as path segments to v1/counter, queues a GET on the shared Volley queue, sets the
 * loading flag and calls onStatus. The listener pair built in the constructor clears the flag and
 * reports through onCounterResult. onAttach takes the host as the callbacks, and onDetach clears
 * them so late replies are only logged.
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
import com.rallalin.ireapassistant.model.Counter;
import com.rallalin.ireapassistant.model.ErrorInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CounterFragment extends BaseFragment {
    static final String TAG = CounterFragment.class.getName();

    /**
     * Built once in the constructor and shared by every fetchCounter call made on this instance.
     */
    Response.Listener<JSONObject> responseListener;
    Response.ErrorListener errorListener;

    CounterCallbacks callbacks;

    private String requestTag;

    /**
     * The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
     * hyphens. SimpleDateFormat uses the default time zone, so the segment is the local calendar
     * day of dt.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public CounterFragment() {
        responseListener = new CounterResponseListener(this);
        errorListener = new CounterErrorListener(this);
    }

    public static CounterFragment newInstance(String tag) {
        CounterFragment frag = new CounterFragment();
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
        // Throws if the fragment was created without newInstance, because getArguments() is then
        // null.
        this.requestTag = getArguments().getString("requestTag", "");

        Log.d(TAG, "tag=" + this.requestTag);
    }

    public void fetchCounter(String partnerName, Date dt) {
        String baseUrl = getApp().getKeyMasterIp();

        String url =
                AppUtils2.buildUrl(baseUrl,"v1/counter");

        Uri.Builder b = Uri.parse(url).buildUpon();
        // appendPath encodes the segment, so a partner name "Shop A/1" becomes "Shop%20A%2F1" and
        // stays one segment instead of adding a level to the path.
        b.appendPath(partnerName);
        b.appendPath(dateFormat.format(dt));

        url = b.build().toString();

        Log.d(TAG, "find url: " + url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                responseListener, errorListener);
        VolleyManager.getInstance().addRequest(req);
        // Both constructor-built listeners start by calling setLoading(false), which resets this
        // flag.
        setLoading(true);
        if (callbacks != null) {
            // getTag() is the fragment's manager tag, which can differ from requestTag.
            callbacks.onStatus(getTag());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "attach frame");
        // Throws ClassCastException if the host does not implement CounterCallbacks.
        this.callbacks = (CounterCallbacks) context;
    }

    public interface CounterCallbacks {
        public void onCounterResult(ErrorInfo status, Counter result);
        void onStatus(String message);
    }
}
