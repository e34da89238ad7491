/*
 * Save-button handler for the edit screen that calls submitForm only when the app grants action
 * 332, and otherwise shows the permission message with the activity as context.
 */
package com.rallalin.ireapassistant.partner;

import android.view.View;

import com.rallalin.ireapassistant.DialogUtils;
import com.rallalin.ireapassistant.R;

class EditSaveClickListener implements View.OnClickListener {

	final CustomerEditActivity activity;

	EditSaveClickListener(CustomerEditActivity customerEditActivity) {
		this.activity = customerEditActivity;
	}

	@Override
	public void onClick(View v) {
		if (activity.app.hasAction(332)) {
			activity.submitForm();
		} else {
			DialogUtils.showTitledMessage(activity.getString(R.string.error_permission_title), activity.getString(R.string.error_permission),
					activity);
		}
	}

}
