/*
 * When run, it empties the sales-add fragment's barcode field and gives it focus again; because it
 * touches a view, it must run on the UI thread.
 */
package com.rallalin.ireapassistant.sales;

class ClearSearchInputRunnable implements Runnable {

    final SalesAddFragment searchHolder;

    ClearSearchInputRunnable(final SalesAddFragment searchHolder) {
        this.searchHolder = searchHolder;
    }

    @Override
    public void run() {
        this.searchHolder.barcodeField.setText("");
        this.searchHolder.barcodeField.requestFocus();
    }

}
