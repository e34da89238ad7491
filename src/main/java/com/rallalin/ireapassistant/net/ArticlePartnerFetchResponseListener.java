/*
 * Parses a JSON object reply into an ArticlePartner with the app's shared Gson and reports it
 * through onArticlePartnerFetched. The error listener for the same owner uses that same method, so
 * a success, a 404 and a failure all reach one callback. The ErrorInfo argument tells them apart.
 * A parse failure is sent with code 1 and a null partner.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class ArticlePartnerFetchResponseListener implements Response.Listener<JSONObject> {
    final ArticlePartnerFragment owner;

    ArticlePartnerFetchResponseListener(ArticlePartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        Log.d(ArticlePartnerFragment.TAG, "response received from server");
        Log.d(ArticlePartnerFragment.TAG, jsonObject.toString());

        // Loading is cleared before parsing, so both the success path and the catch path leave it
        // off.
        owner.setLoading(false);

        Gson gson = owner.getApp().getGson();
        try {
            ArticlePartner articlePartner =
                    gson.fromJson(jsonObject.toString(), ArticlePartner.class);
            if (owner.callbacks != null) {
                owner.callbacks.onArticlePartnerFetched(null, articlePartner);
            }
        } catch (Exception e) {
            Log.e(ArticlePartnerFragment.TAG, "error parsing json result: " + jsonObject.toString());
            ErrorInfo errorInfo = new ErrorInfo();
            // Code 1 is the value used for parse failures, and the URL is left empty because none
            // is known here.
            errorInfo.setCode(1);
            errorInfo.setExceptionMessage("Invalid response, error parsing result");
            errorInfo.setInternalMessage("Invalid response, error parsing result");
            errorInfo.setUrl("");
            if (owner.callbacks != null) {
                // Parse failures also go to onArticlePartnerFetched, with the error.
                owner.callbacks.onArticlePartnerFetched(errorInfo, null);
            }
        }
    }
}
