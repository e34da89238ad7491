/*
 * A dialog click listener holding a SalesPanel that ignores every click, leaving the dialog to its
 * default handling.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class SalesDialogNoOpListener implements DialogInterface.OnClickListener {

	final SalesPanel screen;

	SalesDialogNoOpListener(SalesPanel screen) {
		super();
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}

}
