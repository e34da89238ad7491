/*
 * Broadcast receiver that refreshes the login screen's active-until date on each broadcast. It
 * reads the stored string, parses it with the activity's dateFormat, and writes the reformatted
 * date and its colour back to the view.
 */
package com.rallalin.ireapassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.ParseException;
import java.util.Date;

class TrialUpdateReceiver extends BroadcastReceiver {
	
	final LoginActivity activity;
	
	TrialUpdateReceiver(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TrialUpdateReceiver.class.getName(), "handle trial update receive");
		String activeUntil = activity.getActiveUntil();
		// A null or empty value leaves the view as it was.
		if (activeUntil != null && !activeUntil.isEmpty()) {
			try {
				Date date = activity.dateFormat.parse(activeUntil);
				activity.activeDateView.setText(activity.dateFormat.format(date));
				activity.updateActiveDateColor(date);
			} catch (ParseException e) {
				// An unparsable value is only logged, and the view keeps its previous text and
				// colour.
				Log.e(LoginActivity.TAG, "Invalid active date read from preference, possible fraud attempt");
			}
		}
	}

};
