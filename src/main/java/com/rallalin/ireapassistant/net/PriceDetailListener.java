/*
 * Parses a price-detail response that bundles up to three parts, a PriceListDetail, a
 * DiscountByQty header and a list of DiscountByQtyLine, and passes them together to
 * TabletDiscountFragment's listener. Each part is read only when its key is present and not JSON
 * null, so any of them may be absent. Loading is cleared before parsing, and any exception becomes
 * an ErrorInfo with code 1.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.PriceListDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PriceDetailListener implements Response.Listener<JSONObject> {

    final TabletDiscountFragment fragment;

    PriceDetailListener(TabletDiscountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(TabletDiscountFragment.TAG, "response received from server");
        Log.d(TabletDiscountFragment.TAG, response.toString());

        fragment.setLoading(false);

        // parse json
        Gson gson = fragment.getApp().getGson();
        try {

            // Starts as an empty list, so a response without discountByQtyLines hands the listener
            // an empty list rather than null, while the two object parts stay null instead.
            List<DiscountByQtyLine> lines = new ArrayList<>();

            DiscountByQty discountByQty = null;
            if (!response.isNull("discountByQty")) {
                discountByQty = gson.fromJson(response.getJSONObject("discountByQty").toString(), DiscountByQty.class);
            }

            if (!response.isNull("discountByQtyLines")) {
                JSONArray jarray = response.getJSONArray("discountByQtyLines");
                // The token supplies the List<DiscountByQtyLine> element type that a raw List
                // class cannot carry.
                Type listType = new DiscountLinesToken(this).getType();
                lines = gson.fromJson(jarray.toString(), listType);
            }

            PriceListDetail priceListDetail = null;
            if (!response.isNull("priceListDetail")) {
                priceListDetail = gson.fromJson(response.getJSONObject("priceListDetail").toString(), PriceListDetail.class);
            }

            // With no listener attached, the parsed parts are dropped without a log.
            if (fragment.listener != null) {
                fragment.listener.onDiscountLoaded(null, priceListDetail, discountByQty, lines);
            }

        } catch (Exception ex) {

            Log.e(TabletDiscountFragment.TAG, "error parsing json result: " + response.toString());

            ErrorInfo info = new ErrorInfo();
            info.setCode(1);
            info.setExceptionMessage("Invalid response, error parsing result");
            info.setInternalMessage("Invalid response, error parsing result");
            info.setUrl("");

            if (fragment.listener != null) {
                Log.d(TabletDiscountFragment.TAG, "calling onPostGetExecute");
                fragment.listener.onDiscountLoaded(info, null, null, null);
            } else {
                Log.e(TabletDiscountFragment.TAG, "null callback var");
            }
        }
    }
}
