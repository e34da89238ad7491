/*
 * Dialog button handler owned by a LineLongClickListener whose click changes no data, leaving the
 * sales lines as they were.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

    final LineLongClickListener owner;

    CancelListener(LineLongClickListener owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
