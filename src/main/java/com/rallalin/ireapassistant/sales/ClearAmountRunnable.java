/*
 * Runnable that empties the owning PartnerSalesPanel's barcode field and puts input focus back on
 * it.
 */
package com.rallalin.ireapassistant.sales;

class ClearAmountRunnable implements Runnable {
    private final PartnerSalesPanel owner;

    ClearAmountRunnable(PartnerSalesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.barcodeField.setText("");
        owner.barcodeField.requestFocus();
    }
}
