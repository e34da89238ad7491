/*
 * Dialog button handler that, on any click, starts the return flow on the activity held by its
 * BackdateClickListener owner.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ConfirmDialogListener2 implements DialogInterface.OnClickListener {
    final BackdateClickListener dialog;

    ConfirmDialogListener2(BackdateClickListener owner) {
        dialog = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.activity.startReturnFlow();
    }
}
