/*
 * Loads the list of payment methods from v1/paymethod and passes it to the host through
 * PayMethodCallback. loadPayMethods sends a GET with no parameters, queues it on the shared
 * VolleyManager, marks loading and sends the fragment tag to onStatus. Each call gets a new
 * listener pair that holds this fragment, clears loading and reports through onPayMethodsLoaded.
 * The host is captured in onAttach and released in onDetach.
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
import com.rallalin.ireapassistant.model.PayMethod;

import java.util.List;

public class PayMethodFragment extends BaseFragment {
    static final String TAG = "com.rallalin.ireapassistant.net.PayMethodFragment";

    /**
     * Null between onDetach and onAttach; every caller checks it before use.
     */
    PayMethodCallback listener;

    private String tag;

    public interface PayMethodCallback {
        void onPayMethodsLoaded(ErrorInfo errorInfo, List<PayMethod> payMethods);
        void onStatus(String msg);
    }

    /**
     * No listener fields are kept, because loadPayMethods builds its listeners for each call.
     */
    public PayMethodFragment() {
    }

    public static PayMethodFragment newInstance(String tag) {
        PayMethodFragment fragment = new PayMethodFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "detach frame");
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment has no arguments; newInstance always sets them, and a missing key
        // gives an empty string.
        tag = getArguments().getString("requestTag", "");
        Log.d(TAG, "tag=" + tag);
    }

    public void loadPayMethods() {
        Uri uri = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v1/paymethod"))
                .buildUpon()
                .build();
        String url = uri.toString();
        Log.d(TAG, "url: " + url);
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new PayMethodListResponseListener(this),
                new PayMethodListErrorListener(this)
        );
        VolleyManager.getInstance().addRequest(request);
        setLoading(true);
        if (listener != null) {
            // getTag() is the fragment manager's tag, not the requestTag argument held in the tag
            // field.
            listener.onStatus(getTag());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "attach frame");
        // A host that does not implement PayMethodCallback makes this cast throw
        // ClassCastException.
        listener = (PayMethodCallback) context;
    }
}
