/*
 * Fragment that posts a Sales document to the line-adapter path on the address from getKeyMasterIp
 * and returns the resulting LineAdapter list to its host. onAttach casts the host to SalesCallback
 * and onDetach clears it, so results arriving while detached are only logged. processSales stores
 * the caller's reference first; the response and error listeners read it back and pass it with
 * every result, so the host can match answers to requests. The two listeners are created once per
 * fragment and reused for each request.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.LineAdapter;
import com.rallalin.ireapassistant.model.Sales;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesFragment extends BaseFragment {
    static final String TAG = "com.rallalin.ireapassistant.net.SalesFragment";
    static public String PAYMENT_CARD = "CARD";
    static public String PAYMENT_CASH = "CASH";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String requestTag;
    /**
     * Set by processSales for each call. A second call before the first answer overwrites it, so
     * both results then carry the second reference.
     */
    String reference;
    SalesCallback callback;
    Response.Listener<JSONArray> responseListener = new SalesResponseListener(this);
    Response.ErrorListener errorListener = new SalesErrorListener(this);

    public static SalesFragment newInstance(String tag) {
        SalesFragment frag = new SalesFragment();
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

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Log.d(TAG, "attach frame");
        this.callback = (SalesCallback) activity;
    }

    public void processSales(Sales sales, String refId) {
        // buildUrl joins the host address and the path; the builder pass below adds no query
        // parameters.
        String url = AppUtils2.buildUrl(getApp().getKeyMasterIp(),
                "v1/lineadapterprocess");
        Uri uri = Uri.parse(url).buildUpon()
                .build();

        String finalUrl = uri.toString();
        // Stored before any exit, so even the body-building failure below reports the caller's
        // reference.
        this.reference = refId;
        Log.d(TAG, "url: " + finalUrl);
        Gson gson = getApp().getGson();

        String json = gson.toJson(sales);

        JSONObject data = null;
        try {
            // Reparsed into a JSONObject because the request takes its body in that form.
            data = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "error creating JSONObject from: "+json);
            Log.e(TAG, "error processing sales no: "+sales.getDocNum());

            // not expected to happen; report as failed status,
            // as there is no point to move forward
            ErrorInfo info = new ErrorInfo();
            info.setCode(2);
            info.setUrl("");
            info.setExceptionMessage("error preparing request object");
            info.setInternalMessage("error preparing request object");
            this.setLoading(false);
            if (this.callback != null) {
                this.callback.onSalesResult(info, null, this.reference);
            }
            return;
        }
        // The body is a JSONObject, while the listener expects a JSONArray because the server
        // answers with a list.
        ComponentLineRequest request = new ComponentLineRequest(Request.Method.POST,
                finalUrl, data, responseListener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        setLoading(true);
        if (this.callback != null) {
            // Reports getTag(), the fragment manager tag, not the requestTag read in onCreate.
            this.callback.onStatus(getTag());
        }
    }

    public interface SalesCallback {
        void onSalesResult(ErrorInfo info, List<LineAdapter> items, String ref);

        void onStatus(String status);
    }
}
