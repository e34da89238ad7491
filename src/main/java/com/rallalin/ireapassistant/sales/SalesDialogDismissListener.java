/*
 * Dialog click handler with an empty body; the stored activity is never used, so a click does
 * nothing beyond the dialog's own handling.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class SalesDialogDismissListener implements DialogInterface.OnClickListener {

    final SalesActivity salesActivity;

    SalesDialogDismissListener(final SalesActivity salesActivity) {
        this.salesActivity = salesActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
