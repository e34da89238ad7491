/*
 * Callback invoked with the payment method the user selected.
 */
package com.rallalin.ireapassistant.sales;

import com.rallalin.ireapassistant.model.PayMethod;

public interface PayMethodSelectListener {
    public void onPayMethodSelected(PayMethod payMethod);
}
