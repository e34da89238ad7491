/*
 * Restarts partner price loading from the start: the index goes back to 0, collected partner
 * records are cleared, then applyPartnerPrices runs again.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ResetPartnersClickListener implements DialogInterface.OnClickListener {
    private final SalesPanel owner;

    ResetPartnersClickListener(SalesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.currentLineIndex = 0;
        owner.articlePartners.clear();
        owner.applyPartnerPrices();
    }
}
