/*
 * Dialog button handler that asks the system for the given permissions on behalf of the activity
 * of the printer settings handler.
 */
package com.rallalin.ireapassistant;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PermissionRequestListener implements DialogInterface.OnClickListener
{
	final SettingsActivity.PrinterSettingsHandler fragment;
	final String[] permissions;
	PermissionRequestListener(SettingsActivity.PrinterSettingsHandler fragment, String[] permissions)
	{
		this.fragment = fragment;
		this.permissions = permissions;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1)
	{
		// 6000 is the request code passed back to the activity's permission result callback.
		ActivityCompat.requestPermissions(fragment.getActivity(), permissions, 6000);
	}
}
