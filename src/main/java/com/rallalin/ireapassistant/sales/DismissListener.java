/*
 * Dialog button handler for the partner sales panel whose click does nothing, leaving the panel
 * and its sales untouched.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    final PartnerSalesPanel owner;

    DismissListener(PartnerSalesPanel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //do nothing
    }
}
