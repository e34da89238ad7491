/*
 * Dialog button handler that does nothing on click; the BackdateCheckListener it keeps is never
 * read here.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {

	final BackdateCheckListener owner;
	
	DismissDialogListener2(BackdateCheckListener owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}
