/*
 * Headless fragment that loads the price list for a host implementing PriceListCallbacks.
 * fetchPriceList sends a GET for v1/price-list as a JSON-array request on the shared Volley queue,
 * sets the loading flag and calls onMessage. A new PriceListResponseListener and
 * PriceListErrorListener pair is created per call; each clears the flag and reports through
 * onPriceListResult while the fragment is attached.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.PriceList;

import java.text.SimpleDateFormat;
import java.util.List;

public class PriceListFragment extends BaseFragment {
    static final String TAG = PriceListFragment.class.getName();

    /**
     * Set in onAttach and cleared in onDetach; both listeners check it for null before reporting.
     */
    PriceListCallbacks callbacks;

    private String requestTag;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public PriceListFragment() {}

    public static PriceListFragment newInstance(String tag) {
        PriceListFragment frag = new PriceListFragment();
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
        // Throws if the fragment was not created through newInstance, since getArguments() is then
        // null.
        this.requestTag = getArguments().getString("requestTag", "");

        Log.d(TAG, "tag=" + this.requestTag);
    }

    public void fetchPriceList() {
        String baseUrl = getApp().getKeyMasterIp();

        String url =
                AppUtils2.buildUrl(baseUrl, "v1/price-list");
        Uri.Builder b = Uri.parse(url).buildUpon();

        // No parameters are added, so the request goes to the URL returned by buildUrl.
        url = b.build().toString();

        Log.d(TAG, "url: " + url);

        // A JsonArrayRequest needs a top-level JSON array. Volley treats an object body as a parse
        // error and sends it to PriceListErrorListener instead of the response listener.
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null,
                new PriceListResponseListener(this),
                new PriceListErrorListener(this));

        VolleyManager.getInstance().addRequest(req);
        setLoading(true);
        if (callbacks != null) {
            // onMessage receives the fragment's manager tag, not requestTag.
            callbacks.onMessage(getTag());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "attach frame");
        // Throws ClassCastException if the host does not implement PriceListCallbacks.
        this.callbacks = (PriceListCallbacks) context;
    }

    public interface PriceListCallbacks {
        public void onPriceListResult(ErrorInfo status, List<PriceList> result);
        public void onMessage(String m);
    }
}
