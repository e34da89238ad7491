/*
 * Dialog click handler that calls startReturnFlow on the sales activity for any button it is
 * attached to; it does not check which button was pressed.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class SalesDialogPositiveListener implements DialogInterface.OnClickListener {

    final SalesActivity salesActivity;

    SalesDialogPositiveListener(final SalesActivity salesActivity) {
        this.salesActivity = salesActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.salesActivity.startReturnFlow();
    }

}
