/*
 * Positive-button handler for the bill confirmation dialog: it prints the current sales object,
 * reaching the PartnerSalesPanel through the outer listener.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ConfirmOkListener implements DialogInterface.OnClickListener {
    final ConfirmBillClickListener bill;

    ConfirmOkListener(ConfirmBillClickListener bill) {
        this.bill = bill;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        bill.controller.printSales(bill.controller.sales);
    }
}
