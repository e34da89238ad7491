/*
 * Pairs a sales record with its cashier user, both marked @Expose for Gson serialization.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

public class SalesWithCashier {
    @Expose
    private Sales sales;
    @Expose
    private User cashier;

    public User getCashier() {
        return cashier;
    }

    public Sales getSales() {
        return sales;
    }

    public void setCashier(User cashier) {
        this.cashier = cashier;
    }

    public void setSales(Sales sales) {
        this.sales = sales;
    }
}
