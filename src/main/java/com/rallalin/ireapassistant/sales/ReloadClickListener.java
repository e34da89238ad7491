/*
 * Dialog click handler that only hides the SalesPanel loading indicator, whichever button was
 * pressed.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener {
    private final SalesPanel owner;

    ReloadClickListener(SalesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.hideLoading();
    }
}
