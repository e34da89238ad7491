/*
 * Handles a successful per-article discount response by parsing the JSON into a DiscountByQty with
 * the app's Gson. The result goes to the fragment's callback along with the row, page, price and
 * article captured at request time. Loading is cleared before parsing, so it resets whether or not
 * parsing works.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class ArticleDiscountListener implements Response.Listener<JSONObject> {

    final DiscountFragment fragment;
    final int rowIndex;
    final int pageIndex;
    final double price;
    final Article article;

    ArticleDiscountListener(DiscountFragment fragment,
                            int rowIndex, int pageIndex, double price, Article article) {
        this.fragment = fragment;

        this.rowIndex = rowIndex;
        this.pageIndex = pageIndex;
        this.price = price;
        this.article = article;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(DiscountFragment.TAG, "response received from server");
        Log.d(DiscountFragment.TAG, response.toString());

        fragment.setLoading(false);

        // parse json
        Gson gson = fragment.getApp().getGson();
        // Any exception from parsing or from the callback itself lands in the catch, which reports
        // error code 1 with no discount and an empty url.
        try {
            DiscountByQty item = gson.fromJson(response.toString(), DiscountByQty.class);
            // With no callback attached, the parsed result is dropped without a log, unlike the
            // failure branch.
            if (fragment.callback != null) {
                fragment.callback.onDiscountLoaded(null, item, rowIndex, pageIndex, price, article);
            }
        } catch (Exception ex) {

            Log.e(DiscountFragment.TAG, "error parsing json result: " + response.toString());

            ErrorInfo info = new ErrorInfo();
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");

            if (fragment.callback != null) {
                Log.d(DiscountFragment.TAG, "calling onPostGetExecute");
                fragment.callback.onDiscountLoaded(info, null, rowIndex, pageIndex, price, article);
            } else {
                Log.e(DiscountFragment.TAG, "null callback var");
            }
        }
    }
}
