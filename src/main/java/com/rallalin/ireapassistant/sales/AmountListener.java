/*
 * Callback that receives a single amount as a double value.
 */
package com.rallalin.ireapassistant.sales;

public interface AmountListener {
    public void onAmount(double amount);
}
