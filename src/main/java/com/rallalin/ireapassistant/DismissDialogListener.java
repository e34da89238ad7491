/*
 * Dialog button listener for the login activity. Its onClick is empty, so pressing the button runs
 * no code of its own.
 */
package com.rallalin.ireapassistant;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final LoginActivity activity;
	
	DismissDialogListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}
