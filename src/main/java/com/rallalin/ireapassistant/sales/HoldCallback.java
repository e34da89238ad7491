/*
 * Receives hold outcomes: a chosen hold key, or a confirmation carrying print-label options.
 */
package com.rallalin.ireapassistant.sales;

public interface HoldCallback {

    void onHoldKeyChosen(String holdKey);

    void onHoldConfirmed(String holdKey, boolean sendPrintLabelRequest, boolean printLabel, int copies);

}
