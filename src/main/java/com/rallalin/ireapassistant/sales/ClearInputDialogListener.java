/*
 * Dialog button handler that empties the sales panel's barcode field and puts focus back on it for
 * the next entry.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ClearInputDialogListener implements DialogInterface.OnClickListener {

  ClearInputDialogListener( final SalesPanel owner ) {
    this.owner = owner;
  }

  @Override
  public void onClick( final DialogInterface dialog, final int which ) {
    owner.barcodeField.setText( "" );
    owner.barcodeField.requestFocus( );

  }

  final SalesPanel owner;

}
