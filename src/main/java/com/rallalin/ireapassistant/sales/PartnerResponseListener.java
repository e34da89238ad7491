/*
 * Takes one server reply holding an article partner record for SalesPanel, appends it to
 * articlePartners, advances currentLineIndex and calls applyPartnerPrices again.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class PartnerResponseListener implements Response.Listener<JSONObject> {
    private final SalesPanel owner;

    PartnerResponseListener(SalesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(SalesPanel.TAG, "response received from server");
        Log.d(SalesPanel.TAG, response.toString());
        try {
            ArticlePartner salesPartner = owner.app.getGson()
                    .fromJson(response.toString(), ArticlePartner.class);
            // Parsing comes first, so a bad reply adds nothing and leaves the index where it was.
            owner.articlePartners.add(salesPartner);
            owner.currentLineIndex++;
            owner.applyPartnerPrices();
        } catch (Exception e) {
            // If the reply cannot be parsed into an ArticlePartner, it is logged and the loading
            // indicator is hidden.
            Log.e(SalesPanel.TAG, "error parsing json result: "
                    + response.toString());
            ErrorInfo ei = new ErrorInfo();
            ei.setCode(1);
            ei.setExceptionMessage("Invalid response, error parsing result");
            ei.setInternalMessage("Invalid response, error parsing result");
            ei.setUrl("");
            owner.hideLoading();
        }
    }
}
