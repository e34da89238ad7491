/*
 * Dialog button handler that empties the partner sales panel's barcode field and puts focus back
 * on it for the next entry.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ClearInputListener implements DialogInterface.OnClickListener {

    final PartnerSalesPanel owner;

    ClearInputListener(PartnerSalesPanel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.barcodeField.setText("");
        owner.barcodeField.requestFocus();
    }
}
