/*
 * Turns a single JSON object reply into an Article with the app's shared Gson and passes it to
 * onArticleLoaded with no error. If parsing throws, it builds a code 1 ErrorInfo and sends that
 * with a null article. Loading is cleared before either path runs.
 */
package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ErrorInfo;

import org.json.JSONObject;

class ArticleResponseListener implements Response.Listener<JSONObject> {
    final ArticleFragment owner;

    ArticleResponseListener(ArticleFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        Log.d(ArticleFragment.TAG, "response received from server");
        Log.d(ArticleFragment.TAG, jsonObject.toString());

        // Loading ends before parsing, so it is off whether parsing succeeds or fails.
        owner.setLoading(false);

        Gson gson = owner.getApp().getGson();
        try {
            Article article =
                    gson.fromJson(jsonObject.toString(), Article.class);
            if (owner.listener != null) {
                owner.listener.onArticleLoaded(null, article);
            }
        } catch (Exception e) {
            Log.e(ArticleFragment.TAG, "error parsing json result: " + jsonObject.toString());
            ErrorInfo errorInfo = new ErrorInfo();
            // Code 1 marks a reply that arrived but could not be turned into an Article.
            errorInfo.setCode(1);
            errorInfo.setExceptionMessage("Invalid response, error parsing result");
            errorInfo.setInternalMessage("Invalid response, error parsing result");
            errorInfo.setUrl("");
            if (owner.listener != null) {
                owner.listener.onArticleLoaded(errorInfo, null);
            }
        }
    }
}
