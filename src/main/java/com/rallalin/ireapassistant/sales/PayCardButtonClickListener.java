/*
 * Button handler that forwards every click to the card payment fragment's confirmPayment, without
 * using the clicked view.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

class PayCardButtonClickListener implements View.OnClickListener {

    final PayCardActivity.PayCardFragment payCardHandler;

    PayCardButtonClickListener(final PayCardActivity.PayCardFragment payCardHandler) {
        this.payCardHandler = payCardHandler;
    }

    @Override
    public void onClick(View v) {
        this.payCardHandler.confirmPayment();
    }

}
