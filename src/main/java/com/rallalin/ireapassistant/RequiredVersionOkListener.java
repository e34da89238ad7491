package com.rallalin.ireapassistant;

import android.content.DialogInterface;

/**
 * OK on the "update required" dialog: this version cannot log in, so the login screen closes.
 */
class RequiredVersionOkListener implements DialogInterface.OnClickListener {

	final VersionCheckClickListener listener;

	RequiredVersionOkListener(VersionCheckClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.activity.finish();
	}
}
