/*
 * Dialog button handler that restarts the sales flow on the activity held by the backdate check
 * listener it was given.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
  RetryDialogListener(BackdateCheckListener p1) {
    this.owner = p1;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public void onClick(DialogInterface dialog, int which) {
    this.owner.owner.startSalesFlow();
  }


  final BackdateCheckListener owner;
}
