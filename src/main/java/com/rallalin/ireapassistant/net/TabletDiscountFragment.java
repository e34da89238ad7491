/*
 * Requests the discount data for one article on one date from v1/tablet-discount and reports
 * progress to the host, which must implement DiscountListener. The price list id is added to the
 * query only when a partner with a price list is given. A new pair of response listeners is
 * created for each call.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PriceListDetail;

import java.util.Date;
import java.util.List;

public class TabletDiscountFragment extends BaseFragment {
    final static String TAG = "com.rallalin.ireapassistant.net.TabletDiscountFragment";

    private String requestTag;


    /**
     * Set from the host context in onAttach and cleared in onDetach; loadDiscount tests it for
     * null before calling onStatus.
     */
    DiscountListener listener;

    public static TabletDiscountFragment newInstance(String tag) {
        TabletDiscountFragment f = new TabletDiscountFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        f.setArguments(args);
        return f;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        Log.d(TAG, "on detach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is null unless the fragment came from newInstance, in which case this
        // line throws. A missing key gives the empty string.
        requestTag = args.getString("requestTag", "");
        Log.d(TAG, "tag=" + requestTag);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement DiscountListener makes this cast throw
        // ClassCastException.
        listener = (DiscountListener) context;
        Log.d(TAG, "on attach");
    }

    /**
     * article must be non-null, since article.getId() is called on it directly in both branches;
     * partner may be null.
     */
    public void loadDiscount(Article article, Partner partner, Date date) {


        String url = null;
        // With a price list, the query carries article_id, price_list_id and date; otherwise it
        // carries only article_id and date, so no price list is sent to the server.
        if ((partner != null) && (partner.getPriceList() != null)) {
            Uri.Builder builder = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(),"v1/tablet-discount")).buildUpon();
            builder.appendQueryParameter("article_id", String.valueOf(article.getId()));
            builder.appendQueryParameter("price_list_id", String.valueOf(partner.getPriceList().getId()));
            builder.appendQueryParameter("date", getApp().getDateFormat().format(date));
            url = builder.build().toString();
        } else { // no partner or no price list: fetch regardless of price list
            Uri.Builder builder = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(),"v1/tablet-discount")).buildUpon();
            builder.appendQueryParameter("article_id", String.valueOf(article.getId()));
            builder.appendQueryParameter("date", getApp().getDateFormat().format(date));
            url = builder.build().toString();
        }
        Log.d(TAG, "url: " + url);
        // This local variable hides the listener field, which is why the end of the method writes
        // this.listener.
        PriceDetailListener listener = new PriceDetailListener(this);
        PriceDetailErrorListener errorListener = new PriceDetailErrorListener(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,url, null, listener, errorListener);
        VolleyManager volleyManager = VolleyManager.getInstance();
        volleyManager.addRequest(request);
        setLoading(true);
        if (this.listener != null) {
            this.listener.onStatus(getTag());
        }
    }


    public interface DiscountListener {

        void onStatus(String msg);


        void onDiscountLoaded(ErrorInfo error, PriceListDetail detail, DiscountByQty discount
                , List<DiscountByQtyLine> lines);

    }

}
