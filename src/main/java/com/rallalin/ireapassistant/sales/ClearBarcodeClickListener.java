/*
 * Dialog click handler that, whichever button was pressed, empties the ReturnAddFragment's barcode
 * field and returns input focus to it.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ClearBarcodeClickListener implements DialogInterface.OnClickListener {
    private final ReturnAddFragment owner;

    ClearBarcodeClickListener(ReturnAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.barcodeField.setText("");
        owner.barcodeField.requestFocus();
    }
}
