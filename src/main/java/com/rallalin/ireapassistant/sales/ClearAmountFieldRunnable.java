/*
 * Runnable that empties the owning PartnerSalesPanel's barcode field and gives it input focus
 * again.
 */
package com.rallalin.ireapassistant.sales;

class ClearAmountFieldRunnable implements Runnable {
    private final PartnerSalesPanel owner;

    ClearAmountFieldRunnable(PartnerSalesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.barcodeField.setText("");
        owner.barcodeField.requestFocus();
    }
}
