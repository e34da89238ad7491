/*
 * Dialog button handler for the sales view screen whose click does nothing; it only keeps the
 * activity passed in.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
  CancelDialogListener( final SalesViewActivity activity ) {
    this.activity = activity;
  }

  final SalesViewActivity activity;

  @Override
  public void onClick( final DialogInterface dialog, final int which ) {
  }
}
