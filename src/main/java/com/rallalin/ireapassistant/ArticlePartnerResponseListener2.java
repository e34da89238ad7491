/*
 * Handles a successful JSON array response for the article lookup dialog's partner article list.
 * It hides the loading indicator, parses the array into ArticlePartner objects with the
 * application's shared Gson, and appends them to the partner article adapter.
 */
package com.rallalin.ireapassistant;

import com.google.gson.Gson;
import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.ArticlePartner;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class ArticlePartnerResponseListener2 implements Response.Listener<JSONArray> {
    final ArticleLookupDialog controller;

    ArticlePartnerResponseListener2(ArticleLookupDialog dialog)
    {
        controller = dialog;
    }

    @Override
    public void onResponse(JSONArray response) {
        // Loading is hidden before parsing, so the indicator clears even when parsing fails.
        controller.hideLoading();
        Log.d(ArticlePartnerResponseListener2.class.getName(), "response received from server");
        // The shared Gson applies the @Expose-only field rule and the custom Date handling set up
        // in the application class.
        Gson gson = controller.assistant.getGson();
        // target list type for parsing
        Type type = new ArticlePartnerTypeToken(this).getType();
        try
        {
            List<ArticlePartner> result = gson.fromJson(response.toString(), type);
            controller.partnerArticleAdapter.addPartners(result);
        }
        catch (Exception e)
        {
            // A malformed response is only logged, and the adapter keeps the entries it already
            // had.
            Log.e(ArticlePartnerResponseListener2.class.getName(), "parse error", e);
        }
    }
}
