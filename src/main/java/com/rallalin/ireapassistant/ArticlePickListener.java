/*
 * Receives the dialog's pick: a plain article, or a partner entry in price-list mode.
 */
package com.rallalin.ireapassistant;

import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;

public interface  ArticlePickListener {
    void onArticleSelected(Article article);
    void onPartnerSelected(ArticlePartner partner);
}
