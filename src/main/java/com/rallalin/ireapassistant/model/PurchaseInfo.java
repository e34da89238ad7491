/*
 * Plain holder for four Gson-exposed values: two integer states, a payload string and a time in
 * milliseconds. It has no logic. Each getter returns what its setter last stored, and unset fields
 * read as 0 or null.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

public class PurchaseInfo {
    @Expose
    private int consumptionState;
    @Expose
    private String payload;
    @Expose
    private int purchaseState;
    @Expose
    private long timeMillis;

    public int getConsumptionState() {
        return this.consumptionState;
    }

    public String getPayload() {
        return this.payload;
    }

    public int getPurchaseState() {
        return this.purchaseState;
    }

    public long getTimeMillis() {
        return this.timeMillis;
    }

    public void setConsumptionState(int consumptionState) {
        this.consumptionState = consumptionState;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }
}
