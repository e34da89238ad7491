/*
 * Runnable that clears the owning PartnerSalesPanel's barcode field and requests focus on it
 * again.
 */
package com.rallalin.ireapassistant.sales;

class ClearEntryRunnable implements Runnable {
    private final PartnerSalesPanel owner;

    ClearEntryRunnable(PartnerSalesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.barcodeField.setText("");
        owner.barcodeField.requestFocus();
    }
}
