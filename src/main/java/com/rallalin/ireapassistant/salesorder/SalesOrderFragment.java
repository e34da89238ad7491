/*
 * Sends the sales-order web requests through the shared Volley queue and reports each outcome to
 * the host activity. Every public call builds a URL from the app's server address and queues the
 * request through send, which marks the fragment as loading and reports its tag as status. The
 * response or error callback then clears loading and gives the listener either the parsed
 * SalesOrder data or an ErrorInfo. The listener is set while the fragment is attached and cleared
 * on detach, so callbacks that arrive after that are dropped.
 */
package com.rallalin.ireapassistant.salesorder;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.SalesOrder;
import com.rallalin.ireapassistant.model.User;
import com.rallalin.ireapassistant.net.BaseFragment;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Headless fragment for the sales-order endpoints under v1/sales-order: a page of orders, one
 * order by document number, and saving a new order. The host must implement Listener.
 */
public class SalesOrderFragment extends BaseFragment {
    static final String TAG = SalesOrderFragment.class.getName();

    Listener listener;

    public interface Listener {
        void onOrdersLoaded(ErrorInfo err, List<SalesOrder> orders);

        void onSalesOrderLoaded(ErrorInfo err, SalesOrder order);

        void onOrderSaved(ErrorInfo err, SalesOrder order);

        void onInfoLoaded(ErrorInfo err);

        void onStatus(String message);
    }

    public static SalesOrderFragment newInstance(String tag) {
        SalesOrderFragment f = new SalesOrderFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement Listener.
        listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * GET v1/sales-order?date&asc&page&size. With filtered, the host screen's filter fields
     * (document number, customer, salesman) are sent too, and a date field cleared to "-" sends no
     * date, so that every day is searched.
     */
    public void fetchOrders(Date date, boolean asc, int page, int size, boolean filtered) {
        Uri.Builder b = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v1/sales-order")).buildUpon();
        // The date is left out only for a filtered search whose date field holds "-"; an
        // unfiltered fetch always sends it.
        if (!filtered || !"-".equals(field(R.id.docdate)))
            b.appendQueryParameter("date", getApp().getDateFormat().format(date));
        b.appendQueryParameter("asc", String.valueOf(asc));
        b.appendQueryParameter("page", String.valueOf(page));
        b.appendQueryParameter("size", String.valueOf(size));
        // The three filters are sent even when blank, as empty parameters.
        if (filtered) {
            b.appendQueryParameter("docnum", field(R.id.docnum));
            b.appendQueryParameter("customer", field(R.id.customer));
            b.appendQueryParameter("salesman", field(R.id.salesman));
        }
        String url = b.build().toString();
        Log.d(TAG, "url: " + url);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, response -> {
            setLoading(false);
            // Gson reads the JSON array into a list of SalesOrder through the TypeToken, because a
            // plain List class would lose the element type.
            List<SalesOrder> orders = getApp().getGson().fromJson(response.toString(), new TypeToken<List<SalesOrder>>() { }.getType());
            if (listener != null) listener.onOrdersLoaded(null, orders);
        }, error -> {
            setLoading(false);
            if (listener != null) listener.onOrdersLoaded(toErrorInfo(error), null);
        });
        send(request);
    }

    /** GET v1/sales-order/{docNum}. */
    public void fetchOrder(String docNum) {
        String url = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v1/sales-order")).buildUpon()
                .appendPath(docNum).build().toString();
        Log.d(TAG, "url: " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            setLoading(false);
            if (listener != null) listener.onSalesOrderLoaded(null, getApp().getGson().fromJson(response.toString(), SalesOrder.class));
        }, error -> {
            setLoading(false);
            if (listener != null) listener.onSalesOrderLoaded(toErrorInfo(error), null);
        });
        send(request);
    }

    /** POST v1/sales-order with the order, made by the given user as its salesman. */
    public void saveOrder(SalesOrder order, User user) {
        // The caller's order object is changed before it is serialized, so the salesman and
        // creator are in the posted JSON. They stay set even if the save fails.
        order.setSalesman(user);
        order.setCreateBy(user.getEmail());
        String url = AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v1/sales-order");
        Log.d(TAG, "url: " + url);
        JSONObject param;
        try {
            param = new JSONObject(getApp().getGson().toJson(order));
        } catch (JSONException e) {
            ErrorInfo ex = new ErrorInfo();
            ex.setCode(2);
            ex.setUrl("");
            ex.setExceptionMessage("error preparing request object");
            ex.setInternalMessage("error preparing request object");
            if (listener != null) listener.onOrderSaved(ex, null);
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, param, response -> {
            setLoading(false);
            if (listener != null) listener.onOrderSaved(null, getApp().getGson().fromJson(response.toString(), SalesOrder.class));
        }, error -> {
            setLoading(false);
            if (listener != null) listener.onOrderSaved(toErrorInfo(error), null);
        });
        send(request);
    }

    private void send(Request<?> request) {
        VolleyManager.getInstance().addRequest(request);
        // Loading is set after queuing, and each response or error callback resets it.
        setLoading(true);
        // The status passed on is the fragment's own tag.
        if (listener != null) listener.onStatus(getTag());
    }

    /** The trimmed text of the host screen's field with that id. */
    private String field(int id) {
        // Requires the fragment to be attached and the host layout to hold a TextView with this
        // id.
        return ((TextView) getActivity().findViewById(id)).getText().toString().trim();
    }
}
