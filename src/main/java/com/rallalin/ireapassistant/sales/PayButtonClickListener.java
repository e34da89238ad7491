/*
 * Forwards any click on its view to the payment fragment's confirmPayment(), which holds all the
 * confirmation logic.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

class PayButtonClickListener implements View.OnClickListener {
    final PayElectronicActivity.PayFragment host;

    PayButtonClickListener(PayElectronicActivity.PayFragment fragment) {
        host = fragment;
    }

    @Override
    public void onClick(View v) {
        host.confirmPayment();
    }
}
