/*
 * Handles a failed per-article discount request. It clears the fragment's loading state, turns the
 * Volley error into an ErrorInfo, and passes it to the callback with no discount, along with the
 * row, page, price and article captured when the request was made.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ErrorInfo;

class ArticleDiscountErrorListener implements Response.ErrorListener {

    /**
     * These values are held only to be handed back unchanged with the error.
     */
    final DiscountFragment fragment;
    final int rowIndex;
    final int pageIndex;
    final double price;
    final Article article;

    ArticleDiscountErrorListener(DiscountFragment fragment,
                                 int rowIndex, int pageIndex, double price, Article article) {
        this.fragment = fragment;

        this.rowIndex = rowIndex;
        this.pageIndex = pageIndex;
        this.price = price;
        this.article = article;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.setLoading(false);

        ErrorInfo err = fragment.toErrorInfo(error);
        if (fragment.callback != null) {
            Log.d(DiscountFragment.TAG, "calling onPostGetExecute");
            fragment.callback.onDiscountLoaded(err, null, rowIndex, pageIndex, price, article);
        } else {
            Log.e(DiscountFragment.TAG, "null callback var");
        }
    }
}
