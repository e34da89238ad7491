/*
 * Dialog click handler that prints the SalesPanel's current sale via printSales, whichever button
 * was pressed.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ReloadSalesClickListener implements DialogInterface.OnClickListener {
    private final SalesPanel owner;

    ReloadSalesClickListener(SalesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.printSales(owner.sales);
    }
}
