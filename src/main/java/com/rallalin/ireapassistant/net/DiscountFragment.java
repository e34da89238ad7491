/*
 * Issues discount-by-quantity requests to the server through VolleyManager and reports results to
 * the hosting context, which must implement DiscountCallback. The callback is set in onAttach and
 * cleared in onDetach. Each load marks the fragment as loading and sends a status update. For
 * per-article loads, the article listeners clear loading when the server answers and skip delivery
 * when the callback is null.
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
import com.rallalin.ireapassistant.model.ErrorInfo;

import java.util.Date;

public class DiscountFragment extends BaseFragment {

    final static String TAG = "com.rallalin.ireapassistant.net.DiscountFragment";

    private String requestTag;

    /**
     * The article listeners in this package read this field directly and deliver nothing while it
     * is null.
     */
    DiscountFragment.DiscountCallback callback = null;

    public interface DiscountCallback {
        void onDiscountLoaded(ErrorInfo err, DiscountByQty item, int rowIndex, int pageIndex, double price, Article article);

        void onStatus(final String text);

        void onLoadingChanged(ErrorInfo err, boolean loading);
    }

    public DiscountFragment() {
    }

    /**
     * The tag is kept in the arguments Bundle so onCreate can read it back when the fragment is
     * re-created.
     */
    public static DiscountFragment newInstance(final String tag) {
        DiscountFragment f = new DiscountFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        Log.d(TAG, "on detach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to an empty string when the arguments carry no requestTag entry.
        requestTag = getArguments().getString("requestTag", "");
        Log.d(TAG, "tag=" + requestTag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host context does not implement
        // DiscountCallback.
        callback = (DiscountCallback) context;
        Log.d(TAG, "on attach");
    }

    /**
     * Requests discounts for one date with no article filter, formatting the date with the app's
     * date format and sending it as the date query parameter.
     */
    public void loadDiscounts(Date date) {
        String url = AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v1/discount-quantity");
        String dateStr = getApp().getDateFormat().format(date);
        url = Uri.parse(url).buildUpon().appendQueryParameter("date", dateStr).build().toString();
        Log.d(TAG, "url: " + url);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new ActiveStatusResponseListener(this),
                new ActiveStatusErrorListener(this)
        );

        VolleyManager.getInstance().addRequest(request);
        setLoading(true);
        if (callback != null) {
            // The status text is the fragment manager tag from getTag, not requestTag.
            callback.onStatus(getTag());
        }
    }

    /**
     * Adds article_id and date as query parameters; for example, article 42 gives
     * ...discount-quantity?article_id=42&date=<formatted date>. rowIndex, pageIndex and price are
     * not sent but travel with the listeners, so the result can be matched to its row.
     */
    public void loadArticleDiscount(Article article, Date date, int rowIndex, int pageIndex, double price) {
        String url = AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v1/discount-quantity");
        url = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("article_id", String.valueOf(article.getId()))
                .appendQueryParameter("date", getApp().getDateFormat().format(date))
                .build()
                .toString();
        Log.d(TAG, "url: " + url);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new ArticleDiscountListener(this, rowIndex, pageIndex, price, article),
                new ArticleDiscountErrorListener(this, rowIndex, pageIndex, price, article)
        );

        VolleyManager.getInstance().addRequest(request);
        setLoading(true);
        if (callback != null) {
            callback.onStatus(getTag());
        }
    }

}
