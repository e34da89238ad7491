/*
 * Runnable that sets the PartnerSalesPanel's barcode field to empty text and focuses it again.
 */
package com.rallalin.ireapassistant.sales;

class ClearNoteRunnable implements Runnable {
    private final PartnerSalesPanel owner;

    ClearNoteRunnable(PartnerSalesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.barcodeField.setText("");
        owner.barcodeField.requestFocus();
    }
}
