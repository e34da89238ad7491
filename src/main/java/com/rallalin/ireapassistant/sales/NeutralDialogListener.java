/*
 * Dialog button handler that stores its BackdateClickListener owner and does nothing when clicked.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class NeutralDialogListener implements DialogInterface.OnClickListener {
    final BackdateClickListener dialog;

    NeutralDialogListener(BackdateClickListener owner) {
        dialog = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
