/*
 * Click listener that opens the login activity's billing dialog.
 */
package com.rallalin.ireapassistant;

import android.view.View;

class LoginClickListener2 implements View.OnClickListener {

	final LoginActivity activity;
	
	LoginClickListener2(LoginActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		activity.showBillingDialog();
	}

};
