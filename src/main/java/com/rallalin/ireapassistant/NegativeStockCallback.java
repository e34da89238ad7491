/*
 * Callback that NegativeStockDialog calls with its stored code when the user continues past the
 * stock warning.
 */
package com.rallalin.ireapassistant;

public interface NegativeStockCallback {
	public void onConfirm(String code);
}
