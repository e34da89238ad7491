/*
 * Issues the order ("hold") requests against v1/order and routes their results to the hosting
 * context through OrderListener. Each request method builds a URL from the app's key-master
 * address, queues a Volley request through VolleyManager, calls setLoading(true) and sends
 * getTag() to onStatus. The listener objects in the fields receive the responses on the fragment's
 * behalf and call the matching OrderListener method. The listener field exists only between
 * onAttach and onDetach, and the request methods test it for null.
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
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Hold;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends BaseFragment {
    final static String TAG = "com.rallalin.ireapassistant.net.OrderFragment";

    private String requestTag;

    /**
     * Formats the date, used as a path segment or query value, as four-digit year, month and day
     * separated by hyphens, in the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Package-private so the response listener classes can reach it. It holds the host context
     * cast in onAttach and is null after onDetach.
     */
    OrderListener listener;

    Response.Listener<JSONArray> ordersSuccessListener
            = new HoldListListener(this);
    Response.ErrorListener ordersErrorListener
            = new HoldListErrorListener(this);
    Response.Listener<JSONObject> submitSuccessListener
            = new HoldResponseListener(this);

    Response.Listener<JSONObject> deleteSuccessListener
            = new DeleteSuccessListener(this);
    /**
     * This DeleteErrorListener is passed by submitHold, updateHold and deleteHold, so failures of
     * all three arrive through onHoldResult.
     */
    Response.ErrorListener  submitErrorListener
            = new DeleteErrorListener(this);
    Response.Listener<JSONObject> holdSuccessListener
                = new HoldFetchSuccessListener(this);
    Response.ErrorListener holdErrorListener = new HoldFetchErrorListener(this);
    Response.Listener<JSONObject> recallSuccessListener
            = new HoldRecallSuccessListener(this);
    Response.ErrorListener recallErrorListener = new HoldRecallErrorListener(this);

    /**
     * Stores the tag in the arguments Bundle so onCreate can read it back. The fragment should be
     * created this way, because onCreate reads getArguments() without a null check.
     */
    public static OrderFragment newInstance(String tag) {
        OrderFragment f = new OrderFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        f.setArguments(args);
        return f;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "detach frame");
        // After this, the response listeners find no listener and only log, so results are not
        // delivered to a context that has gone.
        listener = null;
    }

    /**
     * Requests one order with GET on v1/order/<formatted date>/<no>. The JSON object answer goes
     * to HoldFetchSuccessListener and failures go to HoldFetchErrorListener; both report through
     * onHoldFetched.
     */
    public void fetchHold(Date date, String no) {
        String s = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(),"v1/order")).buildUpon()
                .appendPath(dateFormat.format(date))
                .appendPath(no)
                .build().toString();
        Log.d(TAG, "url: " + s);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,s, null,
                holdSuccessListener, holdErrorListener);
        VolleyManager volleyManager = VolleyManager.getInstance();
        volleyManager.addRequest(request);
        setLoading(true);
        if (this.listener != null) {
            this.listener.onStatus(getTag());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Throws NullPointerException if the fragment was not built through newInstance, because
        // getArguments() is then null. A missing key yields the empty string.
        requestTag = args.getString("requestTag", "");
        Log.d(TAG, "tag=" + requestTag);


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "attach frame");
        // The host context must implement OrderListener, otherwise this cast throws
        // ClassCastException while attaching.
        listener = (OrderListener) context;
    }

    /**
     * Lists the orders of one day with GET v1/order?date=<formatted date>, expecting a JSON array
     * that is routed to ordersSuccessListener or ordersErrorListener.
     */
    public void fetchOrdersByDate(Date date) {
        String url = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(),"v1/order")).buildUpon()
                .appendQueryParameter("date", dateFormat.format(date))
                .build().toString();
        Log.d(TAG, "url: " + url);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,url, null,
                ordersSuccessListener, ordersErrorListener);
        VolleyManager volleyManager = VolleyManager.getInstance();
        volleyManager.addRequest(request);
        setLoading(true);
        if (this.listener != null) {
            this.listener.onStatus(getTag());
        }
    }

    /**
     * Sends the whole Hold as the body of a POST to v1/order/<formatted date>/<docNum>, the same
     * URL shape updateHold uses. The difference is that the answer goes to the recall listeners
     * and is reported through onHoldRecalled.
     */
    public void recallHold(Date date, Hold hold) {
        String url = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(),"v1/order")).buildUpon()
                .appendPath(dateFormat.format(date))
                .appendPath(hold.getDocNum())
                .build().toString();
        Log.d(TAG, "url: " + url);
        com.google.gson.Gson gson = getApp().getGson();
        // The Hold is serialized with the app's Gson and parsed again into a JSONObject, because
        // JsonObjectRequest takes its body as a JSONObject.
        String json = gson.toJson(hold);
        JSONObject param = null;
        try {
            param = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "error creating JSONObject from: " + json);
            Log.e(TAG, "error processing sales no: " + hold.getDocNum());
            ErrorInfo ex = new ErrorInfo();
            ex.setCode(2);
            ex.setUrl("");
            ex.setExceptionMessage("error preparing request object");
            ex.setInternalMessage("error preparing request object");
            setLoading(false);
            if (this.listener != null) {
                listener.onHoldRecalled(ex, null);
            }
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,url, param,
                recallSuccessListener, recallErrorListener);
        VolleyManager volleyManager = VolleyManager.getInstance();
        volleyManager.addRequest(request);
        setLoading(true);
        if (this.listener != null) {
            this.listener.onStatus(getTag());
        }
    }

    /**
     * Creates an order by POSTing the serialized Hold to v1/order with no extra path. The answer
     * goes to submitSuccessListener, and failures reach onHoldResult through the
     * DeleteErrorListener.
     */
    public void submitHold(Hold hold) {
        String url = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(),"v1/order")).buildUpon()
                .build().toString();
        Log.d(TAG, "url: " + url);
        com.google.gson.Gson gson = getApp().getGson();
        String json = gson.toJson(hold);
        JSONObject param = null;
        try {
            param = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "error creating JSONObject from: " + json);
            Log.e(TAG, "error processing sales no: " + hold.getDocNum());
            ErrorInfo ex = new ErrorInfo();
            ex.setCode(2);
            ex.setUrl("");
            ex.setExceptionMessage("error preparing request object");
            ex.setInternalMessage("error preparing request object");
            setLoading(false);
            if (this.listener != null) {
                listener.onHoldResult(ex, null);
            }
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,url, param,
                submitSuccessListener, submitErrorListener);
        VolleyManager volleyManager = VolleyManager.getInstance();
        volleyManager.addRequest(request);
        setLoading(true);
        if (this.listener != null) {
            this.listener.onStatus(getTag());
        }
    }

    /**
     * Uses the same body, POST method and listeners as submitHold, but posts to
     * v1/order/<formatted date>/<docNum>, the URL that fetchHold and deleteHold also address.
     */
    public void updateHold(Date date, Hold hold) {
        String url = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(),"v1/order")).buildUpon()
                .appendPath(dateFormat.format(date))
                .appendPath(hold.getDocNum())
                .build().toString();
        Log.d(TAG, "url: " + url);
        com.google.gson.Gson gson = getApp().getGson();
        String json = gson.toJson(hold);
        JSONObject param = null;
        try {
            param = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "error creating JSONObject from: " + json);
            Log.e(TAG, "error processing sales no: " + hold.getDocNum());
            ErrorInfo ex = new ErrorInfo();
            ex.setCode(2);
            ex.setUrl("");
            ex.setExceptionMessage("error preparing request object");
            ex.setInternalMessage("error preparing request object");
            setLoading(false);
            if (this.listener != null) {
                listener.onHoldResult(ex, null);
            }
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,url, param,
                submitSuccessListener, submitErrorListener);
        VolleyManager volleyManager = VolleyManager.getInstance();
        volleyManager.addRequest(request);
        setLoading(true);
        if (this.listener != null) {
            this.listener.onStatus(getTag());
        }
    }






    /**
     * Removes the order at v1/order/<formatted date>/<no> with DELETE. Success is reported by
     * DeleteSuccessListener through onDeleteResult, while failures go through submitErrorListener
     * and therefore arrive as onHoldResult(error, null).
     */
    public void deleteHold(Date date, String no) {
        String url = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(),"v1/order")).buildUpon()
                .appendPath(dateFormat.format(date))
                .appendPath(no)
                .build().toString();
        Log.d(TAG, "url: " + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE,url, null,
                deleteSuccessListener, submitErrorListener);
        VolleyManager volleyManager = VolleyManager.getInstance();
        volleyManager.addRequest(request);
        setLoading(true);
        if (this.listener != null) {
            this.listener.onStatus(getTag());
        }
    }

    /**
     * Implemented by the host context. Each result method takes an ErrorInfo that is null on
     * success, and the handlers here pass a null Hold or list whenever they pass an error.
     */
    public interface OrderListener {

        void onStatus(String msg);

        void onOrdersLoaded(ErrorInfo error, List<Hold> holdList);

        void onHoldResult(ErrorInfo error, Hold hold);

        void onDeleteResult(ErrorInfo errorInfo);

        void onHoldFetched(ErrorInfo error, Hold hold);

        void onHoldRecalled(ErrorInfo error, Hold hold);

    }


}
