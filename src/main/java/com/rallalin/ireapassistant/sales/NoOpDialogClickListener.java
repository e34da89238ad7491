/*
 * Dialog click handler with an empty body: clicks reach it but change no state.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    private final PartnerSalesPanel owner;

    NoOpDialogClickListener(PartnerSalesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
