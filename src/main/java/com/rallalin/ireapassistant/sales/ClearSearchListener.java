/*
 * Dialog button handler that blanks the barcode field of the partner sales panel and gives it
 * focus again, ready for new input.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ClearSearchListener implements DialogInterface.OnClickListener {

    final PartnerSalesPanel owner;

    ClearSearchListener(PartnerSalesPanel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.barcodeField.setText("");
        owner.barcodeField.requestFocus();
    }
}
