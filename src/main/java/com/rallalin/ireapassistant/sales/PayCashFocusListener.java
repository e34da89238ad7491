/*
 * Keeps the soft keyboard in step with focus on a cash payment view: shown for that view when it
 * gains focus, hidden when it loses it.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

class PayCashFocusListener implements View.OnFocusChangeListener {
  PayCashFocusListener(PayCashActivity.PayCashFragment p1) {
    this.cashPage = p1;
  }

  @Override // android.view.View.OnFocusChangeListener
  public void onFocusChange(View view, boolean gainFocus) {
    if (gainFocus) {
      this.cashPage.showKeyboard(view);
    } else {
      this.cashPage.hideKeyboard();
    }
  }


  final PayCashActivity.PayCashFragment cashPage;
}
