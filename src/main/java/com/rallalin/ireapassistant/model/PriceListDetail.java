/*
 * Holds one price-list entry linking a PriceList header to an Article at a normal price, with a
 * soft-delete flag and create/update audit fields. getValue maps it to a PRICELISTDETAIL row,
 * storing the header and article as their ids. updateFrom copies every other field from another
 * instance while keeping this one's id.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PriceListDetail {
    public static final String TABLE_NAME = "PRICELISTDETAIL";

    /**
     * Keeps the time of day down to the second, unlike the date-only formats in Payment and
     * InAppAssistant.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Expose
    private long id;
    @Expose
    private PriceList header;
    @Expose
    private Article article;
    @Expose
    private double normalPrice;
    @Expose
    private boolean deleted;
    @Expose
    private String createBy;
    @Expose
    private Date createTime;
    @Expose
    private String updateBy;
    @Expose
    private Date updateTime;

    public Article getArticle() {
        return article;
    }

    public String getCreateBy() {
        return createBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public PriceList getHeader() {
        return header;
    }

    public long getId() {
        return id;
    }

    public double getNormalPrice() {
        return normalPrice;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * Unlike the other model classes here, this row includes its own id. header, article,
     * createTime and updateTime must all be non-null, because each is dereferenced or formatted
     * below.
     */
    public ContentValues getValue() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("header_id", getHeader().getId());
        values.put("article_id", getArticle().getId());
        values.put("normal_price", getNormalPrice());
        // The flag is stored as the integer 1 when deleted and 0 otherwise.
        values.put("deleted", (isDeleted() ? 1 : 0));
        values.put("create_by", getCreateBy());
        values.put("create_time", dateTimeFormat.format(getCreateTime()));
        values.put("update_by", getUpdateBy());
        values.put("update_time", dateTimeFormat.format(getUpdateTime()));

        return values;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setHeader(PriceList header) {
        this.header = header;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNormalPrice(double normalPrice) {
        this.normalPrice = normalPrice;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Copies every field except id, sharing the same header, article and Date objects as the
     * source. The result is that this instance keeps its own key while taking the other's content.
     */
    public void updateFrom(PriceListDetail detail) {
        setHeader(detail.getHeader());
        setArticle(detail.getArticle());
        setNormalPrice(detail.getNormalPrice());
        setDeleted(detail.isDeleted());
        setCreateBy(detail.getCreateBy());
        setCreateTime(detail.getCreateTime());
        setUpdateBy(detail.getUpdateBy());
        setUpdateTime(detail.getUpdateTime());
    }
}
