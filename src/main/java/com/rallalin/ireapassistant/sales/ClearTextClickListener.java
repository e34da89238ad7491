/*
 * Click handler for the cash payment page that clears the amount-paid field in place through its
 * editable text.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
  ClearTextClickListener(PayCashActivity.PayCashFragment p1) {
    this.cashPage = p1;
  }

  @Override // android.view.View.OnClickListener
  public void onClick(View v) {
    this.cashPage.amountPaidField.getText().clear();
  }


  final PayCashActivity.PayCashFragment cashPage;
}
