/*
 * Dialog button handler that starts the in-app purchase flow for the "tas1month" item, with
 * request code 10001 and the device id from PosSettings as extra data. The result goes to the
 * activity's purchaseFinishedListener.
 */
package com.rallalin.ireapassistant;

import android.content.DialogInterface;
import android.util.Log;

class PurchaseDialogListener implements android.content.DialogInterface.OnClickListener {
	
	final LoginActivity activity;
	
	PurchaseDialogListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PosSettings ps = PosSettings.getInstance();
		String deviceId = ps.getDeviceId();
		Log.d(LoginActivity.TAG, "Launching purchase flow.");
		activity.iabHelper.launchPurchaseFlow(activity, "tas1month", "inapp", 10001, activity.purchaseFinishedListener, deviceId);
	}

}
