/*
 * Like ArticlePartnerFetchResponseListener, but it reports to onArticlePartnerResult instead of
 * onArticlePartnerFetched. The owner can tell the two requests apart only by which callback fires.
 * Loading is cleared before parsing.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

/**
 * Parses one ArticlePartner reply and reports both success and parse failure through
 * onArticlePartnerResult.
 */
class ArticlePartnerResponseListener implements Response.Listener<JSONObject> {
    final ArticlePartnerFragment owner;

    ArticlePartnerResponseListener(ArticlePartnerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        Log.d(ArticlePartnerFragment.TAG, "response received from server");
        Log.d(ArticlePartnerFragment.TAG, jsonObject.toString());

        // Cleared first, so the flag is reset on both the success path and the parse-failure path.
        owner.setLoading(false);

        Gson gson = owner.getApp().getGson();
        try {
            ArticlePartner articlePartner =
                    gson.fromJson(jsonObject.toString(), ArticlePartner.class);
            if (owner.callbacks != null) {
                owner.callbacks.onArticlePartnerResult(null, articlePartner);
            }
        } catch (Exception e) {
            Log.e(ArticlePartnerFragment.TAG, "error parsing json result: " + jsonObject.toString());
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode(1);
            errorInfo.setExceptionMessage("Invalid response, error parsing result");
            errorInfo.setInternalMessage("Invalid response, error parsing result");
            errorInfo.setUrl("");
            if (owner.callbacks != null) {
                // The error goes through the same onArticlePartnerResult method as success, with a
                // null partner.
                owner.callbacks.onArticlePartnerResult(errorInfo, null);
            }
        }
    }
}
