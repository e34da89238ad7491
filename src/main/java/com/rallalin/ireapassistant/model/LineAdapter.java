/*
 * Reduces an order line to just its article and quantity, both @Expose, so the line can be
 * serialized without the rest of Sales.Line.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

public class LineAdapter {
    @Expose
    private Article article;
    @Expose
    private double quantity;

    public LineAdapter(Article article, double quantity) {
        this.article = article;
        this.quantity = quantity;
    }

    public Article getArticle() {
        return article;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    /**
     * Copies the article reference and the quantity from the line, which must be non-null.
     */
    public LineAdapter(Sales.Line line) {
        this.article = line.getArticle();
        this.quantity = line.getQuantity();
    }
}
