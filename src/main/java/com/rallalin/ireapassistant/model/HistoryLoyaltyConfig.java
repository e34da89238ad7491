/*
 * Holds one loyalty configuration record with its redeem point and amount pair and its accumulated
 * amount and point pair, keyed by a numeric id that getVersion renders as a zero-padded string.
 * Every field carries @Expose, so a Gson instance limited to exposed fields still reads and writes
 * all of them, and TABLE_NAME names the matching local table.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

public class HistoryLoyaltyConfig {
    public static final String TABLE_NAME = "HISTORY_LOYALTY_CONFIG";

    @Expose
    private long id;
    @Expose
    private double redeemPoint;
    @Expose
    private double redeemAmount;
    @Expose
    private double accumulatedAmount;
    @Expose
    private long accumulatedPoint;

    public HistoryLoyaltyConfig() {
    }

    /**
     * Left-pads the id with zeros to five characters, so id 42 gives "00042"; an id of five or
     * more digits is appended unchanged, so 123456 stays "123456".
     */
    public String getVersion() {
        StringBuilder versioning = new StringBuilder();
        if (String.valueOf(this.id).length() <= 5) {
            int lenghtId = String.valueOf(this.id).length();
            for (int i = 0; i < (5 - lenghtId); i++) {
                versioning.append("0");
            }
        }
        versioning.append(this.id);
        return versioning.toString();
    }

    public double getAccumulatedAmount() {
        return accumulatedAmount;
    }

    public long getAccumulatedPoint() {
        return accumulatedPoint;
    }

    public long getId() {
        return id;
    }

    public double getRedeemAmount() {
        return redeemAmount;
    }

    public double getRedeemPoint() {
        return redeemPoint;
    }

    public void setAccumulatedAmount(double accumulatedAmount) {
        this.accumulatedAmount = accumulatedAmount;
    }

    public void setAccumulatedPoint(long accumulatedPoint) {
        this.accumulatedPoint = accumulatedPoint;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRedeemAmount(double redeemAmount) {
        this.redeemAmount = redeemAmount;
    }

    public void setRedeemPoint(double redeemPoint) {
        this.redeemPoint = redeemPoint;
    }
}
