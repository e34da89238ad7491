/*
 * Dialog button handler with an empty body; pressing it closes the dialog and nothing else.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class SalesAddNoopListener implements DialogInterface.OnClickListener {

	final SalesAddActivity activity;
	
	SalesAddNoopListener(SalesAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
