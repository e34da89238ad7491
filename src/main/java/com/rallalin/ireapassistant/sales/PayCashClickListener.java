/*
 * Click handler that asks the cash payment page to show the soft keyboard for the view that was
 * tapped.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

class PayCashClickListener implements View.OnClickListener {
  PayCashClickListener(PayCashActivity.PayCashFragment p1) {
    this.cashPage = p1;
  }

  @Override // android.view.View.OnClickListener
  public void onClick(View v) {
    this.cashPage.showKeyboard(v);
  }


  final PayCashActivity.PayCashFragment cashPage;
}
