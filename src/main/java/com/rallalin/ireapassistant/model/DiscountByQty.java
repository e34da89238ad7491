/*
 * Holds a quantity-discount rule for one article, valid between a start and a stop date, with its
 * ordered DiscountByQtyLine tiers and fields marked @Expose for Gson. getValue flattens only the
 * header columns into ContentValues for the DISCOUNTBYQTY table; the lines are not included there
 * and each builds its own values.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiscountByQty {
  public static final String TABLE_NAME = "DISCOUNTBYQTY";

  @Expose
  private Article article;
  @Expose
  private boolean deleted;
  @Expose
  private long id;

  @Expose
  private List<DiscountByQtyLine> lines = new ArrayList<>();
  @Expose
  private Date startDate;
  @Expose
  private Date stopDate;

  @Expose
  private Date updateTime;

  @Expose
  private long version;

  private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

  public Article getArticle() {
    return article;
  }

  public long getId() {
    return id;
  }

  public List<DiscountByQtyLine> getLines() {
    return lines;
  }

  public Date getStartDate() {
    return startDate;
  }

  public Date getStopDate() {
    return stopDate;
  }

  public Date getUpdateTime() {
    return updateTime;
  }

  /**
   * Needs updateTime, startDate, stopDate and article all non-null, since each is formatted or
   * dereferenced unchecked and a null throws NullPointerException. The id column is not put, and
   * the deleted flag is written as 1 or 0.
   */
  public ContentValues getValue() {
    ContentValues values = new ContentValues();

    values.put("update_time", dateTimeFormat.format(getUpdateTime()));
    values.put("deleted", isDeleted() ? 1 : 0);
    values.put("article_id", getArticle().getId());
    values.put("start_date", dateFormat.format(getStartDate()));
    values.put("stop_date", dateFormat.format(getStopDate()));
    values.put("version", getVersion());

    return values;
  }

  public long getVersion() {
    return version;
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

  public void setId(long id) {
    this.id = id;
  }

  public void setLines(List<DiscountByQtyLine> lines) {
    this.lines = lines;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public void setStopDate(Date stopDate) {
    this.stopDate = stopDate;
  }

  public void setUpdateTime(Date updateTime) {
    this.updateTime = updateTime;
  }

  public void setVersion(long version) {
    this.version = version;
  }
}
