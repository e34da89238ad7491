/*
 * Sends partner requests to the key master server and reports results to the host through
 * PartnerCallback. loadPartners fetches a page of partners from v3/partner by type, page and
 * filter. postPartner and updatePartner serialise a Partner with a dedicated Gson and POST it to
 * v4/partner or v4/partner/update. Each request is queued on the shared VolleyManager, marks the
 * fragment as loading and sends the fragment tag to onMessage. If a body cannot become a
 * JSONObject, no request is sent, loading is cleared, and a code 2 ErrorInfo goes straight to the
 * matching callback. The host is captured in onAttach and dropped in onDetach, so every callback
 * is null-checked.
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerFragment extends BaseFragment {
    static final String TAG = "com.rallalin.ireapassistant.net.PartnerFragment";

    /**
     * Null while detached; every request method and listener checks it before calling.
     */
    PartnerCallback listener;

    Response.Listener<JSONArray> partnerListListener;
    Response.ErrorListener partnerListErrorListener;
    /**
     * The post and update listener pairs built in the constructor are passed to their POST
     * requests, so each reply reaches its own callback.
     */
    Response.Listener<JSONObject> partnerPostListener;
    Response.ErrorListener partnerPostErrorListener;
    Response.Listener<JSONObject> partnerUpdateListener;
    Response.ErrorListener partnerUpdateErrorListener;

    private String tag;

    /**
     * The ErrorInfo argument is null on success, and the object or list is null when an error is
     * reported.
     */
    public interface PartnerCallback {
        void onPartnersLoaded(ErrorInfo errorInfo, List<Partner> partners);
        void onMessage(String msg);
        void onPartnersFiltered(ErrorInfo errorInfo, List<Partner> partners);
        void onPartnerPosted(ErrorInfo errorInfo, Partner partner);
        void onPartnerUpdated(ErrorInfo errorInfo, Partner partner);
    }

    public PartnerFragment() {
        // loadPartners builds fresh list listeners for each call instead of reusing the ones made
        // here.
        partnerListListener = new PartnerFetchListener(this);
        partnerListErrorListener = new PartnerFetchErrorListener(this);
        partnerPostListener = new PartnerAddResponseListener(this);
        partnerPostErrorListener = new PartnerAddErrorListener(this);
        partnerUpdateListener = new PartnerUpdateResponseListener(this);
        partnerUpdateErrorListener = new PartnerUpdateErrorListener(this);
    }

    public static PartnerFragment newInstance(String tag) {
        PartnerFragment fragment = new PartnerFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    // Gson with custom Date (de)serialization for partner requests
    private Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only fields annotated with Expose are written, so Partner fields without that annotation
        // stay out of the request body.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        // DateDeserializer handles reading Date values; the next line registers DateSerializer for
        // the same type.
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer(this));
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer(this));
        // Null fields are written as JSON null instead of being dropped, so the body always
        // carries every exposed field.
        gsonBuilder.serializeNulls();
        return gsonBuilder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        Log.d(TAG, "on detach");
    }

    public void updatePartner(Partner partner) {
        Log.d(TAG, "put partner to master");

        Uri uri = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v4/partner"))
                .buildUpon()
                .appendPath("update")
                .build();
        String volleyUrl = uri.toString();
        Log.d(TAG, "url: " + volleyUrl);

        Gson gson = buildGson();
        // Uses the partner-specific Gson from buildGson, not the app's shared one, so Expose
        // filtering and the Date adapters apply.
        String jsonString = gson.toJson(partner);
        JSONObject reqObj = null;
        try {
            // The JSONObject constructor throws JSONException when the serialised text is not a
            // JSON object.
            reqObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e(TAG, "error creating JSONObject from: " + jsonString);
            Log.e(TAG, "error posting partner: " + partner.getName());
            ErrorInfo errorInfo = new ErrorInfo();
            // Code 2 separates a failure to build the request from the code 1 parse failures
            // reported by the reply listeners.
            errorInfo.setCode(2);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("error preparing request object");
            errorInfo.setInternalMessage("error preparing request object");
            // Loading is reset here because no request will be queued to clear it later.
            setLoading(false);
            if (listener != null) {
                listener.onPartnerUpdated(errorInfo, null);
            }
            // Returning here stops the method before any request is built or queued.
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                volleyUrl,
                reqObj,
                partnerUpdateListener,
                partnerUpdateErrorListener
        );
        VolleyManager.getInstance().addRequest(request);
        setLoading(true);
        if (listener != null) {
            // getTag() is the fragment manager's tag, not the requestTag argument stored in the
            // tag field.
            listener.onMessage(getTag());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment has no arguments; newInstance always sets them, and a missing key
        // falls back to an empty string.
        tag = getArguments().getString("requestTag", "");
        Log.d(TAG, "tag=" + tag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PartnerCallback makes this cast throw ClassCastException.
        listener = (PartnerCallback) context;
        Log.d(TAG, "on attach");
    }

    public void postPartner(Partner partner) {
        Log.d(TAG, "post partner to master");
        // Posts to the bare v4/partner path, while updatePartner adds an update segment to the
        // same base.
        Uri uri = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v4/partner"))
                .buildUpon()
                .build();
        String volleyUrl = uri.toString();
        Log.d(TAG, "url: " + volleyUrl);

        Gson gson = buildGson();
        // Serialised with the same Expose and null rules as updatePartner, so both requests send
        // the same body shape.
        String jsonString = gson.toJson(partner);
        JSONObject reqObj = null;
        try {
            reqObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e(TAG, "error creating JSONObject from: " + jsonString);
            Log.e(TAG, "error posting partner: " + partner.getName());
            ErrorInfo errorInfo = new ErrorInfo();
            // A failed conversion is reported through onPartnerPosted with code 2 and a null
            // partner, and nothing is sent.
            errorInfo.setCode(2);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("error preparing request object");
            errorInfo.setInternalMessage("error preparing request object");
            setLoading(false);
            if (listener != null) {
                listener.onPartnerPosted(errorInfo, null);
            }
            // Returns before any request is built, so a bad body never reaches the network.
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                volleyUrl,
                reqObj,
                partnerPostListener,
                partnerPostErrorListener
        );
        VolleyManager.getInstance().addRequest(request);
        setLoading(true);
        if (listener != null) {
            listener.onMessage(getTag());
        }
    }

    public void loadPartners(String type, int page, String filter) {
        Uri uri = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v3/partner"))
                .buildUpon()
                .appendQueryParameter("type", type)
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("filter", filter)
                .build();
        String url = uri.toString();
        Log.d(TAG, "find url: " + url);
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new PartnerListResponseListener(this),
                new PartnerListErrorListener(this)
        );
        VolleyManager.getInstance().addRequest(request);
        setLoading(true);
        if (listener != null) {
            listener.onMessage(getTag());
        }
    }
}
