/*
 * When run, it clears the sales-add fragment's barcode field and moves focus back to it; this
 * touches a view, so it must run on the UI thread.
 */
package com.rallalin.ireapassistant.sales;

class ResetSearchInputRunnable implements Runnable {

    final SalesAddFragment searchHolder;

    ResetSearchInputRunnable(final SalesAddFragment searchHolder) {
        this.searchHolder = searchHolder;
    }

    @Override
    public void run() {
        this.searchHolder.barcodeField.setText("");
        this.searchHolder.barcodeField.requestFocus();
    }

}
