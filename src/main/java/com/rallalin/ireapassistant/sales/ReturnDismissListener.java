/*
 * Dialog button handler that only hides the return fragment's progress indicator.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ReturnDismissListener implements DialogInterface.OnClickListener {

	final ReturnAddFragment fragment;
	
	ReturnDismissListener(ReturnAddFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.hideProgress();
	}
	
}
