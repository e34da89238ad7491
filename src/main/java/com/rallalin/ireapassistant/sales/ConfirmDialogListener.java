package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

/**
 * Continues the pending operation of the owning backdate check when the user confirms the dialog.
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener {
  ConfirmDialogListener(BackdateCheckListener p1) {
    this.owner = p1;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public void onClick(DialogInterface dialog, int which) {
    // The call goes through the owner's activity, so the action runs in the context that started the
    // check.
    this.owner.owner.startSalesFlow();
  }


  final BackdateCheckListener owner;
}
