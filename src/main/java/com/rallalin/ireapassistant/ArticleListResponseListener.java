/*
 * Handles a successful JSON-array response for the article lookup dialog: it hides the dialog's
 * loading indicator, parses the array into articles with the assistant's Gson, and appends them to
 * the dialog's article adapter.
 */
package com.rallalin.ireapassistant;

import com.google.gson.Gson;
import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.Article;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class ArticleListResponseListener implements Response.Listener<JSONArray> {
	
	final ArticleLookupDialog owner;

	ArticleListResponseListener(ArticleLookupDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONArray response) {
		// Hidden first, so the indicator clears even when parsing fails.
		owner.hideLoading();
		Log.d(ArticleListResponseListener.class.getName(), "response received from server");
		Gson gson = owner.assistant.getGson();
		Type t = new ArticleListTypeToken(this).getType();
		try {
			List<Article> articles = gson.fromJson(response.toString(), t);
			owner.articleAdapter.addArticles(articles);
		} catch (Exception e) {
			Log.e(ArticleListResponseListener.class.getName(), "parse error", e);
		}
	}
	
};
