/*
 * Dialog button handler that keeps its BackdateClickListener owner and takes no action on any
 * click.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final BackdateClickListener dialog;

    CancelDialogListener2(BackdateClickListener owner) {
        dialog = owner;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
    }
}
