/*
 * Save-button handler that passes the click to the add screen's submitForm, which debounces and
 * validates.
 */
package com.rallalin.ireapassistant.partner;

import android.view.View;

class AddSaveClickListener implements View.OnClickListener {

	final CustomerAddActivity activity;

	AddSaveClickListener(CustomerAddActivity partnerAddActivity) {
		this.activity = partnerAddActivity;
	}

	@Override
	public void onClick(View v) {
		activity.submitForm();
	}

}
