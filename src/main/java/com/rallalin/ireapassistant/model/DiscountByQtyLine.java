/*
 * Holds one tier of a quantity discount, a minimum quantity with a percentage and a fixed amount,
 * plus a back-reference to its DiscountByQty header, and turns the tier into ContentValues for the
 * DISCOUNTBYQTYLINE table.
 */
package com.rallalin.ireapassistant.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;

public class DiscountByQtyLine {
  public static final String TABLE_NAME = "DISCOUNTBYQTYLINE";

  @Expose
  private double discountAmount;
  @Expose
  private double discountPercentage;

  private DiscountByQty header;

  @Expose
  private long id;
  @Expose
  private int lineNo;
  @Expose
  private double minQty;

  private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

  public double getDiscountAmount() {
    return discountAmount;
  }

  public double getDiscountPercentage() {
    return discountPercentage;
  }

  public DiscountByQty getHeader() {
    return header;
  }

  public long getId() {
    return id;
  }

  public int getLineNo() {
    return lineNo;
  }

  public double getMinQty() {
    return minQty;
  }

  /**
   * Puts only the four tier values; neither id nor any header key is written, so the row's link to
   * its DiscountByQty is not set here.
   */
  public ContentValues getValue() {
    ContentValues values = new ContentValues();

    values.put("line_no", getLineNo());
    values.put("min_qty", getMinQty());
    values.put("discount_percentage", getDiscountPercentage());
    values.put("discount_amount", getDiscountAmount());

    return values;
  }

  public void setDiscountAmount(double discountAmount) {
    this.discountAmount = discountAmount;
  }

  public void setDiscountPercentage(double discountPercentage) {
    this.discountPercentage = discountPercentage;
  }

  public void setHeader(DiscountByQty header) {
    this.header = header;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setLineNo(int lineNo) {
    this.lineNo = lineNo;
  }

  public void setMinQty(double minQty) {
    this.minQty = minQty;
  }
}
