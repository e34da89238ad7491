/*
 * Carries the current loyalty settings for Gson: the redeem point and amount pair, the accumulated
 * amount and point pair, the last update time and a deleted flag. Every field except version
 * carries @Expose, so a Gson instance limited to exposed fields skips version, and it has to be
 * set locally through setVersion.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class LoyaltyConfig {

    @Expose
    private int id;
    /**
     * Points are int here, whereas HistoryLoyaltyConfig keeps redeemPoint as double and
     * accumulatedPoint as long, so copying values between the two needs a conversion.
     */
    @Expose
    private int redeemPoint;
    @Expose
    private double redeemAmount;
    @Expose
    private double accumulatedAmount;
    @Expose
    private int accumulatedPoint;
    @Expose
    private Date updateTime;
    @Expose
    private boolean deleted;
    private long version;

    public double getAccumulatedAmount() {
        return accumulatedAmount;
    }

    public int getAccumulatedPoint() {
        return accumulatedPoint;
    }

    public int getId() {
        return id;
    }

    public double getRedeemAmount() {
        return redeemAmount;
    }

    public int getRedeemPoint() {
        return redeemPoint;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public long getVersion() {
        return version;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setAccumulatedAmount(double accumulatedAmount) {
        this.accumulatedAmount = accumulatedAmount;
    }

    public void setAccumulatedPoint(int accumulatedPoint) {
        this.accumulatedPoint = accumulatedPoint;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRedeemAmount(double redeemAmount) {
        this.redeemAmount = redeemAmount;
    }

    public void setRedeemPoint(int redeemPoint) {
        this.redeemPoint = redeemPoint;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
