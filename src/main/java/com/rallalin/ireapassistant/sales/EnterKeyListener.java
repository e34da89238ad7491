/*
 * Key handler that refreshes the panel's sales when Enter is pressed down, consuming that event.
 * Every other key, and the Enter release, returns false so the view handles it as usual.
 */
package com.rallalin.ireapassistant.sales;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

	final PartnerSalesPanel fragment;

	EnterKeyListener(PartnerSalesPanel fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				fragment.refreshSales();
				return true;
			default:
				break;
			}
		}

		return false;
	}

}
