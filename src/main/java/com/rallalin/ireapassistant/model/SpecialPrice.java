/*
 * Keeps four price levels and a deleted flag for one Article, read through Gson and saved to the
 * SPECIALPRICE table. getValue stores the article by its id and the flag as 1 or 0. updateFrom
 * refreshes an existing record's prices and flag from another instance without changing which
 * article it belongs to.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class SpecialPrice {
    public static final String TABLE_NAME = "SPECIALPRICE";

    private int id;
    @Expose
    private Article article;
    @Expose
    private double normalPrice;
    @Expose
    private double promoPrice;
    @Expose
    private double wholesalePrice;
    @Expose
    private double wholesalePromoPrice;
    @Expose
    private boolean deleted;
    @Expose
    private Date updateTime;

    /**
     * article must be non-null, since its id is the first value logged. updateTime is not logged.
     */
    public void dump() {
        android.util.Log.v(SpecialPrice.class.getName(), "article_id: " + getArticle().getId());
        android.util.Log.v(SpecialPrice.class.getName(), "normalprice: " + getNormalPrice());
        android.util.Log.v(SpecialPrice.class.getName(), "promoprice: " + getPromoPrice());
        android.util.Log.v(SpecialPrice.class.getName(), "wholesaleprice: " + getWholesalePrice());
        android.util.Log.v(SpecialPrice.class.getName(), "wholesalepromoprice: " + getWholesalePromoPrice());
        android.util.Log.v(SpecialPrice.class.getName(), "deleted: " + isDeleted());
    }

    public Article getArticle() {
        return article;
    }

    public int getId() {
        return id;
    }

    public double getNormalPrice() {
        return normalPrice;
    }

    public double getPromoPrice() {
        return promoPrice;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * Writes article_id, the four prices and the flag. id and updateTime are not put. article must
     * be non-null.
     */
    public ContentValues getValue() {
        ContentValues values = new ContentValues();
        values.put("article_id", getArticle().getId());
        values.put("normalprice", getNormalPrice());
        values.put("promoprice", getPromoPrice());
        values.put("wholesaleprice", getWholesalePrice());
        values.put("wholesalepromoprice", getWholesalePromoPrice());
        values.put("deleted", (isDeleted() ? 1 : 0));

        return values;
    }

    public double getWholesalePrice() {
        return wholesalePrice;
    }

    public double getWholesalePromoPrice() {
        return wholesalePromoPrice;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNormalPrice(double normalPrice) {
        this.normalPrice = normalPrice;
    }

    public void setPromoPrice(double promoPrice) {
        this.promoPrice = promoPrice;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setWholesalePrice(double wholesalePrice) {
        this.wholesalePrice = wholesalePrice;
    }

    public void setWholesalePromoPrice(double wholesalePromoPrice) {
        this.wholesalePromoPrice = wholesalePromoPrice;
    }

    /**
     * Copies only the four prices and the deleted flag. id, article and updateTime keep this
     * instance's values, so the record stays bound to the same article.
     */
    public void updateFrom(SpecialPrice price) {
        this.normalPrice = price.getNormalPrice();
        this.promoPrice = price.getPromoPrice();
        this.wholesalePrice = price.getWholesalePrice();
        this.wholesalePromoPrice = price.getWholesalePromoPrice();
        this.deleted = price.isDeleted();
    }
}
