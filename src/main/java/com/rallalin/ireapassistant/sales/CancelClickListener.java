/*
 * Negative-button handler for the bill confirmation dialog; it does nothing, so pressing it only
 * dismisses the dialog.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ConfirmBillClickListener bill;

    CancelClickListener(ConfirmBillClickListener bill) {
        this.bill = bill;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
