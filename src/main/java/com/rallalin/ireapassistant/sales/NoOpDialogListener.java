package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

/**
 * A dialog click listener that takes no action.
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * Held but never read by onClick.
     */
    final ReturnAddFragment fragment;

    /**
     * Creates an instance of the listener.
     * @param fragment The fragment that brings up the dialog.
     */
    NoOpDialogListener(ReturnAddFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Does nothing when the button is clicked.
     * @param dialog The dialog that was clicked.
     * @param which Which was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
