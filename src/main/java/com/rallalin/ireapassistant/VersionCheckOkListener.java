/*
 * Reaches the fragment tagged "VersionFragment" through the activity held by the wrapped
 * VersionCheckClickListener and asks it to fetch the version again; if no fragment carries that
 * tag, the click does nothing.
 */
package com.rallalin.ireapassistant;

import android.content.DialogInterface;

import com.rallalin.ireapassistant.net.VersionFragment;

/**
 * OK on the dialog shown when no version is known yet: the version is asked for again.
 */
class VersionCheckOkListener implements DialogInterface.OnClickListener {

	final VersionCheckClickListener listener;

	VersionCheckOkListener(VersionCheckClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		VersionFragment vf = (VersionFragment) listener.activity.getSupportFragmentManager().findFragmentByTag("VersionFragment");
		if (vf != null) vf.fetchVersion();
	}
}
