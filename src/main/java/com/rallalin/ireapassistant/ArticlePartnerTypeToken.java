package com.rallalin.ireapassistant;

import com.rallalin.ireapassistant.model.ArticlePartner;

import java.util.List;

/**
 * Captures the generic List<ArticlePartner> type for the JSON parser.
 */
class ArticlePartnerTypeToken extends b.e.b.c.a_2<List<ArticlePartner>> {
    final ArticlePartnerResponseListener2 owner;
    ArticlePartnerTypeToken(ArticlePartnerResponseListener2 res)
    {
        super();
        owner = res;
    }
};
