/*
 * Wraps a JSON response whose "config" key maps onto the current LoyaltyConfig and whose
 * "configHistory" key maps onto a HistoryLoyaltyConfig; both carry @Expose, and Gson leaves either
 * one null when its key is absent.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseLoyaltyConfig {

    @SerializedName("config")
    @Expose
    private LoyaltyConfig loyaltyConfig;

    @SerializedName("configHistory")
    @Expose
    private HistoryLoyaltyConfig historyLoyaltyConfig;

    public HistoryLoyaltyConfig getHistoryLoyaltyConfig() {
        return historyLoyaltyConfig;
    }

    public LoyaltyConfig getLoyaltyConfig() {
        return loyaltyConfig;
    }

    public void setHistoryLoyaltyConfig(HistoryLoyaltyConfig historyLoyaltyConfig) {
        this.historyLoyaltyConfig = historyLoyaltyConfig;
    }

    public void setLoyaltyConfig(LoyaltyConfig loyaltyConfig) {
        this.loyaltyConfig = loyaltyConfig;
    }
}
