package com.rallalin.ireapassistant.model;

import f6.DbField;
import f6.SerializedName;

/**
 * Wrapper for the parsed reply that carries the current config under "config" and its history
 * entry under "configHistory".
 */
public class ResponseLoyaltyConfig {

    @SerializedName("config")
    @DbField
    private LoyaltyConfig loyaltyConfig;

    @SerializedName("configHistory")
    @DbField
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
