/*
 * Fragment that posts an InAppAssistant to the server and reports the outcome to its host
 * activity. The host must implement InAppAssistantCallback, since onAttach casts the context to
 * it, and onDetach clears that reference. sendAssistant serializes the assistant with the app's
 * Gson and adds the device id as a query parameter. It then queues a JSON POST on the shared
 * Volley queue, marks loading and reports the tag through onStatus. The answer arrives later in
 * AddTaskSuccessListener or AddTaskErrorListener, which clear loading and call onAssistantResult.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.PosSettings;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.InAppAssistant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app Assistant Fragment is handling server connection for in app assistant
 * <p/>
 */
public class InAppAssistantFragment extends BaseFragment {

    /**
     * Log tag shared with the two add-task listeners in this package.
     */
    static final String TAG = "com.rallalin.ireapassistant.net.InAppAssistantFragment";
    /**
     * Read from the arguments in onCreate and passed to onStatus each time a request is queued.
     */
    private String tag;
    /**
     * Package-visible so the listeners can reach it. It is null while the fragment is detached, so
     * every use checks it first.
     */
    InAppAssistantCallback callback;

    /**
     * The tag goes into the arguments bundle so it survives recreation and is read back in
     * onCreate.
     */
    public static InAppAssistantFragment newInstance(String tag) {
        InAppAssistantFragment frag = new InAppAssistantFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
        Log.d(TAG, "on dettach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getArguments().getString("tag");
        Log.d(TAG, "onCreate set tag to: " + tag);
    }

    // Make sure that container activity implement the callback interface
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement InAppAssistantCallback.
        this.callback = (InAppAssistantCallback) context;
        Log.d(TAG, "on attach context");
    }

    public interface InAppAssistantCallback {
        /**
         * Called with exactly one non-null argument: an ErrorInfo on failure, or the server's
         * assistant on success.
         */
        public void onAssistantResult(ErrorInfo info, InAppAssistant assistant);

        public void onStatus(String status);
    }

    public void sendAssistant(InAppAssistant assistant) {
        Gson gson = getApp().getGson();

        String json = gson.toJson(assistant);
        Log.d(TAG, json);

        // prepare add in-app assistant URL
        String addInAppAssistantUrl = Uri.parse("https://pro.backend.example/mobileserver/inappassistant").buildUpon()
                .appendQueryParameter("mobileid", PosSettings.getInstance().getDeviceId())
                .build().toString();
        // The Gson output is reparsed into a JSONObject because JsonObjectRequest takes its body
        // in that form.
        JSONObject data = null;
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "error creating JSONObject from: "+json);
            ErrorInfo info = new ErrorInfo();
            info.setCode(2);
            info.setUrl("");
            info.setExceptionMessage("error preparing request object");
            info.setInternalMessage("error preparing request object");
            // No request is queued on this path, but the caller still receives exactly one result,
            // with code 2.
            this.setLoading(false);
            if (this.callback != null) {
                this.callback.onAssistantResult(info, null);
            }
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                addInAppAssistantUrl, data, new AddTaskSuccessListener(this),
                new AddTaskErrorListener(this));

        VolleyManager.getInstance().addRequest(request);
        this.setLoading(true);
        if (this.callback != null) {
            this.callback.onStatus(tag);
        }
    }
}
