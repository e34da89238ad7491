/*
 * Dialog button handler that asks the sales panel to save its current hold through
 * saveHoldWithLock, passing true; the saving logic itself lives in SalesPanel.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class SalesRefreshListener implements DialogInterface.OnClickListener {

    final SalesAddActivity activity;
    final SalesPanel owner;

    SalesRefreshListener(
            SalesAddActivity activity,
            SalesPanel owner){
        this.activity = activity;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.saveHoldWithLock(true);
    }
}
