/*
 * The Cancel button listener for SalesLineLongClickListener's removal dialog; it ignores the
 * click, so the AlertDialog simply closes.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class LineDeleteCancelListener implements DialogInterface.OnClickListener {

	final SalesLineLongClickListener owner;

	LineDeleteCancelListener(SalesLineLongClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}

}
