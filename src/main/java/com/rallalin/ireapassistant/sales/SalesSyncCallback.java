/*
 * Defines callbacks for sales line changes. Three of them carry price, discount percentage,
 * quantity, article code, creating and updating users, remarks and line id, and only onLineUpdated
 * also carries the price after discount. The other two report a changed article or
 * article-partner.
 */
package com.rallalin.ireapassistant.sales;

import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.ArticlePartner;
import com.rallalin.ireapassistant.model.User;

public interface SalesSyncCallback {
    void onLineUpdated(double price, double discPercent,
                       double priceWithDiscount, int quantity, String articleCode,
                       User createdBy, User updatedBy, String remarks, long lineId);

    void onLineAdded(double price, double discPercent,
                     int quantity, String articleCode,
                     User createdBy, User updatedBy, String remarks, long lineId);

    void onLineChanged(double price, double discPercent,
                       int quantity, String articleCode,
                       User createdBy, User updatedBy, String remarks, long lineId);

    void onArticleChanged(Article article);

    void onArticlePartnerChanged(ArticlePartner articlePartner);
}
