package com.rallalin.ireapassistant.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ErrorInfo;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

/**
 * Turns a JSON array reply into a List of Article with the app's shared Gson and passes it to
 * onArticlesLoaded. If parsing throws, it builds an ErrorInfo with code 1 and sends that with a
 * null list instead.
 */
class ArticleListResponseListener implements Response.Listener<JSONArray> {
    final ArticleFragment owner;

    ArticleListResponseListener(ArticleFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONArray jsonArray) {
        Log.d(ArticleFragment.TAG, "response received from server");
        Log.d(ArticleFragment.TAG, jsonArray.toString());

        // Loading ends before parsing, so it is cleared on both the success and the failure path.
        owner.setLoading(false);

        Gson gson = owner.getApp().getGson();
        try {
            // The TypeToken subclass keeps the generic List of Article type, which Gson needs to
            // build typed elements.
            Type listType = new ArticleListTypeToken(this).getType();
            List<Article> articles =
                    gson.fromJson(jsonArray.toString(), listType);
            if (owner.listener != null) {
                owner.listener.onArticlesLoaded(null, articles);
            }
        } catch (Exception e) {
            Log.e(ArticleFragment.TAG, "error parsing json result: " + jsonArray.toString());
            ErrorInfo errorInfo = new ErrorInfo();
            // Code 1 marks a reply that arrived but could not be parsed, and the URL is left
            // empty.
            errorInfo.setCode(1);
            errorInfo.setExceptionMessage("Invalid response, error parsing result");
            errorInfo.setInternalMessage("Invalid response, error parsing result");
            errorInfo.setUrl("");
            if (owner.listener != null) {
                owner.listener.onArticlesLoaded(errorInfo, null);
            }
        }
    }
}
