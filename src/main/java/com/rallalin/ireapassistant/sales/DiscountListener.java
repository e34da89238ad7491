/*
 * Callback that receives one discount value; DiscountTotalDialog passes the entered amount on
 * save.
 */
package com.rallalin.ireapassistant.sales;

public interface DiscountListener {
    public void apply(double value);
}
