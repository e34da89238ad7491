/*
 * Dialog button handler that starts the return flow on the activity held by its
 * BackdateClickListener when pressed.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class ConfirmActionListener implements DialogInterface.OnClickListener {
	final BackdateClickListener owner;
	ConfirmActionListener(BackdateClickListener btnListener) {
		owner = btnListener;
	}

	@Override
	public void onClick(DialogInterface d, int id) {
		owner.activity.startReturnFlow();
	}

}
