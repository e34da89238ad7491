/*
 * Captures the List of Article type for Gson, so ArticleListResponseListener can parse a JSON
 * array into typed Article elements.
 */
package com.rallalin.ireapassistant.net;

import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.Article;

import java.util.List;

class ArticleListTypeToken extends TypeToken<List<Article>> {
    final ArticleListResponseListener owner;

    ArticleListTypeToken(ArticleListResponseListener owner) {
        this.owner = owner;
    }
}
