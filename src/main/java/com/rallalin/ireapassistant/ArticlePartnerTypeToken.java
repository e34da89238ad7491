/*
 * Gson type token whose generic superclass captures List<ArticlePartner>, so getType() yields the
 * parameterized list type that fromJson needs.
 */
package com.rallalin.ireapassistant;

import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.ArticlePartner;

import java.util.List;

class ArticlePartnerTypeToken extends TypeToken<List<ArticlePartner>> {
    final ArticlePartnerResponseListener2 owner;
    ArticlePartnerTypeToken(ArticlePartnerResponseListener2 res)
    {
        super();
        owner = res;
    }
};
