/*
 * Login button handler that depends on the activity's version check. When versionOk is set it
 * submits the login. Otherwise it shows a version alert that cannot be cancelled, so the user has
 * to press OK.
 */
package com.rallalin.ireapassistant;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

class VersionCheckClickListener implements View.OnClickListener {
	
	final LoginActivity activity;
	
	VersionCheckClickListener(LoginActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(View v) {
		if (activity.versionOk) {
			activity.submitLogin();
		} else {
			// A required version code above zero means a known minimum, so the message includes
			// requiredVersionName and OK goes to RequiredVersionOkListener.
			if (activity.requiredVersionCode > 0) {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(activity.getString(R.string.text_dialog_title_check_version));
				b.setMessage(activity.getResources().getString(R.string.text_dialog_message_check_version, activity.requiredVersionName));
				b.setPositiveButton("OK", new RequiredVersionOkListener(this));
				// Not cancellable, so back or an outside touch cannot dismiss it without OK.
				b.setCancelable(false);
	    		Log.d(LoginActivity.TAG, "Showing alert dialog: " + activity.getString(R.string.text_dialog_message_check_version));
	    		b.create().show();
			} else {
				// With no positive required code, a generic message is shown instead, and OK goes
				// to VersionCheckOkListener.
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(activity.getString(R.string.text_dialog_title_check_version));
				b.setMessage(activity.getString(R.string.text_dialog_message_check_version2));
				b.setPositiveButton("OK", new VersionCheckOkListener(this));
				b.setCancelable(false);
	    		Log.d(LoginActivity.TAG, "Showing alert dialog: " + activity.getString(R.string.text_dialog_message_check_version));
	    		b.create().show();
			}
		}
	}

}
