/*
 * Runnable form of the same reset, clearing and refocusing the barcode field; it touches a view,
 * so it must run on the UI thread.
 */
package com.rallalin.ireapassistant.sales;

class ClearSearchRunnable implements Runnable {

    final PartnerSalesPanel owner;

    ClearSearchRunnable(PartnerSalesPanel owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.barcodeField.setText("");
        owner.barcodeField.requestFocus();
    }
}
